/*
 * Plays stations through a LiveRadio harness and the shadowed audio track, opens the More sheet
 * from the player and taps Share. Share either shows a toast when the stream never started, or
 * starts a chooser whose SEND text is built from the song, artist and station shown; the test
 * rebuilds that text with shareText and pulls it from the started activities with sharedText. A
 * TestStation serves metadata titles the test can change mid-play, which is how the ad-break case
 * is set up.
 */
package com.melmetor.cbnradio.views.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.melmetor.cbnradio.Opened;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.services_new.DeviceAudioTrack;
import com.melmetor.cbnradio.services_new.LiveRadio;
import com.melmetor.cbnradio.services_new.TestStation;
import com.melmetor.cbnradio.views.player.PlayerBottomSheetFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The More sheet's Share: the chooser with the song, artist and station now playing, or a word
 * that nothing plays yet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAudioTrack.class)
public class MoreFragmentTest {

    /**
     * The artwork URL placed in the titles the test station serves.
     */
    private static final String ART = "https://services.broadcaster.example/art/contemporary-2.png";

    @Rule
    public final Opened opened = new Opened();

    private LiveRadio radio;

    @Before
    public void setUp() {
        // A new harness per test, so no player or activity carries over.
        radio = new LiveRadio();
    }

    @Test
    public void shareSendsTheSongNowPlayingOrSaysNothingPlays() throws Exception {
        // The News stream is down: nothing has played when Share is tapped. (First, since a title
        // that a stream playing before it posted late would be given to News.)
        try (TestStation down = new TestStation(null)) {
            radio.home.get().playStation(radio.station("News", down), true, true, false);
            // Both a player error and playback state 5 on the current station must hold before
            // Share is tapped.
            radio.until("the failed stream", () -> radio.service.get().getPlayer().getPlayerError() != null
                    && radio.service.get().getCurrentStation().getPlaybackState() == 5);
            openMore().getView().findViewById(R.id.tv_share).performClick();
            assertEquals("Station did not start playing.", ShadowToast.getTextOfLatestToast());
        }

        radio.card("Contemporary").performClick();
        radio.untilPlaying("Contemporary");
        MoreFragment more = openMore();
        // The expected song and artist come from the sheet's own text views, so any title the
        // stream serves works.
        String song = text(more, R.id.tv_station);
        String artist = text(more, R.id.tv_album);
        more.getView().findViewById(R.id.tv_share).performClick();
        assertEquals(shareText(song, artist, "Contemporary"), sharedText());
    }

    @Test
    public void shareDuringAnAdBreakSharesTheSongBeforeIt() throws Exception {
        // Pipe-separated title; as the assertion below shows, the first field is the artist and
        // the second the song.
        try (TestStation station = new TestStation("Mara Quill|Harbor Song|Tidewater|M. Quill|" + ART)) {
            radio.home.get().playStation(radio.station("Contemporary", station), true, true, false);
            radio.untilPlaying("Contemporary");
            MoreFragment more = openMore();

            // Changing the served title is what puts the station into an ad.
            station.title = "Ad Break|Spot|Harbor FM|-|" + ART;
            radio.until("the ad break", () -> radio.service.get().getCurrentStation().isPlayingAd());
            more.getView().findViewById(R.id.tv_share).performClick();
            // Share still sends the song that played before the ad.
            assertEquals(shareText("Harbor Song", "Mara Quill", "Contemporary"), sharedText());
        }
    }

    private MoreFragment openMore() {
        // The More sheet is a child of the player bottom sheet, under the tag Custom Bottom Sheet.
        radio.click(R.id.iv_more);
        PlayerBottomSheetFragment sheet = (PlayerBottomSheetFragment) radio.home.get().getSupportFragmentManager()
                .findFragmentById(R.id.bottom_container);
        MoreFragment[] more = new MoreFragment[1];
        // Assigns inside the condition, and also waits for the view, since the callers use it at
        // once.
        radio.until("the More sheet", () -> (more[0] = (MoreFragment) sheet.getChildFragmentManager()
                .findFragmentByTag("Custom Bottom Sheet")) != null && more[0].getView() != null);
        return more[0];
    }

    private static String text(MoreFragment more, int id) {
        // String.valueOf gives "null" for missing text instead of throwing.
        return String.valueOf(((TextView) more.getView().findViewById(id)).getText());
    }

    private static String shareText(String song, String artist, String station) {
        // Must match the app's text exactly, including the typographic apostrophe and the two
        // spaces before the link.
        return "I’m listening to " + song + " by " + artist + " on Harbor FM - " + station
                + "! Listen to more great Christian music on this app:  http://www.harbor-fm.example/offers/harbor-fm-app/";
    }

    /** The text of the share chooser the app started (the home screen also opens settings pages). */
    private String sharedText() {
        Intent chooser = null;
        StringBuilder all = new StringBuilder();
        // Drains every started activity, noting each action for the failure message.
        for (Intent started; (started = shadowOf(radio.home.get()).getNextStartedActivity()) != null; ) {
            all.append(started.getAction()).append(' ');
            // Only the first chooser is kept.
            if (Intent.ACTION_CHOOSER.equals(started.getAction()) && chooser == null) {
                chooser = started;
            }
        }
        // On failure the message lists every started action and the latest toast.
        assertEquals(all.toString() + ShadowToast.getTextOfLatestToast(), Intent.ACTION_CHOOSER, chooser == null ? null : chooser.getAction());
        // The chooser wraps the SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }
}
