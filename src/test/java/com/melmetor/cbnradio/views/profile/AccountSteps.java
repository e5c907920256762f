package com.melmetor.cbnradio.views.profile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.melmetor.cbnradio.Opened;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.Waits;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.profile.login.LoginFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * Steps the account tests share: the user's way into the account screens of HomeActivity, and a
 * fresh stand-in user for the tests that change one.
 */
public final class AccountSteps {
    public static final String EMAIL = "listener@example.com";
    public static final String PASSWORD = "secret123";

    private AccountSteps() {
    }

    /** HomeActivity as launched, logged out, no profile name kept (the prefs singleton outlives a test). */
    public static HomeActivity home(Intent intent) {
        return homeScreen(intent).get();
    }

    /** As {@link #home}, with the controller that moves it through its lifecycle. */
    public static ActivityController<HomeActivity> homeScreen(Intent intent) {
        // The prefs singleton outlives a test, so the token and name from earlier tests are
        // cleared first.
        PreferenceManager.getInstance(RuntimeEnvironment.getApplication()).clearAccessToken();
        PreferenceManager.getInstance(RuntimeEnvironment.getApplication()).setProfileUserName("");
        // Done before the activity opens, so the first photo file of this test resolves against
        // this test's storage.
        forgetFileProviderRoots();
        ActivityController<HomeActivity> screen = Opened.activity(HomeActivity.class, intent).setup();
        // Lets posted work finish, so callers see the screen settled.
        idle();
        return screen;
    }

    /**
     * FileProvider keeps its roots in a static cache, but each Robolectric test has its own storage
     * folder: without this, Profile's photo file is refused after the first test of the JVM.
     */
    private static void forgetFileProviderRoots() {
        try {
            // The cache is reached by reflection through its private field name. If the library
            // renames it, every account test fails here with an AssertionError.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen in HomeActivity's container. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(HomeActivity activity) {
        // The cast is unchecked: asking for the wrong type throws ClassCastException where the
        // caller uses the result.
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The profile icon on the stations screen. */
    public static void tapProfile(HomeActivity activity) {
        // requireView throws when the stations screen has no view, so a wrong starting screen
        // fails here.
        activity.getSupportFragmentManager().findFragmentByTag("StationsFragment")
                .requireView().findViewById(R.id.iv_profile).performClick();
        idle();
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Each click is followed by idle, so the handler's posted work has run before the next
        // step.
        idle();
    }

    /** Logs in through the login screen and waits until it has closed. */
    public static void logIn(HomeActivity activity, String email, String password) {
        tapProfile(activity);
        View login = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView();
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_send);
        // Both are needed: the stored login response, and the login screen gone from the
        // container.
        Waits.until("the login", () -> PreferenceManager.getInstance(activity).getLoggedInResponse() != null
                && !(shown(activity) instanceof LoginFragment));
    }

    /** The message of the dialog on screen, or null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog, or one already dismissed, gives null.
        if (dialog == null || !dialog.isShowing()) return null;
        // A dialog with no standard message view also gives null.
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    public static void awaitDialog(String message) {
        // message.equals, because dialogMessage() may return null.
        Waits.until("the dialog \"" + message + "\"", () -> message.equals(dialogMessage()));
    }

    public static String uniqueEmail() {
        // A random UUID keeps repeated runs from colliding with users the server has already kept.
        return "account-" + UUID.randomUUID() + "@example.com";
    }

    /** A new user on the stand-in (it is shared and keeps its users), first name Robin, last name Tester. */
    public static String registerUser(String password) throws IOException {
        String email = uniqueEmail();
        // Email and password are URL-encoded; the other fields are fixed literals with nothing to
        // encode.
        int code = post("https://www1.feeds.example/app_feeds/radio/api/register.php?app=radioapp",
                "app=radio&firstname=Robin&lastname=Tester&email=" + URLEncoder.encode(email, "UTF-8")
                        + "&password=" + URLEncoder.encode(password, "UTF-8"));
        // Only 200 counts as registered; any other code fails with the code in the message.
        assertTrue("register answered " + code, code == 200);
        return email;
    }

    public static int post(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        // Needed before getOutputStream, or the request cannot carry a body.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The stream is closed before the response is read, which completes the body.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // For HTTP error statuses this returns the code instead of throwing, so callers can assert
        // on it.
        int code = connection.getResponseCode();
        connection.disconnect();
        return code;
    }
}
