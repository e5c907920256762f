package com.melmetor.cbnradio.services_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.melmetor.cbnradio.Opened;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.Waits;
import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.melmetor.cbnradio.views.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * On-demand playback for a logged-in listener: the playlist from the stand-in, each song's HLS
 * source through ExoPlayer, skip, and a playlist that fails to load.
 */
@RunWith(RobolectricTestRunner.class)
public class OnDemandPlaybackTest {

    @Rule
    public final Opened opened = new Opened();

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<AudioPlayerService> service;
    private ActivityController<HomeActivity> home;
    private int startId;
    /**
     * Written on the test thread in tearDown and read on the audio writer's thread.
     */
    private volatile boolean done;

    @Before
    public void setUp() {
        // The MP3 decoder is a device. The stand-in codec turns each MP3 frame (1152 samples, the
        // stand-in's tones are mono) into as much silent 16-bit PCM.
        MediaFormat mp3 = new MediaFormat();
        mp3.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_MPEG);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("stand-in.mp3.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(mp3).setIsEncoder(false).build())
                .build());
        ShadowMediaCodec.addDecoder("stand-in.mp3.decoder", new ShadowMediaCodec.CodecConfig(100_000, 100_000, (in, out) -> {
            if (in.hasRemaining()) {
                in.position(in.limit());
                // Mono: 1152 samples × 1 channel × 2 bytes gives 2304 bytes a frame.
                out.put(new byte[1152 * 2]);
            }
        }));
        // The audio output is a device too: ShadowAudioTrack counts each frame written as played at
        // once, so a song would end as fast as it is decoded. The writer is held to the clock.
        long start = SystemClock.uptimeMillis();
        // A one-slot array lets the listener keep a running total.
        long[] writtenUs = {0};
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            // Microseconds written are bytes divided by (2 bytes × channels × rate). For example,
            // 2304 bytes mono at 44100 Hz adds 26122 µs.
            writtenUs[0] += data.length * 1_000_000L / (2L * format.getChannelCount() * format.getSampleRate());
            // The writer blocks while it is more than one second ahead of the time since setUp.
            // done ends the wait once the test is over.
            while (!done && writtenUs[0] > (SystemClock.uptimeMillis() - start + 1000) * 1000) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // On interrupt, the listener returns so the writer's thread can end.
                    return;
                }
            }
        });
        // The preferences singleton outlives a test.
        PreferenceManager.getInstance(app).clearAccessToken();

        // Created before any tap, so the app's bindService finds this instance.
        service = Opened.service(AudioPlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioPlayerService.class), service.get().onBind(null));
    }

    @After
    public void tearDown() {
        // Releases any writer still held back by the audio listener.
        done = true;
        // The engagement ticks would end with the app's process; here the next test shares it.
        if (service.get().engagementTimer != null) {
            service.get().engagementTimer.cancel();
        }
    }

    @Test
    public void loggedInListenerHearsTheStationsSongsAndSkips() {
        // Set up in each test rather than in setUp, so a test can store a station before the
        // screen loads.
        home = Opened.activity(HomeActivity.class).setup();
        logIn();
        card("Praise").performClick();
        waitForSong("Lift Your Voice", "Cedar Choir");

        click(R.id.iv_next);
        deliver();
        // The sheet shows the next song as soon as the skip is delivered, before that song plays.
        assertEquals("Evening Hymn", ((TextView) home.get().findViewById(R.id.tv_song_large)).getText().toString());
        waitForSong("Evening Hymn", "Anna Reyes");

        // The recently played songs, newest first.
        String recent = new Gson().toJson(PreferenceManager.getInstance(app).getRecentlyPlayed());
        // In the JSON, the newer song must come before the older one.
        assertTrue(recent, recent.indexOf("Evening Hymn") < recent.indexOf("Lift Your Voice"));
    }

    @Test
    public void aSongPlayedTenSecondsIsReportedToTheTracker() throws Exception {
        home = Opened.activity(HomeActivity.class).setup();
        logIn();
        card("Praise").performClick();
        waitForSong("Lift Your Voice", "Cedar Choir");

        // The ticks count real seconds while the song plays; the song's own clock (Robolectric's)
        // stands still meanwhile, so the six-second song is still playing when tick 10 comes.
        for (int wait = 0; !(tracked("video_view") && tracked("video_engagement")); wait++) {
            assertTrue("ten playing ticks reported", wait < 40);
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(tracked("play_request"));
    }

    /**
     * Whether the stand-in logged this tracker event for the first Praise song (video 6302001), with
     * the video as its own query parameter.
     */
    private static boolean tracked(String event) throws Exception {
        // The backend appends each request to this file. A line must name the host, the event and
        // the video.
        return Files.readAllLines(Paths.get("target/stub/backend.log")).stream().anyMatch(line ->
                line.contains("metrics.brightcove.com") && line.contains("event=" + event) && line.contains("&video=6302001"));
    }

    @Test
    public void playlistTheServerDoesNotKnowShowsNoNetworkAndPlayFetchesAgain() throws Exception {
        // A station stored from an earlier station list stays in the database after the server
        // drops it, and the on-demand service answers its slug with 404.
        Station gone = new Station();
        gone.setStationId("CBNRadio5");
        gone.setStationName("Cross Country");
        gone.setSOnDemandStationID("country");
        gone.setStationFeedPosition(-1);
        // Room refuses queries on the main thread, so the insert runs on a worker.
        Waits.onWorker(() -> {
            CBNDatabase.getDatabase(app).daoStationAccess().insertOnlySingleRecord(gone);
            return null;
        });
        home = Opened.activity(HomeActivity.class).setup();
        List<String> asked = new CopyOnWriteArrayList<>();
        // Records each finished ondemand request, so the retry can be counted. The list is read on
        // the test thread while the queue's listener adds to it.
        AppController.getInstance().getRequestQueuenew().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().contains("ondemand.aspx")) {
                asked.add(request.getUrl());
            }
        });
        logIn();
        View loading = home.get().findViewById(R.id.ll_ad_loading);

        card("Cross Country").performClick();
        Waits.until("the failed playlist", () -> {
            deliver();
            // Exactly one request, and the station's playback state of 3, mark the failed load.
            return asked.size() == 1 && service.get().getCurrentStation().getPlaybackState() == 3;
        });
        // The station's sOnDemandStationID is sent as the station parameter.
        assertTrue(asked.get(0), asked.get(0).endsWith("&station=country"));
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.GONE, home.get().findViewById(R.id.pb_large).getVisibility());
        // The play icon is back, so the listener can try again.
        assertEquals(R.drawable.play, shadowOf(((ImageView) home.get().findViewById(R.id.iv_play_pause_large)).getDrawable()).getCreatedFromResId());

        click(R.id.iv_play_pause_large);
        Waits.until("the playlist fetched again", () -> {
            deliver();
            // A second request with the same state shows that play fetched the playlist again.
            return asked.size() == 2 && service.get().getCurrentStation().getPlaybackState() == 3;
        });
        assertEquals(View.GONE, loading.getVisibility());
    }

    private void logIn() {
        click(R.id.iv_profile);
        Waits.until("the login screen", () -> home.get().findViewById(R.id.et_email) != null);
        ((EditText) home.get().findViewById(R.id.et_email)).setText("listener@example.com");
        ((EditText) home.get().findViewById(R.id.et_password)).setText("secret123");
        click(R.id.btn_send);
        Waits.until("the login", () -> PreferenceManager.getInstance(app).getLoggedInResponse() != null);
    }

    private void click(int id) {
        Waits.until("view " + app.getResources().getResourceEntryName(id), () -> {
            View view = home.get().findViewById(id);
            // Unlike LiveRadio.click, this also waits for the view to be enabled.
            return view != null && view.isShown() && view.isEnabled();
        });
        home.get().findViewById(id).performClick();
    }

    private void waitForSong(String title, String artist) {
        TextView song = home.get().findViewById(R.id.tv_song_large);
        TextView by = home.get().findViewById(R.id.tv_artist_large);
        Waits.until(title + " playing", () -> {
            deliver();
            return title.contentEquals(song.getText()) && artist.contentEquals(by.getText())
                    && service.get().getPlayer().isPlaying();
        });
    }

    /** Hands the intents the app started to the service, as the system does. */
    private void deliver() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // Unlike LiveRadio.deliver, every started intent goes to the service, whatever its
            // component.
            service.withIntent(started).startCommand(0, ++startId);
        }
    }

    /** The station card's image (the tap target) for the station shown with this name. */
    private View card(String name) {
        View[] found = new View[1];
        Waits.until(name + " in the station list",
                () -> (found[0] = LiveRadio.cardIn(home.get().getWindow().getDecorView(), name)) != null);
        return found[0];
    }
}
