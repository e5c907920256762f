/*
 * Covers the suggest-a-song form as a listener reaches it. HomeActivity is launched with a
 * Christmas station extra, the More sheet's suggest entry is tapped, and the intent that tap
 * started opens SuggestActivity. Tests type into the form's EditTexts and press send, then look up
 * the request with Screens.received, keyed on a song title made unique with System.nanoTime. One
 * test instead hands the form's fragment a server refusal and checks the dialog and the form's
 * state.
 */
package com.melmetor.cbnradio.views.more.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.melmetor.cbnradio.Opened;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.Waits;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.views.Screens;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.more.MoreFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J11: the More sheet's "suggest a song" entry. */
@RunWith(RobolectricTestRunner.class)
public class SuggestSongTest {

    /**
     * Rule shared by every test here; the activities below are all built through its static
     * Opened.activity helper.
     */
    @Rule
    public final Opened opened = new Opened();

    /** Home playing the Christmas station (as after an alarm), the More sheet's "suggest", the form it opens. */
    private static SuggestActivity openForm() {
        Station christmas = new Station();
        christmas.setStationId("CBNRadio6");
        christmas.setStationName("Christmas");
        // The station goes in as the STATION extra of Home's launch intent, and the same object is
        // then given to the More sheet.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("STATION", christmas);
        HomeActivity home = Opened.activity(HomeActivity.class, launch).setup().get();
        MoreFragment more = MoreFragment.newInstance(christmas);
        more.show(home.getSupportFragmentManager(), "more");
        // The sheet's view only exists once the fragment transaction has run, so the tap below
        // waits for it.
        Waits.until("the More sheet", () -> more.getView() != null);
        // Called so that getNextStartedActivity below returns the intent the suggest tap causes.
        Screens.forgetStarted(home);
        more.getView().findViewById(R.id.tv_suggest).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SuggestActivity.class.getName(), intent.getComponent().getClassName());
        return Opened.activity(SuggestActivity.class, intent).setup().get();
    }

    private static void type(SuggestActivity form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    private static String text(SuggestActivity form, int field) {
        // Reads whatever the view holds now, which is "" once the form has been cleared.
        return ((TextView) form.findViewById(field)).getText().toString();
    }

    @Test
    public void sendsTheSuggestionWithTheStationAndClearsTheForm() {
        SuggestActivity form = openForm();
        View send = form.findViewById(R.id.btn_send);
        // The nanoTime suffixes keep this run's song and address apart from earlier requests in
        // suggestions.jsonl, so the lookup finds this one.
        String song = "Silent Night " + System.nanoTime();
        String email = "carol" + System.nanoTime() + "@example.com";

        // Send starts disabled and stays disabled with only song and artist filled. Any email
        // text, even one without a dot in its domain, enables it.
        assertFalse(send.isEnabled());
        type(form, R.id.et_song, song);
        type(form, R.id.et_artist, "Harbor Choir");
        assertFalse(send.isEnabled());
        type(form, R.id.et_email, "carol@example");
        assertTrue(send.isEnabled());
        send.performClick();
        // The address "carol@example" is refused only when send is pressed, and the error shows on
        // the wrapper instead of a request being sent.
        assertEquals("Enter valid email", ((TextInputLayout) form.findViewById(R.id.emailWrapper)).getError());

        type(form, R.id.et_email, email);
        // Ticking cb_email is what makes subscribe arrive as the string "true".
        form.findViewById(R.id.cb_email).performClick();
        send.performClick();

        JsonObject received = Screens.received("suggestions.jsonl", "song", song);
        assertEquals("Harbor Choir", received.get("artist").getAsString());
        // The station reaches the server as "christmas", although its name here is "Christmas".
        assertEquals("christmas", received.get("station").getAsString());
        assertEquals(email, received.get("email").getAsString());
        assertEquals("true", received.get("subscribe").getAsString());
        // Closing, the toast and empty fields are all checked after the request has been received.
        Waits.until("the form to close", form::isFinishing);
        assertEquals("Thank you, your song suggestion has been sent", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(form, R.id.et_song));
        assertEquals("", text(form, R.id.et_artist));
        assertEquals("", text(form, R.id.et_email));
    }

    @Test
    public void songArtistAndAddressReachTheServerAsTyped() {
        SuggestActivity form = openForm();
        // The characters %, & and + have meaning in URL-encoded bodies; these checks require them
        // to reach the server unchanged.
        String song = "100% Pure Love " + System.nanoTime();
        type(form, R.id.et_song, song);
        type(form, R.id.et_artist, "Simon & Garfunkel");
        type(form, R.id.et_email, "carol+news@example.com");
        form.findViewById(R.id.btn_send).performClick();

        JsonObject received = Screens.received("suggestions.jsonl", "song", song);
        assertEquals("Simon & Garfunkel", received.get("artist").getAsString());
        assertEquals("carol+news@example.com", received.get("email").getAsString());
    }

    @Test
    public void aRefusalFromTheServerShowsTheErrorDialog() throws Exception {
        SuggestActivity form = openForm();
        String song = "O Holy Night " + System.nanoTime();
        type(form, R.id.et_song, song);
        type(form, R.id.et_artist, "Harbor Choir");
        type(form, R.id.et_email, "carol@example.com");
        // What Service passes on when the server refuses with an HTML error page.
        Screens.htmlErrorPage(form.getSupportFragmentManager().findFragmentByTag("SuggestFragment"));

        // Only a showing appcompat AlertDialog counts, so an older or closed dialog cannot end the
        // wait.
        Waits.until("the error dialog", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Something went wrong. Please try again later.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // After the refusal, the typed song is kept and the form stays open.
        assertEquals(song, text(form, R.id.et_song));
        assertFalse(form.isFinishing());
    }
}
