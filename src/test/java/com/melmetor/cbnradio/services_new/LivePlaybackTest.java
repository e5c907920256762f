/*
 * Drives live radio through LiveRadio: tapping station cards, then waiting until the service's
 * player, the player sheet, the media session and the notification agree on the playing song.
 * Further cases cover a tap while offline and play after a failed stream. They also cover a stream
 * whose first title is empty, stations handed directly to the service, and the running-time
 * counter. The last is an alarm that arrives offline. TestStation streams serve titles the test
 * swaps while they play, and DeviceAudioTrack keeps playback at real-time speed.
 */
package com.melmetor.cbnradio.services_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.view.View;

import com.melmetor.cbnradio.Opened;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.components.AlarmBroadcastReceiver;
import com.melmetor.cbnradio.models.Alarm;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * A logged-out listener taps a station: AudioPlayerService plays its ICY stream from the stand-in
 * and the stream's titles reach the player sheet, the media session and the notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAudioTrack.class)
public class LivePlaybackTest {

    /** The stand-in's songs (stubs/backend/data/playlists.json) as "artist|title". */
    private static final List<String> CONTEMPORARY = Arrays.asList("The Lanterns|Morning Light",
            "Mara Quill|Harbor Song", "Contemporary|Station Identification", "Evan Holt|Still Waters");
    /**
     * Each list holds "artist|title" pairs in the same form the test builds from the sheet's two
     * text views.
     */
    private static final List<String> PRAISE = Arrays.asList("Cedar Choir|Lift Your Voice",
            "Anna Reyes|Evening Hymn", "Stonebridge|New Mercies");

    @Rule
    public final Opened opened = new Opened();

    /**
     * Built anew before each test, since its constructor resets the app's statics and creates the
     * home screen and service that the rule ends afterwards.
     */
    private LiveRadio radio;

    @Before
    public void setUp() {
        radio = new LiveRadio();
    }

    @Test
    public void tappedStationPlaysItsStreamTitlesThenASecondStationPlays() {
        // card waits, scrolling the list, until the named card is shown.
        radio.card("Contemporary").performClick();
        radio.untilPlaying("Contemporary");
        String song = radio.text(R.id.tv_song_large);
        String artist = radio.text(R.id.tv_artist_large);
        // The message is the pair itself, so a failure names the song that was shown.
        assertTrue(artist + "|" + song, CONTEMPORARY.contains(artist + "|" + song));
        // Session and notification may update after the sheet, so this waits; the notification
        // carries the song as title and the artist as text.
        radio.until("the session and notification showing " + song, () -> {
            MediaMetadataCompat meta = radio.sessionMetadata();
            Notification n = radio.notification();
            return meta != null && song.equals(meta.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                    && artist.equals(meta.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
                    && n != null && song.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    && artist.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        });

        // A second station tapped while the first still plays.
        radio.card("Praise").performClick();
        radio.untilPlaying("Praise");
        String praise = radio.text(R.id.tv_artist_large) + "|" + radio.text(R.id.tv_song_large);
        assertTrue(praise, PRAISE.contains(praise));
    }

    @Test
    public void offlineTapSaysSoAndPlaysNothing() {
        // The card is found while still online; only the tap happens offline.
        View card = radio.card("Contemporary");
        radio.goOffline();
        card.performClick();
        assertEquals("Please check your internet connectivity", ShadowToast.getTextOfLatestToast());
        // Any start command the tap sent is handed to the service before checking that it has no
        // current station.
        radio.deliver();
        assertNull(radio.service.get().getCurrentStation());
    }

    @Test
    public void playAfterTheStreamFailedPlaysItAgain() throws Exception {
        String art = "https://services.broadcaster.example/art/contemporary-";
        // TestStation takes a title of "|"-separated parts; the replacement title later changes
        // both the song and the art index.
        try (TestStation station = new TestStation("Mara Quill|Harbor Song|Tidewater|M. Quill|" + art + "2.png")) {
            // The copied station streams from the TestStation's URL instead of the listed one.
            radio.home.get().playStation(radio.station("Contemporary", station), true, true, false);
            radio.untilPlaying("Contemporary");

            // After goDown the wait needs both a player error and the station reporting playback
            // state 5.
            station.goDown();
            radio.until("the failed stream", () -> radio.service.get().getPlayer().getPlayerError() != null
                    && radio.service.get().getCurrentStation().getPlaybackState() == 5);
            // The title changes before play, so seeing Still Waters proves the stream was fetched
            // again.
            station.title = "Evan Holt|Still Waters|Riverbend|E. Holt|" + art + "4.png";
            radio.click(R.id.iv_play_pause_large);
            radio.until("the stream playing again", () -> radio.service.get().getPlayer().isPlaying()
                    && "Still Waters".equals(radio.text(R.id.tv_song_large)));
        }
    }

    @Test
    public void aStreamWhoseFirstTitleIsEmptyThenHasTwoPartsShowsThatSong() throws Exception {
        try (TestStation station = new TestStation("")) {
            radio.home.get().playStation(radio.station("Contemporary", station), true, true, false);
            // Waits until the service has a station and has cleared its fetching flag, meaning it
            // has dealt with the empty title before a real one is served.
            radio.until("the empty title", () -> radio.service.get().getCurrentStation() != null
                    && !AudioPlayerService.StationFetchingStarted);
            // A two-part "artist|title"; the sheet must show its title part.
            station.title = "Mara Quill|Harbor Song";
            radio.untilPlaying("Contemporary");
            assertEquals("Harbor Song", radio.text(R.id.tv_song_large));
        }
    }

    @Test
    public void aStationHandedStraightToTheNewServicePlays() throws Exception {
        try (TestStation station = new TestStation("Mara Quill|Harbor Song|Tidewater|M. Quill")) {
            // Calls the service directly, skipping the card and the start intents.
            radio.service.get().ActionPlay(radio.station("Contemporary", station), null);
            radio.until("the station playing", () -> radio.service.get().getPlayer().isPlaying());
        }
    }

    @Test
    public void aStationHandedStraightWithItsAdToTheNewServicePlays() throws Exception {
        try (TestStation station = new TestStation("Mara Quill|Harbor Song|Tidewater|M. Quill")) {
            radio.service.get().ActionPlayWithAdd(radio.station("Contemporary", station), null);
            radio.until("the station playing", () -> radio.service.get().getPlayer().isPlaying());
        }
    }

    @Test
    public void aServiceCreatedAgainCountsPlayingTimeOnceASecond() throws Exception {
        // A second service is created and destroyed while LiveRadio's first one still exists.
        Opened.service(AudioPlayerService.class).create().destroy();
        // Counting only proceeds while not paused.
        AudioPlayerService.isPaused = false;
        long before = AudioPlayerService.TotalRunningTime;
        Thread.sleep(3000);
        long counted = AudioPlayerService.TotalRunningTime - before;
        // Three real seconds allow up to 4 counts for timing slack; more would mean more than one
        // count per second.
        assertTrue(counted + " seconds counted in 3", counted <= 4);
    }

    @Test
    public void anOfflineAlarmStopsThePlayingStation() {
        radio.card("Contemporary").performClick();
        radio.untilPlaying("Contemporary");

        radio.goOffline();
        Alarm alarm = new Alarm();
        alarm.setStation(radio.service.get().getCurrentStation());
        Bundle bundle = new Bundle();
        bundle.putParcelable("ALARM", alarm);
        // The alarm travels as a parcelable under "ALARM" inside a bundle under "STATION_BUNDLE".
        new AlarmBroadcastReceiver().onReceive(radio.app, new Intent().putExtra("STATION_BUNDLE", bundle));
        // Stopped means the player is released to null and notification 101 is gone.
        radio.until("the station stopped", () -> radio.service.get().getPlayer() == null && radio.notification() == null);
    }
}
