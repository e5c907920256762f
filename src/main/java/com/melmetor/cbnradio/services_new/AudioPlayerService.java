/*
 * Runs the app's audio playback as an Android service around one ExoPlayer, in two modes. Live
 * mode plays a station stream whose ICY metadata supplies the track on show. Skip-ahead mode plays
 * a playlist of HLS songs that OnDemandController fetches; it is used for logged-in users on any
 * station whose id is not news. Commands arrive through onStartCommand actions, local broadcasts,
 * media session callbacks and the bound listener, and each one sets mCurrentStation and
 * OnDemandSongLinear before preparing a source. Player state comes back through one listener into
 * playbackStateBackUp, the station, the session metadata, the notification and analytics. Many
 * flags are static, so they outlive one instance and other classes can read them.
 */
package com.melmetor.cbnradio.services_new;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.AudioAttributesCompat;
import androidx.media.session.MediaButtonReceiver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.analytics.CBNFireBaseAnalytics;
import com.melmetor.cbnradio.analytics.EventNames;
import com.melmetor.cbnradio.analytics.EventValues;
import com.melmetor.cbnradio.components.AdobeAnalytics;
import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.helpers.AudioFocusHelper;
import com.melmetor.cbnradio.helpers.AudioFocusRequestCompat;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.ConnectionDetector;
import com.melmetor.cbnradio.helpers.IcyHttpDataSourceFactoryNew;
import com.melmetor.cbnradio.helpers.IcyHttpDataSourceNew;
import com.melmetor.cbnradio.helpers.NotificationHelper;
import com.melmetor.cbnradio.helpers.PlayerCallback;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.interfaces.IPlayBack;
import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.models.OnDemandSong;
import com.melmetor.cbnradio.models.Song;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.services.BrightCovAPIService;
import com.melmetor.cbnradio.services.IOnDemandPlayer;
import com.melmetor.cbnradio.services.OnDemandController;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Implements IOnDemandPlayer so the OnDemandController built in onplayDemand can hand results back
 * through playlistFetched and errorFetchingPlaylist. The same instance is handed to bound clients
 * through LocalServices.
 */
public class AudioPlayerService extends Service implements IPlayerHandler, CBNKeys, IOnDemandPlayer, IPlayBack {
    /**
     * Every release of this loader in the class checks it for null first and also clears
     * VideoAdShowing. Releases happen on each new live or playlist start, on SKIPADD and in both
     * teardown paths.
     */
    public ImaAdsLoader adsLoader;
    public static final String PLAYBACK_CHANNEL_ID = "playback_channel";
    public static final int PLAYBACK_NOTIFICATION_ID = 1;
    public static final String MEDIA_SESSION_TAG = "audio_demo";
    public static final String DOWNLOAD_CHANNEL_ID = "download_channel";
    public static final int DOWNLOAD_NOTIFICATION_ID = 2;
    private final Context context = this;
    private IAudioPlayerService iPlayer;
    /**
     * The manifest factory fetches DASH and SmoothStreaming manifests in buildMediaSource. The
     * media factory fetches chunks and HLS data and also carries a bandwidth meter.
     */
    private DefaultDataSourceFactory mediaDataSourceFactory;
    private DefaultDataSourceFactory manifestDataSourceFactory;
    private IPlayerHandler iPlayerHandler;
    private ExoPlayer player;
    Context ctx;
    /**
     * Created during construction on the service's thread; the updateTime runnable reposts itself
     * on this handler.
     */
    private Handler handler = new Handler();

    Station mCurrentStation;
    OnDemandSong mCurrentlySelectedSong;
    /**
     * Index into onDemandSongs of the song now playing, where -1 means no song yet.
     * playlistFetched sets it back to -1 so that the next SkipToNext lands on 0. It is static, so
     * it survives into a new service instance.
     */
    public static int OndemandSongPosition = -1;
    private String onDemandUrl;
    private Bitmap mCurrentBitmap;
    private BroadcastReceiver m_receiver;
    /**
     * Counter that updateTime raises by 10 on each run before passing it to notifyTimer.
     */
    int currentTime;
    /**
     * The current skip-ahead playlist. It is null in live mode and while a new list is being
     * fetched, and the skip paths do nothing while it is null.
     */
    OnDemandSong[] onDemandSongs = null;
    /**
     * Holds the parsed StreamTitle parts. It starts as four empty strings so that list[0] to
     * list[3] can be read before any metadata arrives. updateLinearNotificaiton passes list[0] to
     * the notification as its extra text.
     */
    String[] list = {"", "", "", ""};
    /**
     * The track on show in both modes. Live metadata replaces it with a new object.
     * PlayOnDemandSong points it at the playlist entry itself, so state written through it changes
     * that entry.
     */
    OnDemandSong OnDemandSongLinear = new OnDemandSong();
    /**
     * Read in onCreate and again at the start of each onStartCommand. Together with the station id
     * it picks the mode: skip-ahead when logged in and the station is not news, live otherwise.
     */
    private boolean isLoggedIn = false;
    /**
     * Last artist and title worked out for display. Each station switch sets both to a single
     * space until new metadata or a playlist song fills them.
     */
    public static String MSong = null;
    public static String MArtist = null;
    private String mUserAgent;
    private AudioFocusHelper mAudioFocusHelper;
    private AudioFocusRequestCompat mAudioFocusRequest;
    private MediaSessionCompat mediaSession;
    private MediaSessionConnector mediaSessionConnector;
    MediaSource mediaSourceAD;
    MediaSource mediaSourceADLinear;
    OnDemandController onDemandController;
    private Station previousStation;
    private ArrayList<OnDemandSong> recentlyPlayed;
    /**
     * Decides whether a newly prepared source starts at once. When false, the source is prepared
     * paused, and in live mode the station is marked with Player.STATE_READY.
     */
    boolean DoWeneedToplay = true;
    /**
     * Length of the current song, taken from the track's dur text or from the player. The
     * end-of-song engagement report reads it.
     */
    public long LastSongDuration = 0;
    /**
     * End of the last ten-tick engagement window that was reported. The final partial report for a
     * song starts from this value.
     */
    public long LastRagePosition = 0;
    private boolean IsThreadRunning = false;
    private HeadphoneUnplugReceiver mHeadphoneUnplugReceiver;
    /**
     * App-side state code. The listener writes 1 for buffering, 2 for playing, 5 for idle or
     * paused and 6 for ended. Network and fetch errors write Player.STATE_READY, the stop
     * broadcast writes 0 and teardown writes -1. The PAUSE command and the engagement timer act
     * only while it is 2.
     */
    public static int playbackStateBackUp = 0;

    private void makeLinearMediaSource() {
    }

    /**
     * Contract for a component that can supply a PlayerView.
     */
    public interface ServiceListenerM {
        public PlayerView getPlayerView();

    }

    /**
     * Moves playback on once the position has reached the duration or a station fetch has begun.
     * In skip-ahead mode with songs left it goes through onplayDemand. At the end of the list it
     * rewinds the index to 0, fetches again and marks the station Player.STATE_IDLE. With no
     * playlist it does nothing. Every other case restarts the live stream.
     */
    private void skipToNextStateIdle(boolean stationfetchingstarted) {
        if ((player.getCurrentPosition() >= player.getDuration()) || stationfetchingstarted) {
            if (isLoggedIn && !mCurrentStation.getStationId().equalsIgnoreCase("news")) {
                if (onDemandSongs != null) {
                    // Example with 8 songs: at index 6, 7 < 8 holds, so playback continues. At
                    // index 7, 8 < 8 fails, so the playlist is fetched again from index 0.
                    if (OndemandSongPosition + 1 < onDemandSongs.length) {
                        NeedAD = false;
                        onplayDemand();
                    } else {
                        OndemandSongPosition = 0;
                        onDemandController.fetchPlaylist(onDemandUrl, false, false);
                        mCurrentStation.setPlaybackState(Player.STATE_IDLE);
                    }
                }
            } else {
                NeedAD = false;
                onplayLive();
            }
        }
    }

    /**
     * Starts tracking for the current skip-ahead song, but only when a login response is stored
     * and the station is not news. It sends a video_impression call for the song's bcid, then
     * starts the engagement timer. IsRestart is passed on as StartfromPoint, so true cancels the
     * old timer and counts from tick 0.
     */
    private void callbrightcoveThread(boolean IsRestart) {
        if (PreferenceManager.getInstance(AudioPlayerService.this).getLoggedInResponse() != null) {
            if (!mCurrentStation.getStationId().equalsIgnoreCase("news")) {
                BrightCovAPIService brightCovAPIService = new BrightCovAPIService(this, "video_impression", OnDemandSongLinear.getBcid());
                brightCovAPIService.CallBrightCovAPIService();
                EngagementTarckingHandlerTimer(OnDemandSongLinear.getBcid(), 0, IsRestart);

                if (handler != null) {
                    handler.removeCallbacks(null);
                }
            }
        }

    }

    /**
     * Copies the current track into mCurrentStation so that the bound listener and the session
     * read a single source. It then tells the listener and rebuilds the session metadata. The
     * purchase link is always cleared.
     */
    private void updateStation() {
        mCurrentStation.setsCurrentSong(OnDemandSongLinear.getTitle());
        mCurrentStation.setsCurrentAlbum(OnDemandSongLinear.getAlbum());
        mCurrentStation.setsCurrentArtist(OnDemandSongLinear.getArtist());
        mCurrentStation.setsCurrentPlayingImage(OnDemandSongLinear.getArt());
        mCurrentStation.setPlaybackState(OnDemandSongLinear.getPlayBackState());
        mCurrentStation.setsSongPurchaseLink("");
        mCurrentStation.setsCurrentBcId(OnDemandSongLinear.getBcid());
        // Composer and label are copied only when they are set. When null or one of the blank
        // literals, the station gets an empty string instead.
        if ((OnDemandSongLinear.getComposer() != null && OnDemandSongLinear.getComposer() != "") && (OnDemandSongLinear.getComposer() != " ")) {
            mCurrentStation.setsCurrentComposer(OnDemandSongLinear.getComposer());
        } else {
            mCurrentStation.setsCurrentComposer("");
        }
        if ((OnDemandSongLinear.getLabel() != null && OnDemandSongLinear.getLabel() != "") && (OnDemandSongLinear.getLabel() != " ")) {
            mCurrentStation.setsCurrentLabel(OnDemandSongLinear.getLabel());
        } else {
            mCurrentStation.setsCurrentLabel("");
        }

        if (iAudioPlayerService != null) {
            iAudioPlayerService.OnAudioServiceStationUpdated(mCurrentStation, mCurrentBitmap);
        }
        // Runs last because updateSessionMetadata reads the station fields written above.
        updateSessionMetadata();


    }

    public Bitmap bitmap;

    /**
     * Returned from onBind. In-process clients call getService on it to reach this instance.
     */
    private final IBinder mBinder = new LocalServices();
    private boolean isAlarm = false;

    /**
     * Raised each time a station is loaded and cleared on the first playing state. While it is
     * raised, a paused READY state sends no analytics.
     */
    static public boolean isNewStation = false;
    /**
     * Static, so one timer thread serves every instance. onDestroy cancels only its own task, and
     * the timer itself keeps running.
     */
    private static Timer timer = new Timer();
    private TimerTask mainTimerTask;
    /**
     * Bound UI listener set through setCallbacks. Every call to it in this class is null-checked,
     * so updates are simply dropped while nothing is bound.
     */
    IAudioPlayerService iAudioPlayerService;

    /**
     * Name of the last station started, kept static so other classes can read it.
     */
    public static String CurrentStationName = "";
    /**
     * True from the start of a station switch until ICY metadata, a fetched playlist or a fetch
     * error arrives. Each onStartCommand also clears it. While it is true, justplayMedia,
     * justplayMediaLive and justpauseMedia ignore requests.
     */
    public static boolean StationFetchingStarted = false;
    public static boolean VideoAdShowing = false;

    String artUrlParsed = "";
    /**
     * Set on player errors, on failed playlist fetches and when play is asked for without a
     * network. While it is set, the next PLAY command reloads the station instead of resuming.
     */
    public static boolean playerError = false;
    /**
     * Kept in a field so the teardown paths can remove this listener before the player is
     * released.
     */
    Player.EventListener playerEventListener;
    /**
     * Gates the per-second counters in mainTask. The listener sets it true for idle and paused
     * states and false for playing, buffering and ended.
     */
    public static boolean isPaused = false;
    /**
     * Status handed to GoogleAnalytics: 2 for play, 4 for pause and 6 for ended. Only 2 sends an
     * event, and 4 resets TotalRunningTime.
     */
    public static int playerStatusForGA = 0;

    /**
     * Registered for ACTION_AUDIO_BECOMING_NOISY each time playback resumes. Audio becoming noisy,
     * for example when headphones are unplugged, then pauses playback through the same path as the
     * pause control.
     */
    public class HeadphoneUnplugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            justpauseMedia();
        }
    }

    /**
     * Sets up shared state before any command arrives: the tick task, placeholder art, a default
     * track, the first notification and the local broadcast receiver. mAudioFocusHelper must exist
     * before createFocusRequest runs, because the request takes its focus listener from that
     * helper.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Audioplayer", "Audioplayer- service creatting");
        Log.d("Audioplayer", "Audioplayer- service creatting");
        // This is a static timer shared by all instances. It ticks once a second from creation until
        // destroy and drives the running-time counters in mainTask.
        timer.scheduleAtFixedRate(mainTimerTask = new mainTask(), 0L, 1000L);
        // Tells the rest of the app that the service is running. onDestroy and onTaskRemoved clear
        // this flag.
        AppController.getInstance().audioServiceRunning = true;
        recentlyPlayed = new ArrayList<>();
        isLoggedIn = PreferenceManager.getInstance(AudioPlayerService.this).getLoggedInResponse() != null;

        mAudioFocusHelper = new AudioFocusHelper(this);
        mAudioFocusRequest = createFocusRequest();
        // Both factories use an app-name user agent. The live stream uses mUserAgent instead,
        // built just below.
        manifestDataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(this, getString(R.string.app_name)));

        mediaDataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, this.getString(R.string.app_name)),  new DefaultBandwidthMeter());
        mUserAgent = Util.getUserAgent(this, "CBN");
        // Placeholder art shown until a station or song image has loaded.
        mCurrentBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_song_place_holder);
        // Default track shown before any station: the fixed default text in title, artist and
        // album, and empty bcid, composer and label.
        OnDemandSongLinear = new OnDemandSong();
        OnDemandSongLinear.setTitle("CBN");
        OnDemandSongLinear.setArtist("CBN");
        OnDemandSongLinear.setAlbum("CBN");
        OnDemandSongLinear.setBcid("");
        OnDemandSongLinear.setComposer("");
        OnDemandSongLinear.setLabel("");
        // mediaSession is still null here, because InitilaisePlayer runs only after this call.
        PlayerNotificaiton.show(AudioPlayerService.this, mediaSession, OnDemandSongLinear, mCurrentBitmap, "CBN");
        // Builds nothing while mCurrentStation is null, which it always is at creation. The player
        // is made later by the start paths, which set a station first.
        InitilaisePlayer();
        ctx = this;
        IntentFilter filter = new IntentFilter();
        filter.addAction("Image_Needed_M");
        filter.addAction("event_stop_service");
        filter.addAction("event_default_alarm_started");

        // Handles local broadcasts. The alarm-started action releases the player and tears the
        // service down; the checks below still run afterwards but none of them match that action.
        // Image_Needed_M sends the current station and art to the listener again.
        m_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase("event_default_alarm_started")) {
                    if (player != null) {
                        player.setPlayWhenReady(false);
                        player.removeListener(playerEventListener);
                        player.stop();
                        player.release();
                        player = null;
                        Log.d("offlineerror", "offline error- service player null player listner removed");
                    }

                    onDestroy();

                }
                if (intent.getAction().equalsIgnoreCase("Image_Needed_M")) {
                    UpdateUi();
                } else if (intent.getAction().equalsIgnoreCase("event_stop_service")) {
                    // The stop broadcast sets the shared state to 0, stops and rewinds the player
                    // and detaches its listener, then tears the service down and stops it.
                    if (player != null) {
                        AudioPlayerService.playbackStateBackUp = 0;
                        player.stop();
                        player.seekTo(0);
                        if (player.getPlayWhenReady()) {
                            player.setPlayWhenReady(false);
                        }
                        MediaSource emptySource = new MediaSource() {

                            @Override
                            public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {

                            }

                            @Override
                            public void removeEventListener(MediaSourceEventListener eventListener) {

                            }

                            @Override
                            public void prepareSource(MediaSource.MediaSourceCaller caller, @Nullable TransferListener mediaTransferListener) {

                            }

                            @Override
                            public void enable(MediaSource.MediaSourceCaller caller) {

                            }

                            @Override
                            public void disable(MediaSource.MediaSourceCaller caller) {

                            }

                            @Override
                            public void maybeThrowSourceInfoRefreshError() throws IOException {

                            }

                            @Override
                            public MediaPeriod createPeriod(MediaSource.MediaPeriodId id, Allocator allocator, long startPositionUs) {
                                return null;
                            }

                            @Override
                            public void releasePeriod(MediaPeriod mediaPeriod) {

                            }

                            @Override
                            public void releaseSource(MediaSource.MediaSourceCaller caller) {

                            }

                            @Override
                            public void addDrmEventListener(Handler handler, DrmSessionEventListener eventListener) {

                            }

                            @Override
                            public void removeDrmEventListener(DrmSessionEventListener eventListener) {

                            }

                            @Override
                            public MediaItem getMediaItem() {
                                return null;
                            }
                        };
                        player.removeListener(playerEventListener);
                    }
                    onDestroy();
                    stopSelf();


                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(m_receiver, filter);

        if (player == null) {
            InitilaisePlayer();
        }

    }

    /**
     * Picks a source type by inferring it from the URI. DASH and SmoothStreaming fetch manifests
     * with the manifest factory and chunks with the media factory, and HLS uses the media factory
     * alone. Any other type, such as a plain progressive URL, throws IllegalStateException.
     */
    private MediaSource buildMediaSource(Uri uri) {
        int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                        manifestDataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        manifestDataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }


    /**
     * Dispatches on the intent action through a single if-else chain, so the first matching branch
     * wins. Each call clears StationFetchingStarted, sets NeedAD and re-reads the login state.
     * After the branch it applies alarm or media usage to the player. START_NOT_STICKY means the
     * system does not recreate the service with a null intent after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Media-button intents are given to the session first, before any action matching.
        MediaButtonReceiver.handleIntent(mediaSession, intent);
        StationFetchingStarted = false;
        AppController.getInstance().audioServiceRunning = true;


        // Re-read on every command, so logging in or out while the service lives switches modes on
        // the next start.
        isLoggedIn = PreferenceManager.getInstance(AudioPlayerService.this).getLoggedInResponse() != null;
        NeedAD = true;
        Log.d("test", "reaching");
        if (intent != null) {
            // Shows the alarm-error notification, then plays the bundled alarm tone instead of a
            // station.
            if (intent.getAction() != null && intent.getAction().equals("com.fingent.lib.action.DEFAULTALARMON")) {
                PlayerNotificaiton.showAlarmError(this);
                Log.d("Audioplayer", "Audioplayer- playerNotificaiotn SHows 510");
                defaultAlarmOn();
            } else if (intent.getAction() != null && intent.getAction().equals("com.fingent.lib.action.DEFAULTALARMOFF")) {
                defaultAlarmOff();
            } else if (intent.getAction() != null && intent.getAction().equals("event_stop_service")) {
                // Stopping by intent releases the player without detaching its listener, then
                // tears down and stops the service.
                if (player != null) {
                    player.setPlayWhenReady(false);
                    player.release();
                }
                onDestroy();
                stopSelf();
            } else if (intent.getAction() != null && intent.getAction().equals("com.fingent.lib.action.PAUSE")) {
                // Pauses only when the shared state is 2 (playing); in any other state this
                // command does nothing. Clearing DoWeneedToplay keeps a source prepared later from
                // starting on its own.
                if (playbackStateBackUp == 2) {
                    isAlarm = false;
                    DoWeneedToplay = false;
                    justpauseMedia();
                }
            } else if (intent.getAction() != null && intent.getAction().equals("com.fingent.lib.action.STOP")) {
                // Unlike PAUSE, this pauses in any state, drops the playlist and stops the
                // service. DoWeneedToplay false keeps anything prepared afterwards paused.
                isAlarm = false;
                DoWeneedToplay = false;
                if (handler != null) {
                    handler.removeCallbacks(null);
                }
                justpauseMedia();
                onDemandSongs = null;
                stopSelf();
            } else if (intent.getAction() != null && intent.getAction().equals("com.fingent.lib.action.SKIP")) {

                // Skips only in skip-ahead mode, never on Jingle or News items and never during an
                // ad. isNextEnable works as a latch: it drops to false after a skip and rises
                // again when the player next reports playing, ended or idle. Repeated taps before
                // that do nothing.
                isAlarm = false;
                DoWeneedToplay = true;


                if (onDemandSongs != null) {
                    if (!(onDemandSongs[OndemandSongPosition].getAlbum().equalsIgnoreCase("Jingle") || onDemandSongs[OndemandSongPosition].getAlbum().equalsIgnoreCase("News") || getPlayer().isPlayingAd())) {
                        if (isLoggedIn && !mCurrentStation.getStationId().equalsIgnoreCase("news")) {
                            if (isNextEnable) {
                                SkipToNext();
                                isNextEnable = false;
                            }
                        }
                    }
                }
            } else if (intent.getAction() != null && intent.getAction().equals("com.fingent.lib.action.PLAY")) {
                // After an error, PLAY reloads the whole station through ActionPlayWithAdd.
                // StationFetchingStarted stops a second tap from starting another load while the
                // first is running.
                if (playerError) {
                    if (!StationFetchingStarted) {
                        StationFetchingStarted = true;
                        ActionPlayWithAdd(mCurrentStation, onDemandUrl);
                    }
                } else {
                    // Without an error, PLAY resumes the prepared source. State 1 is shown to the
                    // listener first, then the mode picks which resume routine runs.
                    DoWeneedToplay = true;
                    if (ConnectionDetector.haveNetworkConnectivity(this)) {
                        if (mCurrentStation != null) {
                            mCurrentStation.setPlaybackState(1);
                            if (iAudioPlayerService != null) {
                                iAudioPlayerService.OnAudioServiceStationUpdated(mCurrentStation, mCurrentBitmap);
                            }
                            if (isLoggedIn && !mCurrentStation.getStationId().equalsIgnoreCase("news")) {
                                justplayMedia();
                            } else {
                                justplayMediaLive();
                            }
                        }
                    } else {
                        // With no network, the state becomes Player.STATE_READY and playerError is
                        // set, so the next PLAY reloads the station. This happens only while a
                        // listener is bound.
                        if (iAudioPlayerService != null) {
                            playbackStateBackUp = 3;
                            playerError = true;
                            mCurrentStation.setPlaybackState(3);
                            iAudioPlayerService.OnAudioServiceNoNetwork(mCurrentStation, mCurrentBitmap);
                        }
                    }
                }
            } else if (intent.hasExtra("STATION") && intent.getAction() != null && intent.getAction().equals("com.fingent.lib.action.LOGGED_IN")) {

                // Switches to skip-ahead after login. Playback carries on afterwards only if the
                // state was 2 (playing) when the command arrived. The intent's station replaces
                // the current one only when one is already set. With none set, the later steps are
                // skipped and nothing is prepared.
                isAlarm = false;
                StationFetchingStarted = true;
                if (playbackStateBackUp == 2) {
                    DoWeneedToplay = true;
                } else {
                    DoWeneedToplay = false;
                }
                if (player != null) {
                    player.setPlayWhenReady(false);
                }
                MArtist = " ";
                MSong = " ";
                // Recent songs belong to the previous station, so they are dropped.
                recentlyPlayed.clear();
                if (mCurrentStation != null) {
                    mCurrentStation = intent.getParcelableExtra("STATION");
                    mCurrentStation.setPlaybackState(1);
                    isNewStation = true;
                }

                if (mCurrentStation != null) {
                    OnDemandSongLinear.setTitle(mCurrentStation.getsCurrentSong());
                    OnDemandSongLinear.setAlbum(mCurrentStation.getsCurrentAlbum());
                    OnDemandSongLinear.setArtist(mCurrentStation.getsCurrentArtist());
                    OnDemandSongLinear.setArt(mCurrentStation.getStation16x9Image());
                    OnDemandSongLinear.setBcid(mCurrentStation.getsCurrentBcId());
                    OnDemandSongLinear.setComposer(mCurrentStation.getsCurrentComposer());
                    OnDemandSongLinear.setLabel(mCurrentStation.getsCurrentLabel());

                }
                OnDemandSongLinear.setPlayBackState(1);
                // The old notification is cancelled and a new one is shown without a bitmap. Art
                // arrives later from the Glide loads in onplayLive or onplayDemand.
                PlayerNotificaiton.cancelNotification(AudioPlayerService.this);
                if (mCurrentStation != null) {
                    PlayerNotificaiton.show(AudioPlayerService.this, mediaSession, OnDemandSongLinear, null, mCurrentStation.getStationName());

                }
                Log.d("Audioplayer", "Audioplayer- playerNotificaiotn SHows 624");
                onDemandUrl = intent.getStringExtra("ON_DEMAND_URL");
                onDemandSongs = null;
                if (mCurrentStation != null) {
                    // A news station always plays live, even after login.
                    if (mCurrentStation.getStationId().equalsIgnoreCase("news")) {
                        onDemandUrl = intent.getStringExtra("ON_DEMAND_URL");
                        onplayLive();

                    } else {
                        onplayDemand();
                    }
                }

            } else if (intent.hasExtra("STATION") && intent.getAction() != null && intent.getAction().equals("com.fingent.lib.action.LOGGED_OUT")) {
                // Handled only while a player exists. It always goes live, since without a login
                // there is no playlist. The rule for continuing playback is the same as for login:
                // only if the state was 2.
                if (player != null) {

                    isAlarm = false;
                    StationFetchingStarted = true;
                    MArtist = " ";
                    MSong = " ";
                    if (playbackStateBackUp == 2) {
                        DoWeneedToplay = true;
                    } else {
                        DoWeneedToplay = false;
                    }
                    player.setPlayWhenReady(false);
                    mCurrentStation = intent.getParcelableExtra("STATION");
                    isNewStation = true;

                    onDemandUrl = intent.getStringExtra("ON_DEMAND_URL");
                    if (mCurrentStation != null) {
                        OnDemandSongLinear.setTitle(mCurrentStation.getsCurrentSong());
                        OnDemandSongLinear.setAlbum(mCurrentStation.getsCurrentAlbum());
                        OnDemandSongLinear.setArtist(mCurrentStation.getsCurrentArtist());
                        OnDemandSongLinear.setArt(mCurrentStation.getStation16x9Image());
                        OnDemandSongLinear.setBcid(mCurrentStation.getsCurrentBcId());
                        OnDemandSongLinear.setComposer(mCurrentStation.getsCurrentComposer());
                        OnDemandSongLinear.setLabel(mCurrentStation.getsCurrentLabel());
                        mCurrentStation.setPlaybackState(1);
                    }
                    OnDemandSongLinear.setPlayBackState(1);
                    PlayerNotificaiton.cancelNotification(AudioPlayerService.this);
                    PlayerNotificaiton.show(AudioPlayerService.this, mediaSession, OnDemandSongLinear, null," CBN");
                    Log.d("Audioplayer", "Audioplayer- playerNotificaiotn SHows 670");
                    onDemandSongs = null;

                    updateLinearNotificaiton();

                    if (mCurrentStation != null) {
                        onplayLive();
                    }
                }
            } else if (intent.getAction() != null && intent.getAction().equals("com.fingent.lib.action.SKIPADD")) {
                // Ends a video ad. It releases the ads loader, re-enables skipping and clears the
                // ad flags on the track and the station. It then restores the saved state into the
                // track before refreshing the notification.
                if (mCurrentStation != null) {

                    if (adsLoader != null) {
                        adsLoader.release();
                    }
                    VideoAdShowing = false;
                    isNextEnable = true;

                    Log.d("AdPlayerState ", "ended...");
                    if (OnDemandSongLinear != null) {
                        OnDemandSongLinear.setPlayingAd(false);
                    }
                    if (mCurrentStation != null) {
                        mCurrentStation.setPlayingVideoAd(false);
                    }
                    if (iAudioPlayerService != null) {
                        iAudioPlayerService.OnAudioServiceStationUpdated(mCurrentStation, mCurrentBitmap);
                    }
                    OnDemandSongLinear.setPlayBackState(playbackStateBackUp);
                    updateLinearNotificaiton();
                }
            } else if (intent.getAction() != null && intent.getAction().equals("com.fingent.lib.action.DISMISS")) {
                // Dismissing tears the service down and stops it.
                onDestroy();
                stopSelf();
            } else if (intent.hasExtra("STATION") && intent.getAction() != null && intent.getAction().equals("com.fingent.lib.action.PLAY")) {
                isAlarm = false;
                if (player == null) {
                    InitilaisePlayer();
                }

                mCurrentStation = intent.getParcelableExtra("STATION");
                isNewStation = true;

                onDemandUrl = intent.getStringExtra("ON_DEMAND_URL");

                if (isLoggedIn && !mCurrentStation.getStationId().equalsIgnoreCase("news")) {
                    onplayDemand();
                } else {
                    onDemandSongs = null;
                    onplayLive();
                }

            } else if (intent.hasExtra("STATION") && intent.getAction() != null && intent.getAction().equals("com.fingent.lib.action.PLAY_VIDEO_AD")) {

                // Starts the intent's station. It reports stopped for the previous song, pauses,
                // blanks the display, loads the station text into the track and shows or updates
                // the notification. It then loads the station art and plays in the mode the login
                // state picks. The steps match ActionPlayWithAdd.
                isAlarm = false;
                StationFetchingStarted = true;
                if (mCurrentStation != null) {
                    AdobeAnalytics.CallAdobeActionQuartile(AudioPlayerService.this, mCurrentStation.getsCurrentSong(), "stopped", mCurrentStation.getStationName());
                }
                mCurrentStation = intent.getParcelableExtra("STATION");
                isNewStation = true;

                onDemandUrl = intent.getStringExtra("ON_DEMAND_URL");

                // The player can still be null if no station was set earlier; InitilaisePlayer can
                // build it now that mCurrentStation has been assigned.
                if (getPlayer() == null) {
                    InitilaisePlayer();

                }
                getPlayer().setPlayWhenReady(false);
                // Cleared so that no stale art shows until the Glide load below delivers the
                // station image.
                mCurrentBitmap = null;

                MSong = " ";
                MArtist = " ";
                OnDemandSongLinear.setTitle(mCurrentStation.getsCurrentSong());
                OnDemandSongLinear.setAlbum(mCurrentStation.getsCurrentAlbum());
                OnDemandSongLinear.setArtist(mCurrentStation.getsCurrentArtist());
                OnDemandSongLinear.setArt(mCurrentStation.getStation16x9Image());
                OnDemandSongLinear.setBcid(mCurrentStation.getsCurrentBcId());
                OnDemandSongLinear.setComposer(mCurrentStation.getsCurrentComposer());
                OnDemandSongLinear.setLabel(mCurrentStation.getsCurrentLabel());
                OnDemandSongLinear.setPlayBackState(1);
                mCurrentStation.setPlaybackState(1);
                // The notification is shown once and updated after that. The flag is a static
                // field of NotificationDeleteReceiver, and onDestroy resets it so the next start
                // shows a new notification.
                if (!NotificationDeleteReceiver.notificaitonShown) {
                    PlayerNotificaiton.show(AudioPlayerService.this, mediaSession, OnDemandSongLinear, mCurrentBitmap, mCurrentStation.getsCurrentAlbum());
                    Log.d("Audioplayer", "Audioplayer- playerNotificaiotn SHows 756");

                    NotificationDeleteReceiver.notificaitonShown = true;
                } else {
                    PlayerNotificaiton.update(AudioPlayerService.this, OnDemandSongLinear, mediaSession, mCurrentBitmap, mCurrentStation.getsCurrentAlbum());
                    Log.d("Audioplayer", "Audioplayer- playerNotificaiotn SHows759");
                }

                recentlyPlayed.clear();
                if (mCurrentStation != null) {
                    CurrentStationName = mCurrentStation.getStationName();
                }
                // The art arrives asynchronously. The callback stores it and refreshes the
                // notification, which may happen after the source below has already started.
                Glide.with(this).asBitmap().load(mCurrentStation.getStation16x9Image()).placeholder(R.drawable.ic_song_place_holder_radio).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        mCurrentBitmap = resource;
                        updateLinearNotificaiton();
                    }
                });

                DoWeneedToplay = true;

                if (isLoggedIn && !mCurrentStation.getStationId().equalsIgnoreCase("news")) {
                    onplayDemand();
                } else {
                    onDemandSongs = null;
                    onplayLive();
                }

            } else if (intent.getAction() != null && intent.getAction().equals("com.fingent.lib.action.ALARM")) {
                // Starts a station for an alarm. The intent must carry STATION_BUNDLE, because
                // that bundle is read without a null check. isAlarm makes the end of
                // onStartCommand apply alarm usage to the player, and NeedAD is cleared.
                if (recentlyPlayed != null) {
                    recentlyPlayed.clear();
                }
                if (mCurrentStation != null) {
                    AdobeAnalytics.CallAdobeActionQuartile(AudioPlayerService.this, mCurrentStation.getsCurrentSong(), "stopped", mCurrentStation.getStationName());
                }


                isAlarm = true;
                NeedAD = false;
                Bundle bundle = intent.getBundleExtra("STATION_BUNDLE");
                Alarm alarm = bundle.getParcelable("ALARM");
                Log.d("adebugging", "reachign service");
                mCurrentStation = intent.getParcelableExtra("STATION");
                isNewStation = true;
                if (mCurrentStation != null) {
                    // Saves the alarm's station as the last selected station and station id.
                    PreferenceManager.getInstance(ctx).setLastSelectedStation(mCurrentStation);
                    PreferenceManager.getInstance(context).setLastSelectedStationId(mCurrentStation.getStationId());
                }
                if (mCurrentStation != null) {

                    CurrentStationName = mCurrentStation.getStationName();
                    Glide.with(this).asBitmap().load(mCurrentStation.getStation16x9Image()).placeholder(R.drawable.ic_song_place_holder_radio).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            mCurrentBitmap = resource;

                            updateLinearNotificaiton();

                        }
                    });
                }


                if (player == null) {
                    InitilaisePlayer();
                }

                if (player != null) {

                    player.setPlayWhenReady(false);
                }

                // Track text is blanked to single spaces until live metadata or the playlist fills
                // it. The art stays as the station image.
                if (OnDemandSongLinear != null) {
                    OnDemandSongLinear.setArtist(" ");
                    OnDemandSongLinear.setTitle(" ");
                    OnDemandSongLinear.setAlbum(" ");
                    OnDemandSongLinear.setBcid("");
                    OnDemandSongLinear.setComposer("");
                    OnDemandSongLinear.setLabel("");
                    if (mCurrentStation != null) {
                        OnDemandSongLinear.setArt(mCurrentStation.getStation16x9Image());
                    }
                }

                if (mCurrentStation != null) {
                    PlayerNotificaiton.show(AudioPlayerService.this, mediaSession, OnDemandSongLinear, null, mCurrentStation.getStationName());
                }
                Log.d("Audioplayer", "Audioplayer- playerNotificaiotn SHows 832");

                // The alarm notification is shown in addition to the player notification.
                PlayerNotificaiton.showAlrmNOtificaiton(this);

                DoWeneedToplay = true;


                onDemandSongs = null;
                // A one-time alarm is turned off, and an AlarmUpdateAsyncNew task runs on the
                // thread pool with the alarm read from the bundle again. Repeating alarms are left
                // untouched.
                Alarm alarmToUpdate = intent.getBundleExtra("STATION_BUNDLE").getParcelable("ALARM");
                if (alarm != null && !alarm.isRepeatOn()) {
                    alarm.setAlarmOn(false);
                    new AlarmUpdateAsyncNew(this, alarmToUpdate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                onDemandUrl = intent.getStringExtra("ON_DEMAND_URL");

                if (mCurrentStation != null) {
                    // Without a network, the listener gets OnAudioServiceAlarmError and no source
                    // is prepared.
                    if (ConnectionDetector.haveNetworkConnectivity(AudioPlayerService.this)) {
                        if (isLoggedIn && !mCurrentStation.getStationId().equalsIgnoreCase("news")) {
                            player.setPlayWhenReady(false);
                            onplayDemand();
                        } else {
                            onDemandSongs = null;
                            onplayLive();
                        }

                    } else {
                        if (iAudioPlayerService != null) {
                            iAudioPlayerService.OnAudioServiceAlarmError();
                        }
                    }
                }

                // Sets state 1 and sends a local Audio_service_bind broadcast, then tells the
                // listener which alarm started.
                playbackStateBackUp = 1;
                Intent i = new Intent("Audio_service_bind");
                i.putExtra("message", "This is my message!");
                LocalBroadcastManager.getInstance(AudioPlayerService.this).sendBroadcast(i);
                if (iAudioPlayerService != null) {
                    iAudioPlayerService.OnAudioServiceAlarmStarted(alarm);
                }
            }
        }

        // Applied after every command, so an alarm plays with alarm usage and everything else with
        // media usage. The false argument leaves audio focus to AudioFocusHelper rather than the
        // player. Every player this class builds is a SimpleExoPlayer, which the cast relies on.
        if (player != null) {
            if (isAlarm) {
                ((SimpleExoPlayer) player).setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(C.USAGE_ALARM).build(), false);
            } else {
                ((SimpleExoPlayer) player).setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(C.USAGE_MEDIA).build(), false);
            }
        }


        return START_NOT_STICKY;
    }

    /**
     * Plays the bundled alarm_default raw resource at alarm usage, then reports
     * OnAudioServiceAlarmError to a bound listener. With no player yet, it builds a plain one that
     * has no event listener and no media session, so the state callbacks do not run for this tone.
     */
    private void defaultAlarmOn() {
        if (player != null) {
            player.setPlayWhenReady(false);
        } else {
            player = new SimpleExoPlayer.Builder(context).build();
        }
        DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.alarm_default));
        RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(this);


        // Opened before the source is built so that getUri below returns the resource URI. The
        // factory then hands back this same opened data source. A failure to open is only printed.
        try {
            rawResourceDataSource.open(dataSpec);
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
        }
        DataSource.Factory factory = () -> rawResourceDataSource;
        MediaItem alarmItem = MediaItem.fromUri(rawResourceDataSource.getUri());
        ProgressiveMediaSource alarmSource = new ProgressiveMediaSource.Factory(factory).createMediaSource(alarmItem);
        player.setMediaSource(alarmSource);
        player.prepare();
        player.setPlayWhenReady(true);
        if (player != null) {
            isAlarm = true;
            ((SimpleExoPlayer) player).setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(C.USAGE_ALARM).build(), false);
        }

        if (iAudioPlayerService != null) {
            iAudioPlayerService.OnAudioServiceAlarmError();
        }


    }

    /**
     * Cancels the alarm and player notifications and releases the player, leaving it null. It does
     * nothing when no player exists. The next start builds a new player through InitilaisePlayer.
     */
    private void defaultAlarmOff() {
        if (player != null) {
            NotificationHelper.cancelNotificationAlarm(this);
            NotificationHelper.cancelNotification(this);
            if (player!= null){
                player.setPlayWhenReady(false);
                player.stop();
                player.release();
                player = null;
            }

        }
    }

    /**
     * Public entry point for starting a station with a full reset. It reports stopped for the old
     * song, pauses, blanks artist and title, copies the station text into the track and shows or
     * updates the notification. It clears recent songs, loads art, then plays in the mode the
     * login state picks. StationFetchingStarted stays true until metadata or a playlist arrives.
     */
    public void ActionPlayWithAdd(Station mcurrentStation, String mondemandurl){
        isAlarm = false;
        StationFetchingStarted = true;

        if (mCurrentStation != null) {
            AdobeAnalytics.CallAdobeActionQuartile(AudioPlayerService.this, mCurrentStation.getsCurrentSong(), "stopped", mCurrentStation.getStationName());
        }
        mCurrentStation = mcurrentStation;
        // InitilaisePlayer can build the player now, because mCurrentStation was assigned just
        // above.
        if (getPlayer() == null) {
            InitilaisePlayer();
        }

        getPlayer().setPlayWhenReady(false);

        mCurrentBitmap = null;

        MSong = " ";
        MArtist = " ";

        isNewStation = true;
        onDemandUrl = mondemandurl;

        OnDemandSongLinear.setTitle(mcurrentStation.getsCurrentSong());
        OnDemandSongLinear.setAlbum(mCurrentStation.getsCurrentAlbum());
        OnDemandSongLinear.setArtist(mCurrentStation.getsCurrentArtist());
        OnDemandSongLinear.setArt(mCurrentStation.getStation16x9Image());
        OnDemandSongLinear.setBcid(mCurrentStation.getsCurrentBcId());
        OnDemandSongLinear.setComposer(mCurrentStation.getsCurrentComposer());
        OnDemandSongLinear.setLabel(mCurrentStation.getsCurrentLabel());
        OnDemandSongLinear.setPlayBackState(1);
        mCurrentStation.setPlaybackState(1);
        if (!NotificationDeleteReceiver.notificaitonShown) {
            PlayerNotificaiton.show(AudioPlayerService.this, mediaSession, OnDemandSongLinear, mCurrentBitmap, mCurrentStation.getsCurrentAlbum());
            Log.d("Audioplayer", "Audioplayer- playerNotificaiotn SHows 954");
            NotificationDeleteReceiver.notificaitonShown = true;
        } else {
            PlayerNotificaiton.update(AudioPlayerService.this, OnDemandSongLinear, mediaSession, mCurrentBitmap, mCurrentStation.getsCurrentAlbum());
            Log.d("Audioplayer", "Audioplayer- playerNotificaiotn SHows 962");
        }


        recentlyPlayed.clear();

        if (mCurrentStation != null) {
            CurrentStationName = mCurrentStation.getStationName();
        }
        Glide.with(this).asBitmap().load(mCurrentStation.getStation16x9Image()).placeholder(R.drawable.ic_song_place_holder_radio).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                mCurrentBitmap = resource;
                updateLinearNotificaiton();
            }
        });
        DoWeneedToplay = true;

        if (isLoggedIn && !mCurrentStation.getStationId().equalsIgnoreCase("news")) {
            onplayDemand();
        } else {
            onDemandSongs = null;
            onplayLive();
        }
    }

    /**
     * Lighter start than ActionPlayWithAdd: it sets the station and URL and starts playback,
     * without analytics, notification, art or recent-song steps.
     */
    public void ActionPlay(Station mcurrentStation, String mondemandurl) {
        isAlarm = false;
        if (player == null) {
            InitilaisePlayer();
        }

        mCurrentStation = mcurrentStation;

        onDemandUrl = mondemandurl;


        if (isLoggedIn && !mCurrentStation.getStationId().equalsIgnoreCase("news")) {
            onplayDemand();
        } else {
            onDemandSongs = null;
            onplayLive();
        }
    }

    private void playNextOnDemandSong() {
    }

    /**
     * Seconds of unpaused time counted by mainTask. Each play event sends this value, and a pause
     * status resets it to 0.
     */
    public static Long TotalRunningTime = 0L;
    /**
     * Unpaused ticks since the last progress report. sent5MinAnalytics sets it back to 0.
     */
    public static Long countertime = 0L;
    /**
     * Unpaused ticks since the last progress event; it is logged and reset together with
     * countertime.
     */
    public static Long lastruntimeafterlastevent = 0L;
    /**
     * Cleared by the skip, continue and alarm paths, and set again by every onStartCommand.
     */
    private static boolean NeedAD = true;
    /**
     * Latch for skipping to the next song. A skip clears it, and the player states playing, ended
     * and idle, as well as SKIPADD, raise it again.
     */
    private static boolean isNextEnable = true;
    /**
     * Raised when a new source is prepared, so the first play event after it carries flag 1. The
     * skip-ahead branch of GoogleAnalytics clears it.
     */
    public static boolean skipAheadPlaycallready = false;

    /**
     * Runs once a second on the static timer thread. It reads isPaused, which is written by the
     * player listener and other paths running on other threads.
     */
    private class mainTask extends TimerTask {
        @Override
        public void run() {
            if (!isPaused) {
                // Example: after 300 unpaused ticks countertime is 300, and 300 % 300 is 0, so the
                // report runs and resets the count to 0. Paused ticks neither count nor report.
                countertime = countertime + 1;
            }
            // Every 300 ticks of playback send the progress analytics
            if (countertime % 300 == 0 && !isPaused) {
                sent5MinAnalytics();
            }
            if (!isPaused) {
                TotalRunningTime += 1;
                lastruntimeafterlastevent += 1;
            }
        }
    }

    /**
     * Pauses by clearing playWhenReady and keeps the source prepared, so playing again resumes at
     * the same point. It does nothing without a player or while a station switch is running. It
     * reports paused to AdobeAnalytics. Skip-ahead then copies the track into the station; live
     * pushes the track to the session again, or blank text during an ad.
     */
    private void justpauseMedia() {
        if (player != null) {
            if (!StationFetchingStarted) {
                player.setPlayWhenReady(false);
                if (mCurrentStation != null) {
                    AdobeAnalytics.CallAdobeActionQuartile(AudioPlayerService.this, mCurrentStation.getsCurrentSong(), "paused", mCurrentStation.getStationName());
                    if (isLoggedIn && !mCurrentStation.getStationId().equalsIgnoreCase("news")) {
                        updateStation();
                        updateLinearNotificaiton();
                    } else {
                        if (OnDemandSongLinear.isPlayingAd()) {
                            updateSessionMetadataLive(" ", " ", " ", " ", "", "", "");
                        } else {
                            updateSessionMetadataLive(OnDemandSongLinear.getArtist(), OnDemandSongLinear.getTitle(), OnDemandSongLinear.getAlbum(), OnDemandSongLinear.getArt(), OnDemandSongLinear.getBcid(), OnDemandSongLinear.getComposer(), OnDemandSongLinear.getLabel());
                            updateLinearNotificaiton();
                        }
                    }
                }

            }
        }
    }

    /**
     * Resumes the prepared source only with a player, no switch running, a network and granted
     * audio focus. Each resume registers a new headphone receiver and refreshes the station and
     * notification. With no network and a listener bound, it marks the station Player.STATE_READY,
     * sets playerError so the next PLAY reloads, and reports no network.
     */
    private void justplayMedia() {
        if (player != null) {
            if (!StationFetchingStarted) {

                if (ConnectionDetector.haveNetworkConnectivity(AudioPlayerService.this)) {
                    if (mAudioFocusHelper.requestAudioFocus(mAudioFocusRequest)) {
                        if (player != null) {
                            player.setPlayWhenReady(true);
                            IntentFilter unpluggedFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                            mHeadphoneUnplugReceiver = new HeadphoneUnplugReceiver();
                            registerReceiver(mHeadphoneUnplugReceiver, unpluggedFilter);
                            updateStation();
                            updateLinearNotificaiton();
                        }
                    }
                } else {

                    if (iAudioPlayerService != null) {
                        mCurrentStation.setPlaybackState(Player.STATE_READY);
                        iAudioPlayerService.OnAudioServiceNoNetwork(mCurrentStation, mCurrentBitmap);
                        playerError = true;
                        playbackStateBackUp = Player.STATE_READY;
                    }
                }
            }
        }
    }

    /**
     * Live version of justplayMedia with the same gates. It pushes the live track to the session
     * and copies the saved state onto the station instead of calling updateStation. During a
     * switch it only logs.
     */
    private void justplayMediaLive() {
        if (player != null) {
            if (!StationFetchingStarted) {
                if (ConnectionDetector.haveNetworkConnectivity(AudioPlayerService.this)) {

                    if (mAudioFocusHelper.requestAudioFocus(mAudioFocusRequest)) {
                        player.setPlayWhenReady(true);
                        IntentFilter unpluggedFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                        mHeadphoneUnplugReceiver = new HeadphoneUnplugReceiver();
                        registerReceiver(mHeadphoneUnplugReceiver, unpluggedFilter);

                        updateSessionMetadataLive(OnDemandSongLinear.getArtist(), OnDemandSongLinear.getTitle(), OnDemandSongLinear.getAlbum(), OnDemandSongLinear.getArt(), OnDemandSongLinear.getBcid(), OnDemandSongLinear.getComposer(),
                                OnDemandSongLinear.getLabel());
                        mCurrentStation.setPlaybackState(playbackStateBackUp);

                        updateLinearNotificaiton();
                    }

                } else {

                    if (iAudioPlayerService != null) {
                        playbackStateBackUp = Player.STATE_READY;
                        mCurrentStation.setPlaybackState(Player.STATE_READY);
                        iAudioPlayerService.OnAudioServiceNoNetwork(mCurrentStation, mCurrentBitmap);
                        playerError = true;
                    }
                }
            } else {
                Log.d("fetchign data", "fecthing dta");
            }
        }
    }

    @Override
    public void notifyTimer(int time) {
        Log.d("Seconds", time + "");
    }

    /**
     * Returns null before any station has created a player, and after teardown or defaultAlarmOff.
     */
    public ExoPlayer getPlayer() {
        return this.player;
    }

    /**
     * Switches to the live stream. It clears the art and loads the station image again, releases
     * any ads loader, makes sure a player exists and prepares the live source. The art load is
     * asynchronous and may finish after the stream has started.
     */
    public void onplayLive() {
        HomeActivity.firsttime = false;
        mCurrentBitmap = null;
        if (mCurrentStation != null) {
            Glide
                    .with(this)
                    .asBitmap()
                    .load(mCurrentStation.getStation16x9Image()).placeholder(R.drawable.ic_song_place_holder_radio).into(
                    new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            mCurrentBitmap = resource;
                            updateLinearNotificaiton();
                        }
                    }
            );
        }
        if (adsLoader != null) {
            adsLoader.release();
            VideoAdShowing = false;
        }

        if (player != null) {
            InitiliseLiveMediasource();
        } else {
            InitilaisePlayer();
            InitiliseLiveMediasource();
        }
    }

    /**
     * Switches to skip-ahead. It loads the station art, drops the old playlist and asks a new
     * OnDemandController for one; playback starts only when playlistFetched arrives. The art
     * callback applies the image only if the mode is still skip-ahead by then. mCurrentStation
     * must be set.
     */
    public void onplayDemand() {
        HomeActivity.firsttime = false;
        mCurrentBitmap = null;
        Glide
                .with(this)
                .asBitmap()
                .load(mCurrentStation.getStation16x9Image()).placeholder(R.drawable.ic_song_place_holder_radio).into(
                new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (isLoggedIn && !mCurrentStation.getStationId().equalsIgnoreCase("news")) {
                            mCurrentBitmap = resource;
                            mCurrentStation.setPlaybackState(1);
                            OnDemandSongLinear.setPlayBackState(1);
                            updateStation();
                            updateLinearNotificaiton();
                        }
                    }
                }
        );
        if (adsLoader != null) {
            adsLoader.release();
            VideoAdShowing = false;
        }

        // Both branches run the same fetch; the else branch builds the player first.
        if (player != null) {
            onDemandSongs = null;
            onDemandController = new OnDemandController(this, this);
            onDemandController.fetchPlaylist(onDemandUrl, true, true);
            mCurrentStation.setPlaybackState(1);

            if (iAudioPlayerService != null) {
                iAudioPlayerService.OnAudioServiceStationUpdated(mCurrentStation, mCurrentBitmap);
            }
        } else {
            InitilaisePlayer();
            onDemandController = new OnDemandController(this, this);
            onDemandController.fetchPlaylist(onDemandUrl, true, true);
            mCurrentStation.setPlaybackState(1);
            if (iAudioPlayerService != null) {
                iAudioPlayerService.OnAudioServiceStationUpdated(mCurrentStation, mCurrentBitmap);
            }


        }
    }

    /**
     * Builds the player, media session and connector, and only when a station is set; otherwise it
     * returns with player still null. The listener attached here is where player state turns into
     * app state, analytics and moving to the next song. The session and connector are kept if they
     * already exist.
     */
    private void  InitilaisePlayer() {
        if (player == null) {
            if (mCurrentStation != null) {
                if (mediaSession == null) {
                    mediaSession = new MediaSessionCompat(context, "MEDIA_TAG");
                }
                if (mediaSessionConnector == null) {
                    mediaSessionConnector = new MediaSessionConnector(mediaSession);

                }

                mediaSession.setActive(true);
                // The later setCallback calls in InitiliseLiveMediasource and PlayOnDemandSong
                // replace this callback. Until then, media-button events get the default handling
                // and are reported as handled.
                mediaSession.setCallback(new MediaSessionCompat.Callback() {
                    @Override
                    public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                        super.onMediaButtonEvent(mediaButtonEvent);

                        String action = mediaButtonEvent.getAction();
                        if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                            KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);


                        }
                        return true;
                    }
                });
                // Every player is built as a SimpleExoPlayer, which the audio-attribute casts
                // elsewhere rely on.
                player = new SimpleExoPlayer.Builder(context).build();
                // The engagement ticks read the position from their timer thread.
                ((SimpleExoPlayer) player).setThrowsWhenUsingWrongThread(false);
                AudioAttributes audioAttributes;

                audioAttributes = new AudioAttributes.Builder()
                        .setContentType(C.CONTENT_TYPE_MUSIC)
                        .setUsage(C.USAGE_MEDIA)
                        .build();

                Log.d("player check", "player created in INITPlayer");

                player.addListener(playerEventListener = new Player.EventListener() {
                    @Override
                    public void onTimelineChanged(Timeline timeline, int reason) {

                        Player.EventListener.super.onTimelineChanged(timeline, reason);

                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                        // Walks every format of every track group and logs any metadata attached
                        // to it.
                        for (int i = 0; i < trackGroups.length; i++) {
                            TrackGroup trackGroup = trackGroups.get(i);
                            for (int j = 0; j < trackGroup.length; j++) {
                                Format trackFormat = trackGroup.getFormat(j);
                                Metadata metadata = trackFormat.metadata;
                                if (metadata != null) {
                                    Log.d("metaData", metadata.toString());
                                }
                            }
                        }
                    }

                    @Override
                    public void onLoadingChanged(boolean isLoading) {
                        Log.d("PP", "seek");
                    }

                    // Maps playWhenReady and the player state to the app code (2 playing, 1
                    // buffering, 6 ended, 5 idle or paused) and stores it in playbackStateBackUp.
                    // It then pushes the code to the track, station, session and notification. A
                    // paused READY state falls to the last else branch as 5, and the check after
                    // the chain treats it again as a pause for analytics.
                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        // App-side playback state kept in playbackStateBackUp and on the station
                        int playbackStateLive = 2;
                        if (playWhenReady && playbackState == Player.STATE_READY) {
                            Log.d("PlayerState ", "Playing...");
                            // Reaching playing raises the skip latch and clears the error and
                            // new-station flags.
                            isNextEnable = true;
                            playerError = false;
                            isNewStation = false;
                            if (playWhenReady) {
                                playerStatusForGA = 2;
                                mCurrentStation.setPlaybackState(2);
                                isPaused = false;
                                GoogleAnalytics();
                                Log.d("-end error-", "-end error-1283");
                                playbackStateLive = 2;
                            } else {
                                playerStatusForGA = 4;
                                mCurrentStation.setPlaybackState(4);
                                isPaused = true;
                                GoogleAnalytics();
                                Log.d("-end error-", "-end error-1292");
                                playbackStateLive = 4;
                            }
                        } else if (playbackState == Player.STATE_BUFFERING) {
                            playerError = false;
                            isPaused = false;
                            Log.d("PlayerState ", "Buffering..");
                            Log.d("-analytics-", "-analytics- loading-" + 1);
                            playbackStateLive = 1;
                        } else if (playbackState == Player.STATE_ENDED) {
                            playerStatusForGA = 6;
                            Log.d("-analytics-", "-analytics- skip ahead ended-" + playerStatusForGA);
                            isNextEnable = true;
                            isPaused = false;
                            GoogleAnalytics();
                            Log.d("-end error-", "-end error-1312");

                            // When a skip-ahead song ends, one engagement report covers the part
                            // after the last full ten-tick window. Tracking then restarts and the
                            // next song plays. Example: LastSongDuration 187 gives rem 7, so the
                            // interval runs from LastRagePosition to 186 with window 7. A value of
                            // 190 gives rem 0 and no extra report.
                            if (isLoggedIn && !mCurrentStation.getStationId().equalsIgnoreCase("news")) {
                                long rem = LastSongDuration % 10;
                                if (rem > 0) {
                                    String Finterval = LastRagePosition + ".." + (LastSongDuration - 1);
                                    new BrightCovAPIService(AudioPlayerService.this, "video_engagement", OnDemandSongLinear.getBcid(), "" + System.currentTimeMillis(), String.valueOf(LastSongDuration), "" + LastSongDuration, Finterval, "" + rem).CallBrightCovAPIService();
                                }

                                callbrightcoveThread(true);
                                SkipToNext();
                            } else {
                                Log.d("station&updation", "station ended--");

                            }
                            playbackStateLive = 6;
                        } else if (playbackState == Player.STATE_IDLE) {
                            // Idle raises the skip latch and counts as paused for the tick
                            // counters.
                            isNextEnable = true;
                            isPaused = true;
                            Log.d("PlayerState ", "Idle..");
                            if (isAlarm && adsLoader != null) {
                            } else if (adsLoader != null) {
                            }
                            playbackStateLive = 5;
                        } else {
                            Log.d("PlayerState ", "Pause");
                            // Stops the updateTime loop on the handler.
                            handler.removeCallbacks(updateTime);
                            playbackStateLive = 5;
                        }
                        Log.d("Currentsong_issue-", "player state  257--" + playbackStateLive);
                        playbackStateBackUp = playbackStateLive;
                        if (mCurrentStation != null) {

                            // In skip-ahead mode the current entry takes the new state while
                            // updateStation runs. playbackStateBackUp was just set from the same
                            // value, so the second write stores it again. With no playlist, a new
                            // OnDemandSong gets the state instead of an entry.
                            if (isLoggedIn && !mCurrentStation.getStationId().equalsIgnoreCase("news")) {
                                if (onDemandSongs != null) {
                                    onDemandSongs[OndemandSongPosition].setPlayBackState(playbackStateLive);
                                    Log.d("Currentsong_issue-", "update station  255--" + OnDemandSongLinear.getTitle());
                                    updateStation();
                                    onDemandSongs[OndemandSongPosition].setPlayBackState(playbackStateBackUp);
                                } else {
                                    OnDemandSong song = new OnDemandSong();
                                    song.setPlayBackState(playbackStateLive);
                                    Log.d("Currentsong_issue-", "update station  264--" + OnDemandSongLinear.getTitle());
                                    updateStation();
                                    song.setPlayBackState(playbackStateBackUp);
                                }
                                updateLinearNotificaiton();
                            } else {
                                // Live mode shows 4 as 3, clears the video-ad flag on the station
                                // and pushes the live track to the session again.
                                if (playbackStateLive == 4) {
                                    playbackStateLive = 3;
                                }
                                OnDemandSongLinear.setPlayBackState(playbackStateLive);
                                if (mCurrentStation != null) {
                                    mCurrentStation.setPlayingVideoAd(false);
                                    mCurrentStation.setPlaybackState(playbackStateLive);
                                }
                                updateSessionMetadataLive(OnDemandSongLinear.getArtist(), OnDemandSongLinear.getTitle(), OnDemandSongLinear.getAlbum(), OnDemandSongLinear.getArt(), OnDemandSongLinear.getBcid(), OnDemandSongLinear.getComposer(), OnDemandSongLinear.getLabel());
                                updateLinearNotificaiton();

                            }

                        }
                        // A paused READY state counts as a pause: the tick counters stop and
                        // playerStatusForGA becomes 4. For a station that has played at least once
                        // since loading, it also sends the pause status, which resets
                        // TotalRunningTime, and a progress report, which resets the progress
                        // counters.
                        if (playbackState == Player.STATE_READY && !playWhenReady) {
                            playerStatusForGA = 4;
                            isPaused = true;
                            if (mCurrentStation != null && isNewStation == false) {
                                GoogleAnalytics();
                                Log.d("-end error-", "-end error-1414--" + playbackState);
                                sent5MinAnalytics();
                            }
                        }

                        Log.d("playerstate", "playerstate" + playbackState);
                        Log.d("playerstate", "playerstate" + playWhenReady);
                        Log.d("playerstate", "playerstate" + playbackState + playWhenReady);

                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {

                    }

                    @Override
                    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                        Log.d("PP", "seek");
                    }

                    // Only raises the flag here; the next PLAY command reloads the station because
                    // of it.
                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        Player.EventListener.super.onPlayerError(error);
                        playerError = true;
                    }

                    @Override
                    public void onPositionDiscontinuity(int reason) {
                        Log.d("PP", "seek");
                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                        Log.d("PP", "seek");
                    }

                    @Override
                    public void onSeekProcessed() {
                        Log.d("PP", "seek");
                    }
                });
            }
        }

    }

    /**
     * Prepares the station's primary stream as a progressive source over OkHttp through the ICY
     * data source. Its metadata callback rewrites the track each time the stream announces a
     * title. A streaming-start event goes out first, with the track as it is before any metadata.
     * The session callback is replaced so play and pause reach this service. mCurrentStation and
     * player must be set.
     */
    private void InitiliseLiveMediasource() {

        IcyHttpDataSourceFactoryNew dataSourceFactoryNew = new IcyHttpDataSourceFactoryNew.Builder(new Call.Factory() {
            @Override
            public Call newCall(Request request) {

                // Each call from the data source builds its own OkHttpClient.
                return new OkHttpClient().newCall(request);
            }
        }).setUserAgent(mUserAgent).setIcyMetadataChangeListener(new IcyHttpDataSourceNew.IcyMetadataListener() {
            @Override
            public void onIcyMetaData(IcyHttpDataSourceNew.IcyMetadata icyMetadata) {
                // The first metadata ends the station switch, so play and pause requests are
                // accepted again.
                StationFetchingStarted = false;
                HashMap<String, String> metadata = icyMetadata.getMetadata();
                // A new track object for each metadata block; updateSessionMetadataLive at the end
                // fills its fields.
                OnDemandSongLinear = new OnDemandSong();
                String streamTitle = metadata.get("StreamTitle");
                if (!TextUtils.isEmpty(streamTitle)) {
                    // StreamTitle is split on the metadata_split resource. Index 0 is the artist,
                    // 1 the title, 2 the album, and 4, when present, the artwork URL. Missing parts
                    // up to index 3 are blank.
                    list = streamTitle.split(getString(R.string.metadata_split));
                    // Example: a title that splits into two parts is copied to length 4 with
                    // indexes 2 and 3 empty. Since there is no index 4, the art falls back to the
                    // station image.
                    int parts = list.length;
                    list = Arrays.copyOf(list, Math.max(parts, 4));
                    Arrays.fill(list, parts, list.length, "");
                    if (list.length > 4) {
                        artUrlParsed = list[4];
                    } else {
                        artUrlParsed = mCurrentStation.getStation16x9Image();
                    }
                    // The parsed art is kept only when it is non-empty and ends with one of the
                    // jpg, png or jpeg resource suffixes; otherwise the station image is used.
                    if (artUrlParsed == null || !(artUrlParsed.length() > 0) || !(artUrlParsed.endsWith(getString(R.string.jpg)) || artUrlParsed.endsWith(getString(R.string.png)) || artUrlParsed.endsWith(getString(R.string.jpeg)))) {
                        artUrlParsed = mCurrentStation.getStation16x9Image();
                    }
                    // GIF artwork falls back to the station image
                    if (artUrlParsed.endsWith(".gif") || artUrlParsed.endsWith(".GIF")) {
                        artUrlParsed = mCurrentStation.getStation16x9Image();
                    }if ((!(artUrlParsed.endsWith(getString(R.string.jpg)) || artUrlParsed.endsWith(getString(R.string.png)) || artUrlParsed.endsWith(getString(R.string.jpeg))))){
                        artUrlParsed = mCurrentStation.getStation16x9Image();
                    }

                    Log.d("size-", list.length + "-&*-" + list[0] + "-&*-" + list[1] + "-&*-" + list[2] + "-&*-" + list[3] + "-&*-" + artUrlParsed);
                    OnDemandSongLinear.setAlbum(list[2]);
                    OnDemandSongLinear.setArt(artUrlParsed);
                    OnDemandSongLinear.setArtist(list[0]);
                    OnDemandSongLinear.setTitle(list[1]);
                    OnDemandSongLinear.setBcid("");
                    OnDemandSongLinear.setComposer("");
                    OnDemandSongLinear.setLabel("");
                    MArtist = list[0];
                    MSong = list[1];
                    // An empty artist or title falls back to the default app text, both in the
                    // track and in MArtist and MSong.
                    if (TextUtils.isEmpty(MArtist)) {
                        MArtist = "CBN";
                        OnDemandSongLinear.setArtist("CBN");
                    }
                    if (TextUtils.isEmpty(MSong)) {
                        MSong = "CBN";
                        OnDemandSongLinear.setTitle("CBN");
                    }
                    // An ad break is detected when the artist equals the artist_ad_break resource.
                    // The track then shows the app name, and the station stores the announced
                    // title as its targeting, shows its own name as the song and clears label,
                    // composer and bcid.
                    if (OnDemandSongLinear.getArtist().equals(getString(R.string.artist_ad_break))) {
                        OnDemandSongLinear.setArtist(getString(R.string.app_name));
                        mCurrentStation.setsTargeting(MSong);
                        mCurrentStation.setsCurrentSong(mCurrentStation.getStationName());
                        mCurrentStation.setPlayingAd(true);
                        mCurrentStation.setPlayingNews(false);
                        mCurrentStation.setsCurrentLabel("");
                        mCurrentStation.setsCurrentComposer("");
                        mCurrentStation.setsCurrentBcId("");
                        MArtist = getString(R.string.app_name);
                        MSong = mCurrentStation.getStationName();
                    } else if (OnDemandSongLinear.getTitle().contains(getString(R.string.artist_news_update))) {
                        OnDemandSongLinear.setArtist(getString(R.string.news_update));
                        OnDemandSongLinear.setArt(mCurrentStation.getStation16x9Image());
                        OnDemandSongLinear.setTitle(mCurrentStation.getStationName());
                        mCurrentStation.setPlayingNews(true);
                        mCurrentStation.setPlayingAd(false);
                        MArtist = getString(R.string.news_update);
                        MSong = mCurrentStation.getStationName();
                    } else {

                        mCurrentStation.setPlayingAd(false);
                        Gson gson = new Gson();
                    }

                    // The station gets the final artist and title after the ad and news
                    // substitutions.
                    mCurrentStation.setsCurrentArtist(MArtist);
                    mCurrentStation.setsCurrentSong(MSong);
                    Log.d("station&updation", "servive--" + mCurrentStation.getsCurrentArtist());
                } else {
                    Log.d("its working", "working");

                }

                Log.d("ICEMetaData", icyMetadata.toString());
                // Runs even when StreamTitle is empty. list and artUrlParsed are fields, so the
                // previous parse is reused then, while the track is the new blank object.
                updateSessionMetadataLive(MArtist, MSong, list[2], artUrlParsed, "", "", "");

            }
        }).setIcyHeadersListener(new IcyHttpDataSourceNew.IcyHeadersListener() {
            @Override
            public void onIcyHeaders(IcyHttpDataSourceNew.IcyHeaders icyHeaders) {
                Log.d("ICEHeader", icyHeaders.toString());

            }
        }).build();
        CBNFireBaseAnalytics.radioPlayerTrackingAnalytics(this,
                OnDemandSongLinear.getTitle(),
                OnDemandSongLinear.getArtist(),
                OnDemandSongLinear.getAlbum(),
                0L,
                mCurrentStation.getStationName(),
                EventValues.Streaming,
                1,
                EventNames.Streaming_song_start,
                OnDemandSongLinear.getBcid(),
                OnDemandSongLinear.getComposer(),
                OnDemandSongLinear.getLabel());

        // The ICY factory serves as the network base of the default factory, so http URLs go
        // through the metadata listener.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, null, dataSourceFactoryNew);
        // Marks the next play event as the first one for this source.
        skipAheadPlaycallready = true;

        ProgressiveMediaSource mediaSourceland;
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(mCurrentStation.getStationPrimaryStream()));
        mediaSourceland = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        // Replaces whatever the player held before; the listener stays attached and sees the
        // states of the new source.
        player.prepare(mediaSourceland);
        mediaSession.setActive(true);
        // Starts only if asked and audio focus is granted. Otherwise the stream stays prepared and
        // paused with state Player.STATE_READY.
        if (DoWeneedToplay) {

            if (mAudioFocusHelper.requestAudioFocus(mAudioFocusRequest)) {
                player.setPlayWhenReady(true);
            }
            player.setRepeatMode(Player.REPEAT_MODE_OFF);

        } else {
            Log.d("not", "not");
            player.setPlayWhenReady(false);
            mCurrentStation.setPlaybackState(Player.STATE_READY);
            playbackStateBackUp = Player.STATE_READY;

        }
        // Replaces the session callback, so the skip handler set by PlayOnDemandSong no longer
        // applies. Pause also unregisters the headphone receiver, inside a try because it may not
        // be registered.
        mediaSession.setCallback(new MediaSessionCompat.Callback() {

            @Override
            public void onPlay() {
                super.onPlay();
                justplayMedia();
            }

            @Override
            public void onPause() {
                super.onPause();
                justpauseMedia();
                try {
                    if (mHeadphoneUnplugReceiver != null) {
                        unregisterReceiver(mHeadphoneUnplugReceiver);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }


        });
        updateSessionMetadataLive(OnDemandSongLinear.getArtist(), OnDemandSongLinear.getTitle(), OnDemandSongLinear.getAlbum(), OnDemandSongLinear.getArt(), OnDemandSongLinear.getBcid(), OnDemandSongLinear.getComposer(),
                OnDemandSongLinear.getLabel());
        updateLinearNotificaiton();

    }

    /**
     * Sets the play state and session callbacks the same way InitiliseLiveMediasource does, but
     * prepares no source. It only builds IMA settings and a callback object.
     */
    private void InitiliseLiveMediasourceTest() {

        String ad_tag_url = getString(R.string.ad_tag_url_pre);
        long currentTimeMS = System.currentTimeMillis();
        ImaSdkSettings settings = ImaSdkFactory.getInstance().createImaSdkSettings();
        settings.setAutoPlayAdBreaks(true);


        PlayerCallback playerCallback = new PlayerCallback() {
            @Override
            public void playerStarted() {

            }

            @Override
            public void playerPCMFeedBuffer(boolean isPlaying, int bufSizeMs, int bufCapacityMs) {
            }

            @Override
            public void playerStopped(int perf) {

            }

            @Override
            public void playerException(Throwable t) {

            }

            @Override
            public void playerMetadata(String key, String value) {

            }

            @Override
            public void playerAudioTrackCreated(AudioTrack atrack) {

            }
        };

        OkHttpClient okHttpClient = new OkHttpClient();
        mediaSession.setActive(true);
        if (DoWeneedToplay) {

            if (mAudioFocusHelper.requestAudioFocus(mAudioFocusRequest)) {
                player.setPlayWhenReady(true);

            }
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
        } else {
            Log.d("not", "not");
            player.setPlayWhenReady(false);
            mCurrentStation.setPlaybackState(Player.STATE_READY);
            playbackStateBackUp = Player.STATE_READY;

        }
        mediaSession.setCallback(new MediaSessionCompat.Callback() {

            @Override
            public void onPlay() {
                super.onPlay();
                justplayMedia();
            }

            @Override
            public void onPause() {
                super.onPause();
                justpauseMedia();
                try {
                    if (mHeadphoneUnplugReceiver != null) {
                        unregisterReceiver(mHeadphoneUnplugReceiver);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }


        });
        updateSessionMetadataLive(OnDemandSongLinear.getArtist(), OnDemandSongLinear.getTitle(), OnDemandSongLinear.getAlbum(), OnDemandSongLinear.getArt(), OnDemandSongLinear.getBcid(), OnDemandSongLinear.getComposer(),
                OnDemandSongLinear.getLabel());
        updateLinearNotificaiton();

    }

    /* Called in SKIP Also */

    void SkipToNext() {
        // Moves the index on and plays that song. At the end of the list it sets the index to 0,
        // fetches again and shows state 1. playlistFetched then sets the index to -1 and calls
        // back here, so play restarts at entry 0. Example with 5 songs: index 4 fails 5 < 5 and
        // fetches again. Does nothing with no playlist.
        if (onDemandSongs != null) {
            if (OndemandSongPosition + 1 < onDemandSongs.length) {
                if (OndemandSongPosition > 0) {
                    Log.d("-end error-", "-end error-1681");

                }
                OndemandSongPosition++;
                PlayOnDemandSong();
                if (mCurrentStation != null) {
                    Map<String, String> eventParams = new HashMap<String, String>();
                    eventParams.put("cbn.interactionEvent", "CBN Christmas App - Skip Song -" + mCurrentStation.getsCurrentSong());
                }


            } else {
                OndemandSongPosition = 0;
                onDemandController.fetchPlaylist(onDemandUrl, true, false);

                mCurrentStation.setPlaybackState(1);
                if (iAudioPlayerService != null) {
                    iAudioPlayerService.OnAudioServiceStationUpdated(mCurrentStation, mCurrentBitmap);
                }
            }
        }

    }

    /**
     * Pushes the saved state into the track, updates the notification with list[0] as its extra
     * text and sends the station to a bound listener again. Glide callbacks all over the class
     * call it once art arrives.
     */
    void updateLinearNotificaiton() {
        OnDemandSongLinear.setPlayBackState(playbackStateBackUp);
        PlayerNotificaiton.update(AudioPlayerService.this, OnDemandSongLinear, mediaSession, mCurrentBitmap, list[0]);
        Log.d("Audioplayer", "Audioplayer- playerNotificaiotn SHows 1853");
        if (iAudioPlayerService != null) {
            if (mCurrentStation != null) {
                iAudioPlayerService.OnAudioServiceStationUpdated(mCurrentStation, mCurrentBitmap);
            } else {
                Log.d("Audioplayer", "Audioplayer- playerNotificaiotn SHows 1853");
            }

        }
    }

    /**
     * Plays onDemandSongs[OndemandSongPosition]. It makes that entry the current track, records it
     * in recent songs, updates the station and notification and loads its art. It then prepares
     * its HLS source and restarts engagement tracking. The session callback set here is the only
     * one that allows skipping to the next song.
     */
    private void PlayOnDemandSong() {
        OnDemandSong songplay = onDemandSongs[OndemandSongPosition];


        OnDemandSongLinear = songplay;
        addToPlayList();

        updateStation();
        updateLinearNotificaiton();

        MArtist = songplay.getArtist();
        MSong = songplay.getTitle();


        // Loaded with submit, so the listener only stores the bitmap, and only while the mode is
        // still skip-ahead. The notification shows it on its next refresh.
        Glide.with(this).asBitmap().load(songplay.getArt()).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                if (mCurrentStation != null && isLoggedIn && !mCurrentStation.getStationId().equalsIgnoreCase("news")) {
                    mCurrentBitmap = resource;
                }
                return false;
            }
        }).submit();

        // A separate factory with its own user agent and bandwidth meter, used for playlist songs.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, "AudioDemo"), new DefaultBandwidthMeter());
        String ad_tag_url_postRoll = getString(R.string.ad_tag_url_google);
        String ad_tag_url = getString(R.string.ad_tag_url_pre);
        HlsMediaSource videoSource = null;
        skipAheadPlaycallready = true;
        // Indexes that are multiples of 5, other than 0, take the else branch: 0 to 4 use the
        // first branch, 5 the second, 6 to 9 the first and 10 the second. Both branches prepare
        // the same HLS source and start it the same way. The else branch also builds IMA settings
        // that auto-play ad breaks.
        if (OndemandSongPosition == 0 || (OndemandSongPosition % 5 != 0)) {

            videoSource =
                    new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(onDemandSongs[OndemandSongPosition].getSrc()));
            player.prepare(videoSource);
            mediaSession.setActive(true);
            if (DoWeneedToplay) {
                // If focus is refused, the song stays prepared and paused until play is asked for
                // again.
                if (mAudioFocusHelper.requestAudioFocus(mAudioFocusRequest)) {
                    player.setPlayWhenReady(true);
                    player.setRepeatMode(Player.REPEAT_MODE_OFF);
                }
            } else {
                player.setPlayWhenReady(false);
            }

        } else {
            Log.d("-analytics-", "-analytics- Streaming started called-" + playerStatusForGA);
            String ad_tag_url_midRoll = getString(R.string.ad_tag_url_mid);
            long currentTimeMS = System.currentTimeMillis();
            videoSource =
                    new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(onDemandSongs[OndemandSongPosition].getSrc()));
            ImaSdkSettings settings = ImaSdkFactory.getInstance().createImaSdkSettings();
            settings.setAutoPlayAdBreaks(true);
            player.prepare(videoSource);
            mediaSession.setActive(true);
            if (DoWeneedToplay) {
                if (mAudioFocusHelper.requestAudioFocus(mAudioFocusRequest)) {
                    player.setPlayWhenReady(true);
                    player.setRepeatMode(Player.REPEAT_MODE_OFF);
                }
            } else {
                player.setPlayWhenReady(false);
            }
        }
        // Engagement tracking for the new song starts from tick 0.
        callbrightcoveThread(true);

        // The entry is the same object as OnDemandSongLinear, so this also sets the track's state.
        onDemandSongs[OndemandSongPosition].setPlayBackState(playbackStateBackUp);
        updateLinearNotificaiton();


        mediaSession.setCallback(new MediaSessionCompat.Callback() {

            @Override
            public void onPlay() {
                super.onPlay();
                justplayMedia();
            }

            @Override
            public void onPause() {
                super.onPause();
                justpauseMedia();
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                // Uses the same guards as the SKIP command: no skip on Jingle or News items or
                // during an ad, and at most one skip per latch.
                if (onDemandSongs != null) {
                    if ((onDemandSongs[OndemandSongPosition].getAlbum().equalsIgnoreCase("Jingle") || onDemandSongs[OndemandSongPosition].getAlbum().equalsIgnoreCase("News") || getPlayer().isPlayingAd())) {
                        Log.d("not updating", "notgdhscv");
                    } else {
                        if (isNextEnable) {
                            SkipToNext();
                            isNextEnable = false;
                        }
                    }
                }
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                Log.d("next getting", "testing");
            }

            @Override
            public void onStop() {
                super.onStop();


            }


        });
        updateStation();
        updateLinearNotificaiton();
    }

    /**
     * Describes a permanent focus gain for music. There is no pause when ducked and no delayed
     * gain, so requestAudioFocus either grants focus at once or refuses. The focus listener comes
     * from mAudioFocusHelper for this service.
     */
    private AudioFocusRequestCompat createFocusRequest() {
        // Create the Audio Attributes

        AudioAttributesCompat attrs = new AudioAttributesCompat.Builder()
                .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                .build();

        return new AudioFocusRequestCompat.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setOnAudioFocusChangeListener(mAudioFocusHelper.getListenerForPlayer(this))
                .setAudioAttributes(attrs)
                .setFocusGain(AudioManager.AUDIOFOCUS_GAIN)
                .setWillPauseWhenDucked(false)
                .setAcceptsDelayedFocusGain(false)
                .build();
    }

    /**
     * Sends a play event when playerStatusForGA is 2. In skip-ahead mode the first play after a
     * new source carries flag 1, and later resumes carry 0; live play always carries 1. Every
     * event includes TotalRunningTime, which a pause status (4) resets to 0 afterwards.
     * mCurrentStation must be set.
     */
    public void GoogleAnalytics() {
        if (isLoggedIn && !mCurrentStation.getStationId().equalsIgnoreCase("news")) {
            if (playerStatusForGA == 2) {
                if (skipAheadPlaycallready) {
                    String eventName = EventNames.Skipahead_song_play;
                    CBNFireBaseAnalytics.radioPlayerTrackingAnalytics(this, mCurrentStation.getsCurrentSong(),
                            mCurrentStation.getsCurrentArtist(), mCurrentStation.getsCurrentAlbum(), TotalRunningTime,
                            mCurrentStation.getStationName(), EventValues.SkipAhead, 1, eventName,
                            mCurrentStation.getsCurrentBcId(), mCurrentStation.getsCurrentComposer(),
                            mCurrentStation.getsCurrentLabel());
                    skipAheadPlaycallready = false;
                } else {
                    String eventName = EventNames.Skipahead_song_play;
                    CBNFireBaseAnalytics.radioPlayerTrackingAnalytics(this, mCurrentStation.getsCurrentSong(),
                            mCurrentStation.getsCurrentArtist(), mCurrentStation.getsCurrentAlbum(), TotalRunningTime,
                            mCurrentStation.getStationName(), EventValues.SkipAhead, 0, eventName,
                            mCurrentStation.getsCurrentBcId(), mCurrentStation.getsCurrentComposer(),
                            mCurrentStation.getsCurrentLabel());
                }
            } else if (playerStatusForGA == 4) {
                String eventName = EventNames.Skipahead_song_pause;
            } else if (playerStatusForGA == 6) {
                String eventName = EventNames.Skipahead_song_ended;
                Log.d("-end error-", "-end error-ENDED");
            }
            Log.d("-analytics-", "-analytics- skip ahead events called-" + playerStatusForGA);
        } else {
            if (playerStatusForGA == 2) {
                String eventName = EventNames.Streaming_song_play;
                CBNFireBaseAnalytics.radioPlayerTrackingAnalytics(this, mCurrentStation.getsCurrentSong(),
                        mCurrentStation.getsCurrentArtist(), mCurrentStation.getsCurrentAlbum(), TotalRunningTime,
                        mCurrentStation.getStationName(), EventValues.SkipAhead, 1, eventName,
                        mCurrentStation.getsCurrentBcId(), mCurrentStation.getsCurrentComposer(),
                        mCurrentStation.getsCurrentLabel());
            } else if (playerStatusForGA == 4) {
                String eventName = EventNames.Streaming_song_pause;
            } else if (playerStatusForGA == 6) {
                String eventName = EventNames.Streaming_song_ended;
            }
            Log.d("-analytics-", "-analytics- Streaming events called-" + playerStatusForGA);
        }
        if (playerStatusForGA == 4) {
            TotalRunningTime = 0L;
        }
    }

    /**
     * Logs the progress counter for the mode and resets both progress counters, so the next report
     * from mainTask comes 300 unpaused ticks later.
     */
    void sent5MinAnalytics() {
        if (isLoggedIn) {
            if (mCurrentStation != null) {
                Log.d("-analytics-", "-analytics- skip ahead progress  events called-" + lastruntimeafterlastevent);
            }
        } else if (mCurrentStation != null) {
            Log.d("-analytics-", "-analytics- streaming progress  events called-" + lastruntimeafterlastevent);
        }
        countertime = 0L;
        lastruntimeafterlastevent = 0L;
    }


    /**
     * Puts the current song at the front of the recent songs, unless its album is Jingle. The
     * newest five are then stored in preferences as JSON Song objects. Example: with 7 songs
     * recorded, size stays 5; with 3, all 3 are saved. Entries past five stay only in memory until
     * the next station clears the list.
     */
    private void addToPlayList() {
        if (!onDemandSongs[OndemandSongPosition].getAlbum().equalsIgnoreCase("Jingle")) {
            recentlyPlayed.add(0, onDemandSongs[OndemandSongPosition]);
            Gson gson = new Gson();
            int size = 5;
            if (recentlyPlayed.size() <= 5) {
                size = recentlyPlayed.size();
            }
            final ArrayList<Song> backSongList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                Song s = new Song();
                s.setAlbum(recentlyPlayed.get(i).getAlbum());
                s.setArtist(recentlyPlayed.get(i).getArtist());
                s.setImage(recentlyPlayed.get(i).getArt());
                s.setPurchase("");
                s.setTitle(recentlyPlayed.get(i).getTitle());
                backSongList.add(s);
            }
            String songListString = gson.toJson(backSongList);
            Log.d("recently_played", songListString);
            PreferenceManager.getInstance(AudioPlayerService.this).setRecentlyPlayed(songListString);
        }
    }

    @Override
    public void setVolume(float vol) {


    }

    /**
     * Called by OnDemandController with a new playlist; it ends the station switch. It is ignored
     * when the station's name is news. Setting the index to -1 lets SkipToNext move to 0 and play
     * the first song. Recent songs are cleared only when the flag asks for it.
     */
    @Override
    public void playlistFetched(OnDemandSong[] fetchedSongs, boolean shouldLoadAd, boolean shouldResetRecentlyPlayed) {

        StationFetchingStarted = false;
        if (!mCurrentStation.getStationName().equalsIgnoreCase("news")) {
            if (shouldResetRecentlyPlayed) {
                recentlyPlayed.clear();
            }

            OndemandSongPosition = -1;
            onDemandSongs = fetchedSongs;

            SkipToNext();


        }
    }

    /**
     * A failed fetch ends the switch, marks the station Player.STATE_READY and sets playerError,
     * so the next PLAY reloads. A bound listener is told there is no network.
     */
    @Override
    public void errorFetchingPlaylist() {
        StationFetchingStarted = false;
        playbackStateBackUp = Player.STATE_READY;
        playerError = true;
        if (mCurrentStation != null) {
            mCurrentStation.setPlaybackState(Player.STATE_READY);
            if (iAudioPlayerService != null) {
                iAudioPlayerService.OnAudioServiceNoNetwork(mCurrentStation, mCurrentBitmap);
            }
        }


    }

    /**
     * Returns the current art, or null when none has loaded.
     */
    public Bitmap getCurrentImage() {
        if (mCurrentBitmap != null) {
            return mCurrentBitmap;
        } else {
            return null;
        }
    }

    /**
     * Returns the current station, or null before a start or after teardown.
     */
    public Station getCurrentStation() {
        if (mCurrentStation != null) {
            return mCurrentStation;
        } else {
            return null;
        }
    }

    /**
     * Reports playWhenReady, so it is also true while buffering. A player must exist.
     */
    @Override
    public boolean isPlaying() {
        return player.getPlayWhenReady();
    }

    /**
     * Resumes in the mode the login state and station pick; mCurrentStation must be set.
     */
    @Override
    public void play() {
        if (isLoggedIn && !mCurrentStation.getStationId().equalsIgnoreCase("news")) {
            justplayMedia();
        } else {
            justplayMediaLive();

        }
    }

    @Override
    public void pause() {
        justpauseMedia();
    }

    /**
     * Stop only pauses; the source stays prepared and the service keeps running.
     */
    @Override
    public void stop() {
        justpauseMedia();
    }

    /**
     * Sends the current station and art to the bound listener again.
     */
    public void UpdateUi() {
        if (iAudioPlayerService != null) {
            iAudioPlayerService.OnAudioServiceStationUpdated(mCurrentStation, mCurrentBitmap);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setListener(IAudioPlayerService listener) {
        iPlayer = listener;
    }

    /**
     * Sets the listener that gets every station, network, alarm and teardown update; passing null
     * detaches it.
     */
    public void setCallbacks(IAudioPlayerService callbacks) {
        iAudioPlayerService = callbacks;
        if (callbacks != null) {
            Log.d(MEDIA_SESSION_TAG, "stationListnerUpdated");
        }
    }


    /**
     * Timer for engagement reports. It is replaced each time tracking starts.
     */
    Timer engagementTimer;
    /**
     * Seconds of playing since tracking last restarted. It is static and is reset only when a
     * restart asks for it.
     */
    static long ti = 0;
    /**
     * Content position at the last engagement report, or -1 after a restart.
     */
    static long lastpostion = -1;

    /**
     * Starts a timer that, after two seconds and then every second, reports progress of playing
     * for the current bcid. LastSongDuration comes from the track's dur text, or from the player
     * when that is empty; non-numeric dur text throws NumberFormatException. StartfromPoint
     * cancels the previous timer and restarts ti at 0.
     */
    public void EngagementTarckingHandlerTimer(String Table_ID, long LastEventPositionafterSeek, boolean StartfromPoint) {
        lastpostion = -1;
        if (TextUtils.isEmpty(OnDemandSongLinear.getDur())) {
            LastSongDuration = getPlayer().getDuration();
        } else {
            LastSongDuration = Integer.parseInt(OnDemandSongLinear.getDur());
        }
        IsThreadRunning = true;
        if (StartfromPoint) {
            if (engagementTimer != null) {
                engagementTimer.cancel();
            }
            ti = 0;
        }
        engagementTimer = new Timer();
        engagementTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                if (mCurrentStation != null) {
                    if (player != null) {
                        if (PreferenceManager.getInstance(AudioPlayerService.this).getLoggedInResponse() != null) {
                            if (!mCurrentStation.getStationId().equalsIgnoreCase("news")) {
                                // Ticks count only while the shared state is 2, so pausing freezes
                                // ti until playing resumes.
                                if (playbackStateBackUp == 2) {
                                    if (player != null) {
                                        // play_request goes out on tick 0 and video_view on tick
                                        // 10.
                                        if (ti == 0) {
                                            new BrightCovAPIService(AudioPlayerService.this, "play_request", OnDemandSongLinear.getBcid()).CallBrightCovAPIService();
                                        }
                                        if (ti == 10) {
                                            new BrightCovAPIService(AudioPlayerService.this, "video_view", OnDemandSongLinear.getBcid()).CallBrightCovAPIService();
                                        }
                                        // From tick 10 on, every tenth tick with a changed
                                        // position reports the window just played. At ti 20 the
                                        // interval is 10..19 and LastRagePosition becomes 19; the
                                        // end-of-song report starts from that value.
                                        if (ti % 10 == 0 && lastpostion != getPlayer().getContentPosition() && ti > 1) {
                                            lastpostion = getPlayer().getContentPosition();
                                            String Finterval = "0..9";
                                            if (lastpostion / 1000 != -1) {
                                                Finterval = (ti - 10) + ".." + (ti - 1);
                                            }
                                            LastRagePosition = (ti - 1);
                                            Log.d("brightcoveApicalling", "firing APi----" + getPlayer().getContentPosition() + "---" + OnDemandSongLinear.getBcid());
                                            new BrightCovAPIService(AudioPlayerService.this, "video_engagement", OnDemandSongLinear.getBcid(), "" + System.currentTimeMillis(), String.valueOf(ti), "" + OnDemandSongLinear.getDur(), Finterval, "" + 10).CallBrightCovAPIService();
                                        }
                                    }

                                    ti += 1;
                                    Log.d("brightcoveApicalling", "in side ti----" + ti);
                                } else {
                                    ti = ti;
                                }

                            }
                        }
                    }
                }
            }
        }, 2000, 1000);
    }

    /**
     * Loads the station's current image with spaces removed. An image under 200 pixels in height
     * or width is replaced by the station 16x9 image, and a failed load uses the placeholder
     * drawable. Successful loads refresh the notification.
     */
    private void onPlayLiveImageUpdate() {
        Glide.with(this).asBitmap().load(mCurrentStation.getsCurrentPlayingImage().replaceAll(" ", "")).placeholder(R.drawable.ic_song_place_holder_radio).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (resource.getHeight() < 200 || resource.getWidth() < 200) {

                    mCurrentStation.setsCurrentPlayingImage(mCurrentStation.getStation16x9Image());
                    Glide.with(AudioPlayerService.this).asBitmap().load(mCurrentStation.getsCurrentPlayingImage()).placeholder(R.drawable.ic_song_place_holder_radio).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            mCurrentBitmap = resource;
                            updateLinearNotificaiton();
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            mCurrentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_song_place_holder_radio);

                        }
                    });
                } else {
                    mCurrentBitmap = resource;
                    updateLinearNotificaiton();
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                mCurrentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_song_place_holder_radio);
                updateLinearNotificaiton();
            }
        });
    }

    /**
     * Same size check and fallbacks as onPlayLiveImageUpdate, but for the given URL.
     */
    private void onPlayDemandImageUpdate(String imgUrl) {
        Glide.with(this).asBitmap().load(imgUrl).placeholder(R.drawable.ic_song_place_holder_radio).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (resource.getHeight() < 200 || resource.getWidth() < 200) {

                    mCurrentStation.setsCurrentPlayingImage(mCurrentStation.getStation16x9Image());
                    Glide.with(AudioPlayerService.this).asBitmap().load(mCurrentStation.getsCurrentPlayingImage()).placeholder(R.drawable.ic_song_place_holder_radio).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            mCurrentBitmap = resource;
                            updateLinearNotificaiton();
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            mCurrentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_song_place_holder_radio);

                        }
                    });
                } else {
                    mCurrentBitmap = resource;
                    updateLinearNotificaiton();
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                mCurrentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_song_place_holder_radio);
                updateLinearNotificaiton();
            }
        });

    }

    /**
     * Binder for clients in the same process; getService returns this running instance.
     */
    public class LocalServices extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    /**
     * Tears everything down. It unregisters the local receiver, cancels the tick task, clears
     * static state, releases the ads loader, session and connector, tells the listener, gives up
     * audio focus, releases the player and cancels notifications. Commands and broadcasts also
     * call it directly before stopSelf.
     */
    @Override
    public void onDestroy() {
        Log.d("Audioplayer", "Audioplayer- service destroy");
        Log.d("Audioplayer", "Audioplayer- service destroy");
        LocalBroadcastManager.getInstance(AudioPlayerService.this).unregisterReceiver(m_receiver);
        stopForeground(true);
        // Stops only this instance's tick task; the static timer itself keeps running.
        mainTimerTask.cancel();
        AppController.getInstance().audioServiceRunning = false;
        // -1 matches none of the state codes that PAUSE or the engagement timer act on.
        playbackStateBackUp = -1;
        if (adsLoader != null) {
            adsLoader.release();
            VideoAdShowing = false;
        }
        // Reset so that the next start shows a new notification instead of updating one.
        NotificationDeleteReceiver.notificaitonShown = false;
        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.release();
            mediaSession = null;
        }
        if (mediaSessionConnector != null) {
            mediaSessionConnector.setPlayer(null);
            mediaSessionConnector = null;
        }


        if (iAudioPlayerService != null) {
            iAudioPlayerService.OnAudioServiceAGetKilled();

        }
        if (mAudioFocusHelper != null && mAudioFocusRequest != null) {
            mAudioFocusHelper.abandonAudioFocus(mAudioFocusRequest);
        }
        if (player != null) {
            player.setPlayWhenReady(false);
            player.removeListener(playerEventListener);
            player.stop();
            player.release();
            player = null;
        }
        player = null;
        Log.d("bottum sheet", "state not working properly notification player service-496");

        PlayerNotificaiton.cancelNotification(AudioPlayerService.this);
        PlayerNotificaiton.cancelAlarmErrorNotification(this);
        mCurrentBitmap = null;
        mCurrentStation = null;

        super.onDestroy();
    }

    /**
     * Runs when the app's task is removed. It repeats the onDestroy teardown except for the tick
     * task, also unregisters the headphone receiver, and stops the service.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LocalBroadcastManager.getInstance(AudioPlayerService.this).unregisterReceiver(m_receiver);
        stopForeground(true);
        AppController.getInstance().audioServiceRunning = false;
        playbackStateBackUp = -1;
        if (adsLoader != null) {
            adsLoader.release();
            VideoAdShowing = false;
        }
        NotificationDeleteReceiver.notificaitonShown = false;
        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.release();
            mediaSession = null;
        }
        if (mediaSessionConnector != null) {
            mediaSessionConnector.setPlayer(null);
            mediaSessionConnector = null;
        }


        if (iAudioPlayerService != null) {
            iAudioPlayerService.OnAudioServiceAGetKilled();

        }

        // Kept in a try because unregisterReceiver throws when the receiver is not registered, for
        // example after a session pause already removed it.
        try {
            if (mHeadphoneUnplugReceiver != null) {
                unregisterReceiver(mHeadphoneUnplugReceiver);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mAudioFocusHelper != null && mAudioFocusRequest != null) {
            mAudioFocusHelper.abandonAudioFocus(mAudioFocusRequest);
        }
        if (player != null) {
            player.setPlayWhenReady(false);
            player.removeListener(playerEventListener);
            player.stop();
            player.release();
            player = null;
        }
        player = null;
        Log.d("bottum sheet", "state not working properly notification player service-496");

        PlayerNotificaiton.cancelNotification(AudioPlayerService.this);
        PlayerNotificaiton.cancelAlarmErrorNotification(AudioPlayerService.this);
        mCurrentBitmap = null;
        mCurrentStation = null;
        stopSelf();

        super.onTaskRemoved(rootIntent);

    }

    /**
     * Logs the position, raises currentTime by 10 and posts itself again. The paused branch of the
     * listener removes it from the handler.
     */
    final Runnable updateTime = new Runnable() {
        @Override
        public void run() {
            Log.d("time", String.valueOf(player.getCurrentPosition()));
            currentTime += 10;
            notifyTimer(currentTime);
            handler.postDelayed(this, SystemClock.uptimeMillis() + 10000);
        }
    };

    /**
     * Publishes a live track to the media session and copies it into OnDemandSongLinear and the
     * station image. The metadata carries the art already held in mCurrentBitmap. The new art is
     * loaded only to check its size: one under 200 pixels in either dimension is replaced by the
     * station image, which then becomes mCurrentBitmap. A player must exist; without a station it
     * does nothing.
     */
    private void updateSessionMetadataLive(String artist, String title, String album, String bArt, String Bcid, String composer, String label) {

        if (mCurrentStation != null) {
            String artUrl = null;
            if (!TextUtils.isEmpty(bArt)) {
                // Spaces are removed only from the URL used for loading; the track and station
                // keep bArt as it was given.
                artUrl = bArt.replaceAll(" ", "");
            }
            if (composer == null || composer == "" || composer == " ") {
                composer = "";
            }
            if (label == null || label == "" || label == " ") {
                label = "";
            }
            MediaMetadataCompat metadata;
            metadata = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, artist)
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, title)
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, title)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, mCurrentBitmap)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, mCurrentBitmap)
                    .build();
            OnDemandSongLinear.setArtist(artist);
            OnDemandSongLinear.setTitle(title);
            OnDemandSongLinear.setAlbum(album);
            OnDemandSongLinear.setArt(bArt);
            OnDemandSongLinear.setBcid(Bcid);
            OnDemandSongLinear.setComposer(composer);
            OnDemandSongLinear.setLabel(label);
            mCurrentStation.setsCurrentPlayingImage(bArt);

            Log.d("Currentsong_issue-", "update station  827--" + OnDemandSongLinear.getTitle());

            Glide.with(this).asBitmap().load(artUrl).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    if (mCurrentStation != null) {
                        if (resource.getHeight() < 200 || resource.getWidth() < 200) {
                            mCurrentStation.setsCurrentPlayingImage(mCurrentStation.getStation16x9Image());
                            Glide.with(AudioPlayerService.this).asBitmap().load(mCurrentStation.getsCurrentPlayingImage()).placeholder(R.drawable.ic_song_place_holder_radio).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    mCurrentBitmap = resource;
                                    updateLinearNotificaiton();
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    mCurrentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_song_place_holder_radio);
                                    updateLinearNotificaiton();

                                }
                            });
                        }
                    }


                    return false;
                }
            }).submit();

            // The track keeps the saved app state after its fields were replaced above.
            OnDemandSongLinear.setPlayBackState(playbackStateBackUp);

            int state = getPlayer().getPlaybackState();
            int mediaSessionState;
            if (state != 3 && state != 4 && state != 5 && state == 6) {
                getPlayer().isPlayingAd();
            }
            getPlayer().isLoading();

            if (getPlayer().getPlayWhenReady()) {
                mediaSessionState = PlaybackStateCompat.STATE_PLAYING;
            } else {
                mediaSessionState = PlaybackStateCompat.STATE_PAUSED;
            }
            if (mediaSession != null) {
                // The session state is playing or paused from playWhenReady, with
                // OndemandSongPosition as the position and speed 1. Next, previous, play, pause
                // and play/pause are offered to controllers in both modes.
                mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(mediaSessionState, OndemandSongPosition, 1).setActions(PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE).build());
                mediaSession.setMetadata(metadata);
                updateLinearNotificaiton();
                PlayerNotificaiton.update(AudioPlayerService.this, OnDemandSongLinear, mediaSession, mCurrentBitmap, list[0]);
                Log.d("Audioplayer", "Audioplayer- playerNotificaiotn SHows 1964");
            }
        }

    }

    /**
     * Skip-ahead version of the session metadata, built from station fields. Each field falls back
     * to the default text when null or empty, and album carries the artist value. During an ad
     * only blank strings and no art are sent. Both a station and a player must exist.
     */
    private void updateSessionMetadata() {
        MediaMetadataCompat metadata;
        if (!OnDemandSongLinear.isPlayingAd()) {
            metadata = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, (mCurrentStation.getsCurrentArtist() != null && mCurrentStation.getsCurrentArtist().length() > 0 ? mCurrentStation.getsCurrentArtist() : "CBN "))
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, (mCurrentStation.getsCurrentSong() != null && mCurrentStation.getsCurrentSong().length() > 0 ? mCurrentStation.getsCurrentSong() : "CBN "))
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, (mCurrentStation.getsCurrentArtist() != null && mCurrentStation.getsCurrentArtist().length() > 0 ? mCurrentStation.getsCurrentArtist() : "CBN "))
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, (mCurrentStation.getsCurrentArtist() != null && mCurrentStation.getsCurrentArtist().length() > 0 ? mCurrentStation.getsCurrentArtist() : "CBN "))
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, (mCurrentStation.getsCurrentSong() != null && mCurrentStation.getsCurrentSong().length() > 0 ? mCurrentStation.getsCurrentSong() : "CBN "))
                    .putString(MediaMetadataCompat.METADATA_KEY_COMPOSER, ("METADATA_KEY_COMPOSER"))
                    .putString(MediaMetadataCompat.METADATA_KEY_WRITER, ("METADATA_KEY_WRITER"))
                    .putString(MediaMetadataCompat.METADATA_KEY_GENRE, ("METADATA_KEY_GENRE"))
                    .putString(MediaMetadataCompat.METADATA_KEY_AUTHOR, ("METADATA_KEY_AUTHOR"))
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, (mCurrentStation.getsCurrentArtist() != null && mCurrentStation.getsCurrentArtist().length() > 0 ? mCurrentStation.getsCurrentArtist() : "CBN"))
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, (mCurrentStation.getsCurrentArtist() != null && mCurrentStation.getsCurrentArtist().length() > 0 ? mCurrentStation.getsCurrentArtist() : "CBN "))
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, mCurrentBitmap)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, mCurrentBitmap)
                    .build();
        } else {
            metadata = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, " ")
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, " ")
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, " ")
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, " ")
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, " ")
                    .build();
        }


        int state = getPlayer().getPlaybackState();


        int mediaSessionState;
        if (state != 3 && state != 4 && state != 5 && state == 6) {
            getPlayer().isPlayingAd();
        }
        getPlayer().isLoading();

        // As in the live version, the session state comes from playWhenReady alone, so buffering
        // shows as playing.
        if (getPlayer().getPlayWhenReady()) {
            mediaSessionState = PlaybackStateCompat.STATE_PLAYING;
        } else {
            mediaSessionState = PlaybackStateCompat.STATE_PAUSED;
        }
        if (mediaSession != null) {
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(mediaSessionState, OndemandSongPosition, 1).setActions(PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE).build());
            mediaSession.setMetadata(metadata);

        }


    }
}
