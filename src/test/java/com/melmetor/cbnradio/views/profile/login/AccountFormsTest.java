/*
 * Robolectric tests for the logged-out account forms reached from the profile icon: login,
 * register and reset password. Each test types into a form, taps its send button and then reads
 * field errors through error, waits for server dialogs with awaitDialog and closes them with
 * dismissDialog, or waits for the next fragment. Login also checks what is stored in preferences,
 * and register confirms the new account by logging in over HTTP. The last test makes each form's
 * request come back as an HTML page and expects the common error dialog.
 */
package com.melmetor.cbnradio.views.profile.login;

import static com.melmetor.cbnradio.views.profile.AccountSteps.EMAIL;
import static com.melmetor.cbnradio.views.profile.AccountSteps.PASSWORD;
import static com.melmetor.cbnradio.views.profile.AccountSteps.awaitDialog;
import static com.melmetor.cbnradio.views.profile.AccountSteps.click;
import static com.melmetor.cbnradio.views.profile.AccountSteps.home;
import static com.melmetor.cbnradio.views.Screens.htmlErrorPage;
import static com.melmetor.cbnradio.views.profile.AccountSteps.shown;
import static com.melmetor.cbnradio.views.profile.AccountSteps.tapProfile;
import static com.melmetor.cbnradio.views.profile.AccountSteps.type;
import static com.melmetor.cbnradio.views.profile.AccountSteps.uniqueEmail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.melmetor.cbnradio.Opened;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.Waits;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.profile.AccountSteps;
import com.melmetor.cbnradio.views.profile.create.CreateProfileFragment;
import com.melmetor.cbnradio.views.profile.reset.ResetPasswordFragment;
import com.melmetor.cbnradio.views.profile.reset.ResetPasswordSuccessFragment;
import com.melmetor.cbnradio.views.stations.StationsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The logged-out account screens, from the profile icon: login, register, reset password. */
@RunWith(RobolectricTestRunner.class)
public class AccountFormsTest {

    @Rule
    public final Opened opened = new Opened();

    /**
     * Returns null rather than the string "null" when the wrapper shows no error.
     */
    private static String error(View root, int wrapper) {
        CharSequence error = ((TextInputLayout) root.findViewById(wrapper)).getError();
        return error == null ? null : error.toString();
    }

    private static void dismissDialog() {
        // Assumes the latest dialog is an androidx AlertDialog with a negative button, as the
        // server-answer dialogs here are; any other dialog fails the cast.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the dismissal and anything it posts finish before the next step types into the
        // form.
        AccountSteps.idle();
    }

    @Test
    public void loginRefusesBadEmailAndWrongPasswordThenLogsInAndKeepsIt() {
        HomeActivity activity = home(null);
        tapProfile(activity);
        LoginFragment login = shown(activity);
        View form = login.requireView();

        // "listener@" fails the form's own email check, so the error is set on the wrapper.
        type(form, R.id.et_email, "listener@");
        type(form, R.id.et_password, PASSWORD);
        click(form, R.id.btn_send);
        assertEquals("Enter valid email", error(form, R.id.email_wrapper));

        // A valid email with a wrong password reaches the server, which answers with the
        // invalid-password dialog and leaves no login stored.
        type(form, R.id.et_email, EMAIL);
        type(form, R.id.et_password, "wrong-password");
        click(form, R.id.btn_send);
        awaitDialog(activity.getString(R.string.FAILED_INVALID_PASSWORD));
        dismissDialog();
        assertNull(PreferenceManager.getInstance(activity).getLoggedInResponse());

        type(form, R.id.et_password, PASSWORD);
        click(form, R.id.btn_send);
        // The toast is waited for because the login answer arrives asynchronously.
        Waits.until("the login toast", () ->
                "You have successfully logged in to your account".equals(ShadowToast.getTextOfLatestToast()));
        PreferenceManager prefs = PreferenceManager.getInstance(activity);
        // The login stores the same contact id as both the response's contact id and the user id,
        // along with a non-empty auth value.
        assertEquals("100001", prefs.getLoggedInResponse().getContactId());
        assertEquals("100001", prefs.getUserId());
        assertTrue(prefs.getCBNAuth().length() > 0);
        // Runs pending work so the navigation back to the stations screen has happened before the
        // check.
        AccountSteps.idle();
        assertTrue(shown(activity) instanceof StationsFragment);
    }

    @Test
    public void registerChecksTheFormRefusesADuplicateThenConfirmsAndReturns() throws Exception {
        HomeActivity activity = home(null);
        tapProfile(activity);
        click(shown(activity).requireView(), R.id.tv_create_profile);
        CreateProfileFragment create = shown(activity);
        View form = create.requireView();

        // Every field filled (the button needs it), each one breaking its rule.
        type(form, R.id.et_email_create, "not-an-email");
        type(form, R.id.et_create_first_name, "Al");
        type(form, R.id.et_create_last_name, "Lee");
        type(form, R.id.et_create_password, "short");
        type(form, R.id.et_create_confirm_password, "shorter");
        // Checking the agree box is also required for the button to be enabled.
        click(form, R.id.cb_agree);
        assertTrue(form.findViewById(R.id.btn_send).isEnabled());
        click(form, R.id.btn_send);
        // Each check reports at once: "Al" has 2 of 3 characters, "short" has 5 of 7, and
        // "shorter" differs from "short"; the last name is not checked here.
        assertEquals("Enter valid email", error(form, R.id.email_wrapper));
        assertEquals("First name should contain minimum 3 characters", error(form, R.id.first_name_wrapper));
        assertEquals("Password should contain minimum 7 characters", error(form, R.id.password_wrapper));
        assertEquals("The specified password do not match", error(form, R.id.confirm_wrapper));

        // EMAIL already has an account, so an otherwise valid form is refused with the
        // duplicate-email dialog.
        type(form, R.id.et_email_create, EMAIL);
        type(form, R.id.et_create_first_name, "Alex");
        type(form, R.id.et_create_password, "long-enough");
        type(form, R.id.et_create_confirm_password, "long-enough");
        click(form, R.id.btn_send);
        awaitDialog(activity.getString(R.string.FAILED_DUPLICATE_EMAIL));
        dismissDialog();

        // A unique email passes; after the success dialog the app returns to the stations screen.
        String email = uniqueEmail();
        type(form, R.id.et_email_create, email);
        click(form, R.id.btn_send);
        awaitDialog("Account created successfully. A mail has been sent to you for confirmation.");
        dismissDialog();
        assertTrue(shown(activity) instanceof StationsFragment);
        // The form body encodes "@" as %40, and a 200 answer to the login request shows the
        // account now exists with this password.
        assertEquals(200, AccountSteps.post("https://www1.feeds.example/app_feeds/radio/api/authenticate.php?app=radioapp",
                "app=radio&username=" + email.replace("@", "%40") + "&password=long-enough"));
    }

    @Test
    public void resetPasswordRefusesAnUnknownEmailThenShowsSuccess() {
        HomeActivity activity = home(null);
        tapProfile(activity);
        click(shown(activity).requireView(), R.id.tv_forgot_password);
        ResetPasswordFragment reset = shown(activity);
        View form = reset.requireView();

        // A fresh unique email belongs to no account, so the reset is refused with the
        // invalid-email dialog.
        type(form, R.id.et_email, uniqueEmail());
        click(form, R.id.btn_send);
        awaitDialog(activity.getString(R.string.FAILED_INVALID_EMAIL));
        dismissDialog();

        // The known account's email leads to the reset success fragment.
        type(form, R.id.et_email, EMAIL);
        click(form, R.id.btn_send);
        Waits.until("the reset success screen", () -> shown(activity) instanceof ResetPasswordSuccessFragment);
    }

    @Test
    public void anHtmlErrorPageFromTheServerShowsTheCommonErrorOnEachForm() throws Exception {
        HomeActivity activity = home(null);
        String common = activity.getString(R.string.COMMON_ERROR);
        tapProfile(activity);
        // The login form is shown first, so its request gets the HTML page.
        htmlErrorPage(shown(activity));
        awaitDialog(common);
        dismissDialog();

        // The create-profile form is reached from the login form that is still shown after the
        // dismissal.
        click(shown(activity).requireView(), R.id.tv_create_profile);
        htmlErrorPage(shown(activity));
        awaitDialog(common);
        dismissDialog();

        // The reset form is reached through a new home screen's login form.
        activity = home(null);
        tapProfile(activity);
        click(shown(activity).requireView(), R.id.tv_forgot_password);
        htmlErrorPage(shown(activity));
        awaitDialog(common);
    }
}
