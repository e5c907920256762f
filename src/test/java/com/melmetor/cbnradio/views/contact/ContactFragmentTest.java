/*
 * Fills in the contact form through its fields and topic picker, checking when Send becomes
 * enabled, that a 14-digit phone number is refused with an error, and that a valid send reaches
 * the feedback endpoint with the typed values. Screens helpers open the drawer screen, pick the
 * topic and look up the received request. After a successful send the form is expected to be empty
 * with Send disabled again.
 */
package com.melmetor.cbnradio.views.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.melmetor.cbnradio.Opened;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.Waits;
import com.melmetor.cbnradio.views.Screens;
import com.melmetor.cbnradio.views.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** J23: the contact form, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

    @Rule
    public final Opened opened = new Opened();

    /**
     * setText runs the field's text watchers as typing would, so Send's enabled state follows.
     */
    private static void type(View form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    private static String text(View form, int field) {
        // Works for any TextView, including the topic field, which is clicked rather than typed
        // into.
        return ((TextView) form.findViewById(field)).getText().toString();
    }

    @Test
    public void sendsAMessageOnAFeedbackTopicAndClearsTheForm() {
        HomeActivity home = Opened.activity(HomeActivity.class).setup().get();
        View form = Screens.openFromDrawer(home, R.id.rb_contact, ContactFragment.class).getView();
        View send = form.findViewById(R.id.btn_send);
        // The nanoTime suffix makes the comment unique, so the lookup by message below can only
        // match this send.
        String comment = "Love the morning show " + System.nanoTime();

        type(form, R.id.et_comment, comment);
        type(form, R.id.et_email, "sam@example.com");
        // A comment and an email are not enough: Send stays disabled until a topic is chosen.
        assertFalse(send.isEnabled());
        form.findViewById(R.id.et_topic).performClick();
        // pickTopic returns the topics offered, in order, and chooses Music.
        assertEquals(List.of("General", "Music", "Technical Problem"), Screens.pickTopic(home, "Music"));
        assertTrue(send.isEnabled());

        // A 14-digit number is refused only when Send is tapped, with the error on the phone
        // wrapper.
        type(form, R.id.et_phone, "12345678901234");
        send.performClick();
        assertEquals("Enter valid phone number", ((TextInputLayout) form.findViewById(R.id.phone_wrapper)).getError());

        type(form, R.id.et_first_name, "Sam");
        // An empty phone is accepted, so this second tap sends.
        type(form, R.id.et_phone, "");
        send.performClick();

        // The record in feedback.jsonl whose message equals the comment typed above.
        JsonObject received = Screens.received("feedback.jsonl", "message", comment);
        assertEquals("feedback", received.get("type").getAsString());
        assertEquals("Music", received.get("topic").getAsString());
        assertEquals("Sam", received.get("fname").getAsString());
        assertEquals("sam@example.com", received.get("email").getAsString());
        Waits.until("the success dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Your message has been successfully sent",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The phone field is not checked here because the test emptied it itself.
        for (int field : new int[]{R.id.et_comment, R.id.et_email, R.id.et_first_name, R.id.et_topic}) {
            assertEquals("", text(form, field));
        }
        assertFalse(send.isEnabled());
    }
}
