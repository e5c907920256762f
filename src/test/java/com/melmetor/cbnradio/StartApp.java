/*
 * Starts the app at the manifest's launcher activity and follows each screen it opens until the
 * home screen appears, then prints that screen's visible text and saves a rendered picture of it.
 * Each pass builds the current screen with Robolectric, clicks its continue button if it has one,
 * and polls through Waits.until for the activity it starts; the intent it started is then used to
 * build the next screen. Once the home screen shows its station count and a filled list, print
 * walks its view tree, and the decor view is drawn into a bitmap and written out as PNG.
 */
package com.melmetor.cbnradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melmetor.cbnradio.views.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host (not part of the test suite): the manifest's launcher activity, then each
 * screen it opens (onboarding is passed with its button) up to the home screen, which is printed and
 * saved as target/screen-home.png. README: "Start the app".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The start screen comes from the package manager, so it follows whatever the manifest
        // declares as launcher.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        // Each pass replaces screen with the activity the previous screen started; a screen that
        // starts nothing makes Waits.until fail after its 20 seconds.
        while (!(screen instanceof HomeActivity)) {
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            // Screens without this button are clicked nothing and must start their next screen
            // without input.
            View next = screen.findViewById(R.id.btn_continue);
            if (next != null) {
                next.performClick();
            }
            Activity current = screen;
            // A one-element array lets the lambda keep the intent, since locals a lambda captures
            // must be effectively final.
            Intent[] started = new Intent[1];
            Waits.until("the next screen", () -> {
                // getNextStartedActivity removes the intent it returns, so the first one with a
                // component is kept in started[0]; intents without a component are skipped and
                // polling goes on.
                Intent intent = shadowOf(current).getNextStartedActivity();
                if (intent != null && intent.getComponent() != null) {
                    started[0] = intent;
                }
                return started[0] != null;
            });
            screen = Robolectric.buildActivity(Class.forName(started[0].getComponent().getClassName())
                    .asSubclass(Activity.class), started[0]).setup().get();
        }
        Activity home = screen;
        // The views are looked up on every poll, and a missing count view keeps the wait going;
        // home counts as loaded when the count text no longer begins with "0" and the list holds
        // more than three items.
        Waits.until("the stations and feeds", () -> {
            TextView count = home.findViewById(R.id.tv_station_count);
            RecyclerView list = home.findViewById(R.id.recycler_view);
            return count != null && !count.getText().toString().startsWith("0") && list.getAdapter().getItemCount() > 3;
        });
        System.out.println("Screen: " + home.getClass().getSimpleName());
        print(home.getWindow().getDecorView(), "");

        View root = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; with the qualifiers above, a 360x640 dp
        // screen at xhdpi's two pixels per dp is 720x1280 pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory and the target directory must already
        // exist, or the stream cannot be opened; PNG is lossless, so the quality of 100 has no
        // effect.
        try (FileOutputStream out = new FileOutputStream("target/screen-home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen-home.png");
    }

    /**
     * Depth-first, two more spaces of indent per level; a view that is not VISIBLE returns before
     * its children are reached, so its whole subtree is left out even if children are visible.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
