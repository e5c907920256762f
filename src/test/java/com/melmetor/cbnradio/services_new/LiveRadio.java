package com.melmetor.cbnradio.services_new;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melmetor.cbnradio.Opened;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.Waits;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.stations.StationsAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;

/**
 * What surrounds the app when a logged-out listener plays live radio: the device's MP3 decoder,
 * the system running AudioPlayerService (the start commands the app sends, its binding, calls on
 * its media session), and the home screen the listener taps. Tests using it also take the
 * device's audio output, {@code @Config(shadows = DeviceAudioTrack.class)}, and hold {@link Opened}
 * as a rule, which ends the service and the screen after each test.
 */
public final class LiveRadio {

    public final Application app = RuntimeEnvironment.getApplication();
    public final ServiceController<AudioPlayerService> service;
    public final ActivityController<HomeActivity> home;
    private int startId;

    public LiveRadio() {
        MediaFormat mp3 = new MediaFormat();
        mp3.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_MPEG);
        // Registers an MPEG audio decoder so the player's codec lookup finds one.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("device.mp3.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(mp3).setIsEncoder(false).build())
                .build());
        // The buffers are 100,000 bytes, so one stereo frame of output (1152 × 2 × 2 = 4608 bytes)
        // fits with room to spare.
        ShadowMediaCodec.addDecoder("device.mp3.decoder", new ShadowMediaCodec.CodecConfig(100_000, 100_000, new Mp3Decoder()));

        // A new process: the app's statics and the preferences singleton outlive a test.
        PreferenceManager.getInstance(app).clearAccessToken();
        // These statics stay set across tests in one JVM, and a stale station or song would leak
        // into the next test.
        HomeActivity.mStation = null;
        AudioPlayerService.playbackStateBackUp = 0;
        AudioPlayerService.playerError = false;
        AudioPlayerService.StationFetchingStarted = false;
        AudioPlayerService.MSong = null;
        AudioPlayerService.MArtist = null;
        NotificationDeleteReceiver.notificaitonShown = false;

        // The home screen is set up before the service is created.
        home = Opened.activity(HomeActivity.class).setup();
        // Created ahead of the tap that starts it, so that the app's bindService finds it.
        service = Opened.service(AudioPlayerService.class).create();
        // bindService hands back this instance's binder, so the app talks to the service the test
        // drives.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioPlayerService.class), service.get().onBind(null));
    }

    /** Each MP3 frame (1152 samples a channel) comes out as as many samples of 16-bit silence. */
    private static final class Mp3Decoder implements ShadowMediaCodec.CodecConfig.Codec {
        private int channels = 2;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            // Stays at 2 if the format was never configured.
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            if (in.hasRemaining()) {
                // Consumes the whole input buffer, so one input buffer yields one frame of output.
                in.position(in.limit());
                // Zero bytes are silence: 1152 samples × channels × 2 bytes, which is 4608 for
                // stereo.
                out.put(new byte[1152 * channels * 2]);
            }
        }
    }

    /** Hands the intents the app started (taps, notification actions) to the service, as the system does. */
    public void deliver() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // Started intents for other components are drained and dropped.
            if (started.getComponent() != null
                    && AudioPlayerService.class.getName().equals(started.getComponent().getClassName())) {
                // startId starts at 1 and grows by one, so each start command gets a distinct id,
                // as the system assigns them.
                service.withIntent(started).startCommand(0, ++startId);
            }
        }
    }

    /** Waits, delivering what the app starts, until the condition holds. */
    public void until(String what, BooleanSupplier done) {
        try {
            Waits.until(what, () -> {
                // Delivers on every poll, because the app may start the service again while the
                // test waits.
                deliver();
                return done.getAsBoolean();
            });
        } catch (AssertionError e) {
            // The failure message gets the service's state appended so the cause can be seen.
            throw new AssertionError(e.getMessage() + " (" + state() + ")", e);
        }
    }

    private String state() {
        AudioPlayerService s = service.get();
        return "player " + (s.getPlayer() == null ? "none" : s.getPlayer().getPlaybackState() + "/" + s.getPlayer().getPlayWhenReady())
                + ", app state " + AudioPlayerService.playbackStateBackUp
                + ", station " + (s.getCurrentStation() == null ? "none" : s.getCurrentStation().getStationName()
                + " " + s.getCurrentStation().getPlaybackState() + " " + s.getCurrentStation().getsCurrentSong())
                + ", fetching " + AudioPlayerService.StationFetchingStarted + ", error " + AudioPlayerService.playerError;
    }

    /** The device loses its connection. */
    public void goOffline() {
        // With no active network, the app's connectivity checks report offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The station card's image (the tap target) for the station shown with this name. */
    public View card(String name) {
        // A one-slot array carries the found view out of the lambda.
        View[] found = new View[1];
        until(name + " in the station list", () -> {
            found[0] = cardIn(home.get().getWindow().getDecorView(), name);
            RecyclerView list = home.get().findViewById(R.id.rv_stations);
            if (found[0] == null && list != null && list.getAdapter() != null) {
                // The listener swipes along, and back once at the end.
                list.scrollToPosition(list.canScrollHorizontally(1) ? list.getAdapter().getItemCount() - 1 : 0);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A copy of the station the stand-in lists under this name, its stream served by the test instead. */
    public Station station(String name, TestStation stream) {
        View card = card(name);
        RecyclerView list = null;
        // Walks up to the nearest RecyclerView. The card must sit in one, or the walk runs off the
        // root.
        for (ViewParent p = card.getParent(); list == null; p = p.getParent()) {
            list = p instanceof RecyclerView ? (RecyclerView) p : null;
        }
        Station listed = ((StationsAdapter.ViewHolder) list.findContainingViewHolder(card)).item;
        // A Gson round trip gives an independent copy, so setting the stream leaves the listed
        // station unchanged.
        Station copy = new Gson().fromJson(new Gson().toJson(listed), Station.class);
        copy.setStationPrimaryStream(stream.url());
        return copy;
    }

    /** The notification's action with this title (pause, play, skip). */
    public Notification.Action action(String title) {
        // The notification must be posted. Returns null when no action has this title.
        for (Notification.Action action : notification().actions) {
            if (title.contentEquals(action.title)) {
                return action;
            }
        }
        return null;
    }

    /** Taps a view of the player sheet once it is shown. */
    public void click(int id) {
        until("a visible " + app.getResources().getResourceEntryName(id), () -> shown(id));
        sheet(id).performClick();
    }

    public boolean shown(int id) {
        View view = sheet(id);
        return view != null && view.isShown();
    }

    public String text(int id) {
        return String.valueOf(((TextView) sheet(id)).getText());
    }

    /** A view of the player sheet (ids such as iv_more recur in the station list). */
    public <T extends View> T sheet(int id) {
        // Searching only under bottom_container keeps ids that recur in the station list from
        // matching.
        return home.get().findViewById(R.id.bottom_container).findViewById(id);
    }

    /** Waits until the expanded sheet shows this station playing a song of its stream. */
    public void untilPlaying(String station) {
        // Blank text and "CBN" are rejected. The sheet's song must equal the station's current
        // song, so only a title from the stream counts.
        until(station + " playing a song", () -> station.equals(text(R.id.tv_station))
                && service.get().getPlayer() != null && service.get().getPlayer().isPlaying()
                && station.equals(service.get().getCurrentStation().getStationName())
                && !text(R.id.tv_song_large).trim().isEmpty() && !text(R.id.tv_song_large).equals("CBN")
                && text(R.id.tv_song_large).equals(service.get().getCurrentStation().getsCurrentSong()));
    }

    /** The player notification (101) as the system shows it. */
    public Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
    }

    /** The system calling the service's media session, as a headset, a watch or the lock screen does. */
    public void session(String command) {
        // Reads private fields by name, so renaming mediaSession or the support library's
        // internals breaks this. The stub is called as if by the package com.android.systemui,
        // with 0 for both ints.
        MediaSessionCompat session = ReflectionHelpers.getField(service.get(), "mediaSession");
        Object stub = ReflectionHelpers.getField(session.getMediaSession(), "mCbStub");
        ReflectionHelpers.callInstanceMethod(stub, command, ClassParameter.from(String.class, "com.android.systemui"),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0));
    }

    /** The media session as the system sees it: what it says is playing, and whether it plays. */
    public MediaMetadataCompat sessionMetadata() {
        // Reads the state the support library stored, not what the app last set.
        return ReflectionHelpers.getField(sessionImpl(), "mMetadata");
    }

    public int sessionState() {
        return ((PlaybackStateCompat) ReflectionHelpers.getField(sessionImpl(), "mPlaybackState")).getState();
    }

    private Object sessionImpl() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(service.get(), "mediaSession"), "mImpl");
    }

    /** The card image of the station shown with this name, under view (the on-demand test taps it too). */
    static View cardIn(View view, String name) {
        // Only a name view that is shown matches. Its card image is the nearest ancestor's
        // card_image.
        if (view.getId() == R.id.tv_station_name && view.isShown() && name.contentEquals(((TextView) view).getText())) {
            for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
                View image = ((View) p).findViewById(R.id.card_image);
                if (image != null) {
                    return image;
                }
            }
        }
        // Searches depth-first, so the first match in child order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View image = cardIn(((ViewGroup) view).getChildAt(i), name);
                if (image != null) {
                    return image;
                }
            }
        }
        return null;
    }
}
