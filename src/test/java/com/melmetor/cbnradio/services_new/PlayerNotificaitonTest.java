/*
 * Plays a live station and drives it from outside the app: the notification's pause, play, skip
 * and delete intents, and the media session's onPause and onPlay. After each step it polls until
 * the player, the notification's offered action and the session state agree. The second test
 * swipes the notification of a stream that failed to start and passes if nothing throws.
 */
package com.melmetor.cbnradio.services_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melmetor.cbnradio.Opened;
import com.melmetor.cbnradio.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The player notification's pause, play, skip and swipe, and the media session's pause and play,
 * as the system sends them for a live station.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAudioTrack.class)
public class PlayerNotificaitonTest {

    @Rule
    public final Opened opened = new Opened();

    private LiveRadio radio;

    @Before
    public void setUp() {
        // Each test gets its own LiveRadio.
        radio = new LiveRadio();
    }

    @Test
    public void notificationAndSessionControlsActOnThePlayingStation() throws Exception {
        radio.card("Contemporary").performClick();
        radio.untilPlaying("Contemporary");
        // The player is taken once here for the waits below. The last wait reads getPlayer()
        // again, because stopping the station leaves it null.
        ExoPlayer player = radio.service.get().getPlayer();

        radio.action("pause").actionIntent.send();
        // The player, the notification (now offering play in place of pause) and the session state
        // are polled together with until, not asserted at once.
        radio.until("paused from the notification", () -> !player.isPlaying() && radio.action("play") != null
                && radio.sessionState() == PlaybackStateCompat.STATE_PAUSED);
        radio.action("play").actionIntent.send();
        radio.until("playing from the notification", () -> player.isPlaying() && radio.action("pause") != null
                && radio.sessionState() == PlaybackStateCompat.STATE_PLAYING);

        // A live station has no next song to skip to: it plays on.
        radio.action("skip").actionIntent.send();
        // Skip should change nothing, so the checks follow deliver directly, with no wait.
        radio.deliver();
        assertTrue(player.isPlaying());
        assertEquals("Contemporary", radio.service.get().getCurrentStation().getStationName());

        // The same pause and play, sent through the media session callbacks named here, must give
        // the same session states.
        radio.session("onPause");
        radio.until("paused from the media session", () -> !player.isPlaying()
                && radio.sessionState() == PlaybackStateCompat.STATE_PAUSED);
        radio.session("onPlay");
        radio.until("playing from the media session", () -> player.isPlaying()
                && radio.sessionState() == PlaybackStateCompat.STATE_PLAYING);

        // Paused, the notification can be swiped away, which ends the session.
        radio.action("pause").actionIntent.send();
        // The delete intent is only sent once the ongoing flag is cleared, since only then can the
        // notification be swiped.
        radio.until("a notification that can be swiped", () -> radio.action("play") != null
                && (radio.notification().flags & Notification.FLAG_ONGOING_EVENT) == 0);
        radio.notification().deleteIntent.send();
        // The swipe must release the player, remove the notification, stop the service itself and
        // hide the home bottom sheet.
        radio.until("the station stopped", () -> radio.service.get().getPlayer() == null && radio.notification() == null
                && shadowOf(radio.service.get()).isStoppedBySelf()
                && BottomSheetBehavior.from(radio.home.get().findViewById(R.id.bottom_container)).getState()
                == BottomSheetBehavior.STATE_HIDDEN);
    }

    @Test
    public void swipingTheNotificationOfAStationThatNeverStartedDoesNotCrash() throws Exception {
        // With a null title the TestStation answers every request with 503, so the stream never
        // plays; try-with-resources closes its server.
        try (TestStation down = new TestStation(null)) {
            radio.home.get().playStation(radio.station("Contemporary", down), true, true, false);
            radio.until("the failed stream", () -> radio.service.get().getPlayer().getPlayerError() != null
                    && radio.action("play") != null);
            Notification untitled = radio.notification();
            // Even after a failed start, the notification must not be ongoing.
            assertEquals(0, untitled.flags & Notification.FLAG_ONGOING_EVENT);

            untitled.deleteIntent.send();
            // Runs whatever the delete intent posted to the main looper; an exception thrown there
            // fails the test.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
