/*
 * Exercises the prayer request form opened from HomeActivity's drawer. The first test covers when
 * send is enabled, the topic picker, field errors, the request as the server got it, the success
 * dialog and the call link. The other two call the fragment's onError and prayerSubmitted after
 * its view is gone, as late answers would arrive, and pass as long as nothing throws.
 */
package com.melmetor.cbnradio.views.prayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.melmetor.cbnradio.Opened;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.Waits;
import com.melmetor.cbnradio.views.Screens;
import com.melmetor.cbnradio.views.contact.ContactFragment;
import com.melmetor.cbnradio.views.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J22: the prayer request form, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class PrayerFragmentTest {

    /**
     * Rule shared by every test here; HomeActivity is built through its static Opened.activity
     * helper.
     */
    @Rule
    public final Opened opened = new Opened();

    private static void type(View form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    private static CharSequence error(View form, int wrapper) {
        // Null while the wrapper shows no error.
        return ((TextInputLayout) form.findViewById(wrapper)).getError();
    }

    @Test
    public void sendsAPrayerRequestAndDialsTheNumberShown() {
        HomeActivity home = Opened.activity(HomeActivity.class).setup().get();
        // openFromDrawer returns the fragment, and the test works on its view.
        View form = Screens.openFromDrawer(home, R.id.rb_prayer, PrayerFragment.class).getView();
        View send = form.findViewById(R.id.btn_send);
        String prayer = "Prayer for my family " + System.nanoTime();

        type(form, R.id.et_prayer, prayer);
        type(form, R.id.et_email, "hope@");
        // With prayer text and even the invalid "hope@", send stays disabled until a topic is
        // picked.
        assertFalse(send.isEnabled());
        form.findViewById(R.id.et_topic).performClick();
        // The picker must offer exactly these three topics in this order; "Family" is picked.
        assertEquals(List.of("Healing", "Family", "Finances"), Screens.pickTopic(home, "Family"));
        assertEquals("Family", ((TextView) form.findViewById(R.id.et_topic)).getText().toString());
        assertTrue(send.isEnabled());

        type(form, R.id.et_phone, "55501");
        // "55501" is rejected, so send shows both field errors instead of sending.
        send.performClick();
        assertEquals("Enter valid email", error(form, R.id.email_wrapper));
        assertEquals("Enter valid phone number", error(form, R.id.phone_wrapper));

        type(form, R.id.et_first_name, "Ruth");
        type(form, R.id.et_last_name, "Miller");
        type(form, R.id.et_email, "ruth@example.com");
        type(form, R.id.et_phone, "5550123456");
        // The errors clear as soon as valid values are typed, before send is pressed again.
        assertNull(error(form, R.id.email_wrapper));
        assertNull(error(form, R.id.phone_wrapper));
        send.performClick();

        JsonObject received = Screens.received("feedback.jsonl", "message", prayer);
        // The request is found in feedback.jsonl by its message and must be marked with type
        // "prayer".
        assertEquals("prayer", received.get("type").getAsString());
        assertEquals("Ruth", received.get("fname").getAsString());
        assertEquals("Miller", received.get("lname").getAsString());
        assertEquals("ruth@example.com", received.get("email").getAsString());
        assertEquals("5550123456", received.get("phone").getAsString());
        Waits.until("the success dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your prayer request has been successfully sent", shadowOf(dialog).getMessage().toString());
        // The prayer field is emptied after a successful send.
        assertEquals("", ((TextView) form.findViewById(R.id.et_prayer)).getText().toString());
        dialog.dismiss();

        // The number is read from the view, so the test follows whatever number the form shows.
        String number = ((TextView) form.findViewById(R.id.tv_call)).getText().toString();
        Screens.forgetStarted(home);
        form.findViewById(R.id.tv_call).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent's data is the shown number with a "tel:" prefix.
        assertEquals("tel:" + number, dial.getDataString());

        // With checkActivities(true), starting an activity that no app resolves throws, so the
        // second tap takes the no-call-support path and shows the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        form.findViewById(R.id.tv_call).performClick();
        assertEquals("The device has no call support", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLateErrorAfterTheUserLeftDoesNotCrash() {
        HomeActivity home = Opened.activity(HomeActivity.class).setup().get();
        PrayerFragment prayer = Screens.openFromDrawer(home, R.id.rb_prayer, PrayerFragment.class);
        // Opening Contact replaces the prayer form, so its view is gone before the late error
        // arrives.
        Screens.openFromDrawer(home, R.id.rb_contact, ContactFragment.class);

        // What PrayerController passes on when the send or topics request fails late.
        prayer.onError("Unable to connect to server.");
    }

    @Test
    public void aLateSuccessWhileTheLoginCoversTheFormDoesNotCrash() {
        HomeActivity home = Opened.activity(HomeActivity.class).setup().get();
        PrayerFragment prayer = Screens.openFromDrawer(home, R.id.rb_prayer, PrayerFragment.class);
        // The player's favourite asks for a login: it is stacked over the form, whose views go.
        home.loginrequired();
        // Idling runs the pending transaction that puts the login over the form.
        shadowOf(Looper.getMainLooper()).idle();
        // The form's view has been destroyed, which is the state the late success has to handle.
        assertNull(prayer.getView());

        // What PrayerController passes on when the send succeeds late.
        prayer.prayerSubmitted();
    }
}
