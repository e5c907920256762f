/*
 * Taps the drawer's Support entry three times under different package setups and reads the
 * activity intent each tap starts. With no browser package the custom-tab intent carries no
 * package; with a browser package installed it is pinned to that package; with that package
 * removed and activity checking on, the app shows a toast instead.
 */
package com.melmetor.cbnradio.views.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.RadioGroup;

import com.melmetor.cbnradio.Opened;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.views.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J25: the drawer's Support entry opens the giving page in a custom tab or a browser. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @Rule
    public final Opened opened = new Opened();

    /**
     * The exact URL each tap must open.
     */
    private static final String GIVING = "https://giving.northwind.example/contribute.aspx?m=radioapp";

    @Test
    public void opensTheGivingPageOutsideTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = Opened.activity(HomeActivity.class).setup().get();
        RadioGroup drawer = home.findViewById(R.id.nav_view);
        // Drops activities started during setup, so the next started activity is the tap's.
        Screens.forgetStarted(home);

        drawer.findViewById(R.id.rb_support_cbn).performClick();
        Intent tab = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(GIVING, tab.getDataString());
        // The session extra marks the intent as a custom-tab launch.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        assertNull(tab.getPackage());

        // A PackageInfo with only the package name is enough for the package manager shadow to
        // list the package.
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        shadowOf(app.getPackageManager()).installPackage(chrome);
        drawer.findViewById(R.id.rb_support_cbn).performClick();
        tab = shadowOf(home).getNextStartedActivity();
        assertEquals(GIVING, tab.getDataString());
        assertEquals("com.android.chrome", tab.getPackage());

        shadowOf(app.getPackageManager()).deletePackage("com.android.chrome");
        // With checking on, the shadow throws ActivityNotFoundException when no activity resolves
        // the intent, as a device would.
        shadowOf(app).checkActivities(true);
        drawer.findViewById(R.id.rb_support_cbn).performClick();
        assertEquals("You don't have any browsers to view this", ShadowToast.getTextOfLatestToast());
    }
}
