/*
 * Runs on-demand playlist playback as an Android service, for both user playback and alarms. Start
 * intents and bound clients pick a station and a playlist URL. OnDemandController fetches the
 * songs and calls back into playlistFetched or errorFetchingPlaylist. playMedia then prepares one
 * HLS stream at a time on a shared SimpleExoPlayer. Player state changes come back through
 * playerStateChanged, which advances the playlist and sends engagement reports through
 * BrightCovAPIService. The station, current song, bitmap, playlist and index are shared fields,
 * and every path copies them into the media session, the notification and the bound
 * ServiceListener.
 */
package com.melmetor.cbnradio.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.AudioAttributesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.AudioFocusHelper;
import com.melmetor.cbnradio.helpers.AudioFocusRequestCompat;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.NotificationHelper;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.interfaces.IPlayBack;
import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.models.OnDemandSong;
import com.melmetor.cbnradio.models.Song;
import com.melmetor.cbnradio.models.Station;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the target of OnDemandController's playlist callbacks and of the player state listener
 * built in onCreate, and passes itself to the audio focus helper as the player whose focus changes
 * it handles.
 */
public class OnDemandPlayer extends Service implements CBNKeys, IOnDemandPlayer, IPlayerStateListener, IPlayBack {

    private static final String MEDIA_SESSION_TAG = "OnDemandPlayer";
    /**
     * Seconds counter for EngagementTarcking, reset to 0 at the start of doInBackground and
     * advanced by 5 after each sleep.
     */
    public static long timer;
    public static boolean ThreadStatus;
    /**
     * Set true in EngagementTarcking.onPreExecute and false in onPostExecute; the playing-state
     * branch of playerStateChanged starts no per-second tracking while it is true.
     */
    public static boolean threadStarted;
    public int playbackstate = 0;

    /**
     * Holds the last index passed to playMedia; EngagementTarcking.onPreExecute copies it into its
     * trackedPos.
     */
    public long timerVariable = 0;
    /**
     * Rebuilt by prepareMediasourceList with one source per song, in playlist order.
     */
    ArrayList<MediaSource> mediaSourcesList = new ArrayList<>();
    /**
     * Created anew by each EngagementTarckingHandler call; the STOP action clears its queue so the
     * per-second runnable stops.
     */
    Handler handler;

    /**
     * LastSongDuration is the current song's getDur value in seconds. LastRagePosition is the end
     * of the last 10-second range reported, used for the final partial report when playback ends.
     */
    public long LastSongDuration = 0, LastRagePosition = 0;
    private MediaSessionCompat mediaSession;
    /**
     * Static snapshots set by playMedia (song) and updateStation (station), so they can be read
     * without binding to the service.
     */
    public static OnDemandSong sharedDemandSong;
    public static Station sharedDemandStation;
    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver m_receiver;
    private MediaSessionConnector mediaSessionConnector;
    public SimpleExoPlayer getPlayer() {
        return player;
    }

    private SimpleExoPlayer player;
    /**
     * Used only by buildMediaSource; the media factory carries a bandwidth meter, the manifest
     * factory does not.
     */
    private DefaultDataSourceFactory manifestDataSourceFactory, mediaDataSourceFactory;
    /**
     * Newest first, because addToPlayList inserts at index 0.
     */
    private ArrayList<OnDemandSong> recentlyPlayed;
    private OnDemandController onDemandController;
    private String onDemandUrl; // used in follow up calls when stations go to idle and need re-fetching
    private Station mCurrentStation;
    private OnDemandSong mCurrentSong;
    /**
     * Song art or station image shared by the listener, the session metadata and the notification;
     * Glide callbacks replace it asynchronously.
     */
    private Bitmap mCurrentBitmap;
    /**
     * Null before the first fetch, after STOP and after a fetch error; iCurrentPos indexes into
     * it.
     */
    private OnDemandSong[] onDemandSongs;
    private ServiceListener serviceListener;
    private MediaSource mediaSource;
    /**
     * Replaced at every ad slot; playMedia skips and releases the previous one before building a
     * new one, and the ad callback releases it on end.
     */
    public ImaAdsLoader adsLoader;
    /**
     * Non-null exactly while the noisy-audio receiver is registered; pauseMedia sets it back to
     * null.
     */
    private HeadphoneUnplugReceiver mHeadphoneUnplugReceiver;
    private IBinder mBinder;
    /**
     * Chooses the alarm audio usage in onStartCommand, suppresses ads in playMedia, and picks the
     * shutdown path in errorFetchingPlaylist and in playerStateChanged for state 5.
     */
    private boolean isAlarm = false;
    private AudioFocusHelper mAudioFocusHelper;
    private AudioFocusRequestCompat mAudioFocusRequest;

    @Override
    public void onCreate() {
        super.onCreate();
        recentlyPlayed = new ArrayList<>();
        // Both factories are built once per service instance and reused by buildMediaSource.
        manifestDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));
        mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)), new DefaultBandwidthMeter());
        mediaSession = new MediaSessionCompat(this, MEDIA_SESSION_TAG);
        mediaSessionConnector = new MediaSessionConnector(mediaSession);
        onDemandController = new OnDemandController(getApplicationContext(), this);
        mAudioFocusHelper = new AudioFocusHelper(this);
        // createFocusRequest reads mAudioFocusHelper for its listener, so the helper must be
        // created on the line above first.
        mAudioFocusRequest = createFocusRequest();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        DefaultLoadControl loadControl = new DefaultLoadControl();
        // The listener gets this service as its IPlayerStateListener, whose playerStateChanged
        // method below reacts to each state.
        LinearPlayerStateListener listener = new LinearPlayerStateListener(this);
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        player.addListener(listener);

        // Media-button and system controls arrive here and go to the same play, pause and skip
        // paths as the intent actions.
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                Log.d("OnDemandPlayer", "onPlay");
                // Resumes at the current index without resetting the source, and only while a
                // logged-in response is stored; otherwise the play request is dropped.
                if (PreferenceManager.getInstance(OnDemandPlayer.this).getLoggedInResponse()!=null) {
                    playMedia(false, false, iCurrentPos,false);
                }
            }

            @Override
            public void onPause() {
                pauseMedia();
            }

            @Override
            public void onSkipToQueueItem(long id) {
                super.onSkipToQueueItem(id);
            }

            @Override
            public void onSkipToNext() {
                Log.d("OnDemandPlayer", "onSkipToNext");

                Log.d("MetadataCalling", "skip calling 182-");
                // A forced skip is refused while the current song's album is "Jingle" or "News" or
                // an ad is playing, so those items always play through.
                if (!onDemandSongs[iCurrentPos].getAlbum().equalsIgnoreCase("Jingle") &&
                        !onDemandSongs[iCurrentPos].getAlbum().equalsIgnoreCase("News") && !getPlayer().isPlayingAd())
                    skipToNext(true);
            }

            @Override
            public void onStop() {
                pauseMedia();
            }
        });

        // The two custom actions are the ones this local receiver subscribes to.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("OnDemandsevriceNotificaitonNeeded");
        intentFilter.addAction("not");

        m_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Cancels any pending alarm notification, then, only when the player is READY,
                // pushes the current station to the listener and shows the playback notification.
                if (intent.getAction().equalsIgnoreCase("OnDemandsevriceNotificaitonNeeded")) {
                    if (serviceListener != null) {
                        NotificationHelper.cancelNotificationAlarm(OnDemandPlayer.this);
                        if (getPlayer().getPlaybackState() == Player.STATE_READY) {
                            serviceListener.onOnDemandStationUpdated(mCurrentStation, mCurrentBitmap);

                            NotificationHelper.show(OnDemandPlayer.this, mediaSession, mCurrentSong, mCurrentBitmap, mCurrentStation);

                        }
                    }
                }
                else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_ON) )
                {
                    Log.d("natificationcalling","-192-"+mCurrentStation.getStationName());

                    NotificationHelper.update(OnDemandPlayer.this, mCurrentSong,  mediaSession, mCurrentBitmap, mCurrentStation);}
                else if(intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_OFF))
                {
                    Log.d("natificationcalling","-196-"+mCurrentStation.getStationName());

                    NotificationHelper.update(OnDemandPlayer.this, mCurrentSong,  mediaSession, mCurrentBitmap, mCurrentStation);}
            }
        };
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app process
        // reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(m_receiver, intentFilter);
        Log.d("alarmtesting", "canceled ondemand 216");
        Log.d("alarmtesting", "canceled ondemand 216");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is created for each bind; it hands back this service instance directly.
        mBinder = new LocalBinder();
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {

        // Dispatches on the intent action; every branch falls through to the audio-attributes step
        // at the end.
        Log.d("OnDemandPlayer", "onStartCommand");    // commands sent via intent when playing "on demand" or "alarms"
        if (intent != null) {

            // Video-ad start: needs both STATION and ON_DEMAND_URL extras; it differs from the
            // plain START branch by activating the session here and passing true as the second
            // fetchPlaylist argument.
            if (intent.hasExtra("STATION") && intent.hasExtra("ON_DEMAND_URL")
                    && intent.getAction() != null && intent.getAction().equals("com.fingent.lib.action.PLAY_VIDEO_AD")) {

                isAlarm = false;
                mediaSession.setActive(true);

                // Pausing first stops the old stream and unregisters the noisy-audio receiver
                // before the station is replaced.
                pauseMedia();

                mCurrentStation = intent.getParcelableExtra("STATION");
                // The SKIP action is ignored while the station still holds playback state 1, so
                // skipping is blocked until a real player state overwrites it.
                mCurrentStation.setPlaybackState(1);
                onDemandUrl = intent.getStringExtra("ON_DEMAND_URL");

                // The Glide load finishes later, so the metadata and listener updates just below
                // still use whatever bitmap was held before this call.
                Glide.with(this)
                        .asBitmap()
                        .load(mCurrentStation.getStation16x9Image())
                        .placeholder(R.drawable.ic_song_place_holder_radio)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                mCurrentBitmap = resource;
                                updateSessionMetadata();
                                NotificationHelper.update(OnDemandPlayer.this, null, mediaSession, resource, mCurrentStation);
                                Log.d("MetadataCalling", "firing from D service-229-");

                                if (serviceListener != null) {
                                    serviceListener.onOnDemandStationUpdated(mCurrentStation, mCurrentBitmap);

                                }
                            }
                        });

                // OnDemandController was given this service, whose playlistFetched and
                // errorFetchingPlaylist receive the fetch outcome.
                onDemandController.fetchPlaylist(intent.getStringExtra("ON_DEMAND_URL"), true, true);
                Log.d("metadata calling ","270---");
                updateSessionMetadata();

                if (serviceListener != null) {
                    serviceListener.onOnDemandStationUpdated(mCurrentStation, mCurrentBitmap);

                }


            } else if (intent.hasExtra("STATION") && intent.hasExtra("ON_DEMAND_URL")
                    && intent.getAction() != null && intent.getAction().equals("com.fingent.lib.action.START")) {

                // Plain start from the app: same steps as the video-ad branch, but the session is
                // activated later by playMedia and false is passed as the second fetchPlaylist
                // argument.
                isAlarm = false;
                pauseMedia();

                mCurrentStation = intent.getParcelableExtra("STATION");
                mCurrentStation.setPlaybackState(1);


                Glide.with(this)
                        .asBitmap()
                        .load(mCurrentStation.getStation16x9Image())
                        .placeholder(R.drawable.ic_song_place_holder_radio)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                mCurrentBitmap = resource;
                                Log.d("metadata calling ","284---");
                                updateSessionMetadata();
                                Log.d("natificationcalling","-259-"+mCurrentStation.getStationName());

                                NotificationHelper.update(OnDemandPlayer.this, null, mediaSession, resource, mCurrentStation);
                                Log.d("MetadataCalling", "firing from D service-250-");

                                if (serviceListener != null) {
                                    serviceListener.onOnDemandStationUpdated(mCurrentStation, mCurrentBitmap);

                                }
                            }
                        });


                onDemandUrl = intent.getStringExtra("ON_DEMAND_URL");

                onDemandController.fetchPlaylist(intent.getStringExtra("ON_DEMAND_URL"), false, true);
                Log.d("metadata calling ","296---");

                updateSessionMetadata();

                if (serviceListener != null) {
                    serviceListener.onOnDemandStationUpdated(mCurrentStation, mCurrentBitmap);

                }

            } else if (intent.hasExtra("STATION_BUNDLE")
                    && intent.getAction() != null && intent.getAction().equals("com.fingent.lib.action.START")) {

                // Alarm start: the station comes from the Alarm parcel in STATION_BUNDLE, and
                // isAlarm makes playback use the alarm audio stream and skip ads.
                isAlarm = true;

                Bundle bundle = intent.getBundleExtra("STATION_BUNDLE");
                Alarm alarm = bundle.getParcelable("ALARM");

                if (alarm != null) {

                    // A one-shot alarm is switched off and saved on the thread pool so it won't
                    // fire again; repeating alarms stay on.
                    if (!alarm.isRepeatOn()) {
                        alarm.setAlarmOn(false);
                        new AlarmUpdateAsync(OnDemandPlayer.this, alarm)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }


                    mCurrentStation = alarm.getStation();
                    mCurrentStation.setPlaybackState(1);
                    Glide.with(this)
                            .asBitmap()
                            .load(mCurrentStation.getStation16x9Image())
                            .placeholder(R.drawable.ic_song_place_holder)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    mCurrentBitmap = resource;

                                    if (serviceListener != null) {
                                        serviceListener.onOnDemandStationUpdated(mCurrentStation, mCurrentBitmap);

                                    }
                                }
                            });

                    // The branch condition checks only STATION_BUNDLE, so this URL is null when
                    // the intent lacks the extra.
                    onDemandUrl = intent.getStringExtra("ON_DEMAND_URL");
                    onDemandController.fetchPlaylist(intent.getStringExtra("ON_DEMAND_URL"), false, true);
                    Log.d("metadata calling ","325---");
                    updateSessionMetadata();

                    if (serviceListener != null) {
                        serviceListener.onOnDemandStationUpdated(mCurrentStation, mCurrentBitmap);

                        // The listener learns of the alarm only after it has received the updated
                        // station.
                        serviceListener.onAlarmStarted(alarm);
                    }

                }

            } else if (intent.getAction() != null && intent.getAction().equals("com.fingent.lib.action.PAUSE")) {

                pauseMedia();

            } else if (intent.getAction() != null && intent.getAction().equals("com.fingent.lib.action.STOP")) {
                // Removing the handler's callbacks ends the per-second engagement runnable before
                // the state is cleared.
                if (handler!=null)
                    handler.removeCallbacksAndMessages(null);
                pauseMedia();
                // onDemandUrl is kept, so a later PLAY without extras takes the refetch path
                // below.
                onDemandSongs = null;
                mCurrentStation = null;
                mCurrentSong = null;
                // stopForeground(true) also removes the notification before the service stops
                // itself.
                stopForeground(true);
                mediaSession.setActive(false);
                stopSelf();

            } else if (intent.getAction() != null && intent.getAction().equals("com.fingent.lib.action.PLAY")) {
                // Resume or switch: with extras it either resumes the same station or starts a new
                // one; without extras it resumes or refetches the stored URL.
                isAlarm = false;
                if (intent.hasExtra("STATION") && intent.hasExtra("ON_DEMAND_URL")) {

                    // Same station ID and a loaded playlist mean a plain resume at iCurrentPos;
                    // any other station triggers a full refetch.
                    if (mCurrentStation != null
                            && intent.<Station>getParcelableExtra("STATION").getStationId().equals(mCurrentStation.getStationId())
                            && onDemandSongs!=null && onDemandSongs.length>0) {

                        playMedia(false, false, iCurrentPos,false);

                    } else {
                        mCurrentStation = intent.getParcelableExtra("STATION");

                        Glide.with(this)
                                .asBitmap()
                                .load(mCurrentStation.getStation16x9Image())
                                .placeholder(R.drawable.ic_song_place_holder_radio)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        mCurrentBitmap = resource;
                                        Log.d("metadata calling ","358---");

                                        updateSessionMetadata();

                                        NotificationHelper.update(OnDemandPlayer.this, null, mediaSession, resource, mCurrentStation);

                                        Log.d("MetadataCalling", "firing from D service-316-");

                                        if (serviceListener != null) {
                                            serviceListener.onOnDemandStationUpdated(mCurrentStation, mCurrentBitmap);

                                        }
                                    }
                                });

                        onDemandUrl = intent.getStringExtra("ON_DEMAND_URL");

                        onDemandController.fetchPlaylist(intent.getStringExtra("ON_DEMAND_URL"), false, true);
                        // Playback state 1 is set after the fetch call here, unlike the other
                        // branches, but still before the metadata update below reads it.
                        mCurrentStation.setPlaybackState(1);

                        Log.d("metadata calling ","369---");

                        updateSessionMetadata();

                        if (serviceListener != null) {
                            serviceListener.onOnDemandStationUpdated(mCurrentStation, mCurrentBitmap);
                        }

                    }

                } else {

                    // With no new station, play resumes if songs are loaded; with no songs but a
                    // kept station, the playlist at onDemandUrl is fetched again.
                    if (onDemandSongs != null && onDemandSongs.length > 0) {

                        playMedia(false, false, iCurrentPos,false);

                    } else if (onDemandSongs == null && mCurrentStation != null) {

                        Glide.with(this)
                                .asBitmap()
                                .load(mCurrentStation.getStation16x9Image())
                                .placeholder(R.drawable.ic_song_place_holder_radio)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        mCurrentBitmap = resource;
                                        Log.d("metadata calling ","386---");
                                        updateSessionMetadata();
                                        Log.d("natificationcalling","-355-"+mCurrentStation.getStationName());

                                        NotificationHelper.update(OnDemandPlayer.this, null, mediaSession, resource, mCurrentStation);
                                        Log.d("MetadataCalling", "firing from D service-340-");

                                        if (serviceListener != null) {
                                            serviceListener.onOnDemandStationUpdated(mCurrentStation, mCurrentBitmap);

                                        }
                                    }
                                });

                        onDemandController.fetchPlaylist(onDemandUrl, false, true);
                        mCurrentStation.setPlaybackState(1);
                        Log.d("metadata calling ","396---");
                        updateSessionMetadata();

                        if (serviceListener != null) {
                            serviceListener.onOnDemandStationUpdated(mCurrentStation, mCurrentBitmap);

                        }
                    }
                }

            } else if (intent.getAction() != null && intent.getAction().equals("com.fingent.lib.action.SKIP") && mCurrentStation != null) {

                // Skip is honoured only once the station has a player-reported state other than 1,
                // no ad is playing, and the current album isn't "Jingle".
                Log.d("MetadataCalling", "skip calling 403-");
                if (mCurrentStation.getPlaybackState() != 1) {
                    if (!player.isPlayingAd() && !mCurrentStation.getsCurrentAlbum().equalsIgnoreCase("Jingle")) {
                        isAlarm = false;
                        if (onDemandSongs != null && onDemandSongs.length > 0) {

                            skipToNext(true);
                            HashMap<String, Object> eventParams = new HashMap<>();

                            eventParams.put("cbn.interactionEvent", "Lumen Radio App - Skip Song -" + mCurrentStation.getsCurrentSong());

                        } else {
                            // With no playlist loaded, a skip that carries station extras starts
                            // that station the same way the PLAY branch does.
                            if (intent.hasExtra("STATION") && intent.hasExtra("ON_DEMAND_URL")) {

                                mCurrentStation = intent.getParcelableExtra("STATION");

                                Glide.with(this)
                                        .asBitmap()
                                        .load(mCurrentStation.getStation16x9Image())
                                        .placeholder(R.drawable.ic_song_place_holder_radio)
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                Log.d("metadata calling ","415---");
                                                updateSessionMetadata();
                                                Log.d("natificationcalling","-383-"+mCurrentStation.getStationName());

                                                NotificationHelper.update(OnDemandPlayer.this, null, mediaSession, resource, mCurrentStation);
                                                Log.d("MetadataCalling", "firing from D service-367-");
                                                mCurrentBitmap = resource;

                                                if (serviceListener != null) {
                                                    serviceListener.onOnDemandStationUpdated(mCurrentStation, mCurrentBitmap);

                                                }
                                            }
                                        });

                                onDemandUrl = intent.getStringExtra("ON_DEMAND_URL");
                                onDemandController.fetchPlaylist(intent.getStringExtra("ON_DEMAND_URL"), false, true);
                                mCurrentStation.setPlaybackState(1);
                                Log.d("metadata calling ","428---");
                                updateSessionMetadata();

                                if (serviceListener != null) {
                                    serviceListener.onOnDemandStationUpdated(mCurrentStation, mCurrentBitmap);
                                }
                            }
                        }
                    }
                }

            } else if (intent.getAction() != null && intent.getAction().equals("com.fingent.lib.action.DISMISS")) {

                // Tears the service down without calling pauseMedia; onDestroy then releases the
                // player.
                mediaSession.setActive(false);
                stopForeground(true);
                mediaSession.setActive(false);
                stopSelf();

            } else if (intent.getAction() != null && intent.getAction().equals("com.fingent.lib.action.SKIPADD") && mCurrentStation != null) {

                // Skips the current ad; this needs an adsLoader from an earlier ad slot.
                adsLoader.skipAd();

            }

            // Passing true lets ExoPlayer handle audio focus for these attributes; an alarm start
            // gets USAGE_ALARM, and every other command sets USAGE_MEDIA.
            if (player != null) {
                if (isAlarm) {
                    AudioAttributes.Builder builder = new AudioAttributes.Builder().setUsage(C.USAGE_ALARM);
                    player.setAudioAttributes(builder.build(), true);
                } else {
                    AudioAttributes.Builder builder = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA);
                    player.setAudioAttributes(builder.build(), true);
                }
            }
        }
        // START_NOT_STICKY: if the system kills the service it is not recreated until a new start
        // command arrives.
        return START_NOT_STICKY;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        // Dropping the listener stops callbacks into an unbound client; playback keeps running.
        serviceListener = null;
        mBinder = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The session is released and the connector detached before the player is released.
        mediaSession.release();
        mediaSessionConnector.setPlayer(null);

        try {
            if (mHeadphoneUnplugReceiver != null)
                unregisterReceiver(mHeadphoneUnplugReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Nulling the player lets later callbacks detect that it has been released through their
        // player != null checks.
        player.release();
        player = null;

        if (mAudioFocusHelper != null && mAudioFocusRequest != null) {
            mAudioFocusHelper.abandonAudioFocus(mAudioFocusRequest);
        }

        serviceListener = null;
        Log.d("not_isseu_","callign from ondemand destroy");

        // The notification is cancelled only when a logged-in response exists and the last
        // selected station's ID is not "news"; in the other case it is left in place.
        if (PreferenceManager.getInstance(this).getLoggedInResponse() == null || PreferenceManager.getInstance(this).getLastSelectedStation().getStationId().equalsIgnoreCase("news")) {

        } else {
            NotificationHelper.cancelNotification(this);
        }
        if (m_receiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(m_receiver);
                m_receiver=null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void playlistFetched(final OnDemandSong[] onDemandSongs, boolean shouldLoadAd, boolean shouldResetRecentlyplayed) {

        // Stores the fetched array even when it is empty, so later length checks see zero songs.
        this.onDemandSongs = onDemandSongs;

        if (onDemandSongs.length == 0) {
            if (serviceListener != null) {
                serviceListener.onPlaylistFetchError(mCurrentStation);
            }

        } else {

            // Starts with the first song; its art chooses the bitmap below before playback begins.
            mCurrentSong = onDemandSongs[0];

            Glide.with(this)
                    .asBitmap()
                    .load(mCurrentSong.getArt())
                    .placeholder(R.drawable.ic_song_place_holder_radio)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                            // Art smaller than 200×200 is replaced: for example 150×200 art fails
                            // the test, so the station's 16:9 image is loaded, and if that fails
                            // too the bundled placeholder is used.
                            if (resource.getHeight() >= 200 && resource.getWidth() >= 200) {
                                mCurrentBitmap = resource;
                                if (serviceListener != null) {
                                    serviceListener.onOnDemandStationUpdated(mCurrentStation, mCurrentBitmap);

                                }
                                Log.d("metadata calling ","550---");
                                updateSessionMetadata();
                                NotificationHelper.show(OnDemandPlayer.this, mediaSession, mCurrentSong, mCurrentBitmap, mCurrentStation);

                            } else {
                                Glide.with(OnDemandPlayer.this)
                                        .asBitmap()
                                        .load(mCurrentStation.getStation16x9Image())
                                        .placeholder(R.drawable.ic_song_place_holder_radio)
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                mCurrentBitmap = resource;
                                                if (serviceListener != null) {
                                                    serviceListener.onOnDemandStationUpdated(mCurrentStation, mCurrentBitmap);

                                                }
                                                Log.d("metadata calling ","527---");
                                                updateSessionMetadata();
                                                NotificationHelper.show(OnDemandPlayer.this, mediaSession, mCurrentSong, mCurrentBitmap, mCurrentStation);

                                            }

                                            @Override
                                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                super.onLoadFailed(errorDrawable);
                                                mCurrentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_song_place_holder_radio);
                                                if (serviceListener != null) {
                                                    serviceListener.onOnDemandStationUpdated(mCurrentStation, mCurrentBitmap);

                                                }
                                                Log.d("metadata calling ","540---");
                                                updateSessionMetadata();
                                                NotificationHelper.show(OnDemandPlayer.this, mediaSession, mCurrentSong, mCurrentBitmap, mCurrentStation);

                                            }
                                        });

                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // Only the listener is updated here; playMedia, called below, loads
                            // the same art again and refreshes the metadata and notification
                            // itself.
                            mCurrentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_song_place_holder_radio);
                            if (serviceListener != null) {
                                serviceListener.onOnDemandStationUpdated(mCurrentStation, mCurrentBitmap);

                            }
                            Log.d("metadata calling ","565---");

                        }
                    });

            // Each new playlist starts at index 0; recentlyPlayed is cleared only when the flag is
            // set, so auto-refetches at the end of a list keep the history.
            iCurrentPos = 0;
            if (shouldResetRecentlyplayed)
                recentlyPlayed.clear();

            // Runs before playMedia and reads onDemandSongs[iCurrentPos], which is index 0 at this
            // point.
            addToPlayList();
            // reset=true makes playMedia prepare the new source from the start.
            playMedia(true, shouldLoadAd, iCurrentPos,false);
            updateStation();
            Log.d("metadata calling ","577---");
            updateSessionMetadata();

        }
    }

    @Override
    public void errorFetchingPlaylist() {

        this.onDemandSongs = null;
        // Prepared here but only started in the plain alarm branch as the fallback alarm.
        Intent mIntent = new Intent(this, DefaultAlarmService.class);
        mIntent.setAction("com.fingent.lib.action.START");

        if(mCurrentStation != null) {


            // A news alarm whose playlist can't be fetched is handed to StationLinearPlayer with
            // the same station and the PLAY action.
            if (isAlarm && mCurrentStation.getStationId().equalsIgnoreCase("news")) {

                Intent linearPlayerIntent = new Intent(this, StationLinearPlayer.class);
                linearPlayerIntent.putExtra("STATION", mCurrentStation);
                linearPlayerIntent.setAction("com.fingent.lib.action.PLAY");

                startService(linearPlayerIntent);
            } else if (isAlarm) {
                Toast.makeText(this, "Please check your internet connectivity.", Toast.LENGTH_SHORT).show();
                Log.d("not_isseu_","callign from ondemand  eroor fetchplay list");

                NotificationHelper.cancelNotification(OnDemandPlayer.this);
                Log.d("alarmtesting", "canceled ondemand 571");

                mCurrentStation = null;
                if (player != null) {
                    player.setPlayWhenReady(false);
                }

                if (serviceListener != null) {
                    serviceListener.onAlarmError();
                }

                startService(mIntent);
                stopForeground(true);
                mediaSession.setActive(false);
                stopSelf();


            } else {

                if (serviceListener != null) {
                    serviceListener.onPlaylistFetchError(mCurrentStation);
                }
            }
        }
    }

    @Override
    public void playerStateChanged(int state) {
        Log.d("onPlayerStateChanged", "" + state);
        // Every reported state is saved to preferences before the state-specific handling below.
        PreferenceManager.getInstance(this).setPlayerPlayBackState(state);
        Intent mIntent = new Intent(this,DefaultAlarmService.class);
        mIntent.setAction("com.fingent.lib.action.START");
        // State 5 during an alarm repeats the alarm shutdown of errorFetchingPlaylist; outside an
        // alarm the player moves on to the next song.
        if (state == 5) {

            if (isAlarm) {

                Log.d("not_isseu_","callign from ondemand  player state changed list");
                NotificationHelper.cancelNotification(this);
                Log.d("alarmtesting", "canceled ondemand 597");
                mCurrentStation = null;
                if (player != null) {
                    player.setPlayWhenReady(false);
                }

                if (serviceListener != null) {
                    serviceListener.onAlarmError();
                }
                startService(mIntent);
                stopForeground(true);
                mediaSession.setActive(false);
                stopSelf();

            } else {

                // Skips any pending ad, then advances without loading an ad; for example, index 3
                // of 8 songs moves to index 4, and index 7 refetches the playlist.
                if (adsLoader != null) {
                    adsLoader.skipAd();
                }
                skipToNextStateIdle(true);

            }

        }
        else if(state==2) {
            // Once playback reaches state 2, isAlarm is cleared, so later ad decisions and error
            // handling treat the session as normal playback.
            isAlarm = false;

            // Tracking starts only for content that isn't an ad, on stations other than "news",
            // and while no EngagementTarcking task is running.
            if (!player.isPlayingAd() && !mCurrentStation.getStationId().equalsIgnoreCase("news") && !threadStarted) {

                new BrightCovAPIService(OnDemandPlayer.this, "video_impression", (mCurrentSong.getBcid()))
                        .CallBrightCovAPIService();
                // The runnable keeps the station ID and index it was started with and stops itself
                // once either no longer matches.
                EngagementTarckingHandler(mCurrentStation.getStationId(), iCurrentPos);
                NotificationHelper.update(this, mCurrentSong, mediaSession, mCurrentBitmap, mCurrentStation);
                Log.d("MetadataCalling", "firing from D service-586-");

            }

        }
        else if (state==6) {
            // Reports the seconds after the last full 10-second block. For example, a duration of
            // 95 gives rem 5; the last periodic report at tick 90 set LastRagePosition to 89, so
            // the range sent is "89..94" with count 5.
            long rem =(LastSongDuration%10);

            if(rem >0  )
            {

                String StrReange=LastRagePosition+".."+(LastSongDuration-1);
                new BrightCovAPIService(OnDemandPlayer.this, "video_engagement", (mCurrentSong.getBcid()),  System.currentTimeMillis() + "", String.valueOf(LastSongDuration), LastSongDuration + "",StrReange, rem + "").CallBrightCovAPIService();
            }
            // Passing false advances only if the player position has reached the duration.
            skipToNext(false);
            Log.d("onPlayerStateChanged", "PLAYBACK_STATE_ENDED");



        }

        // Copies the new state onto both the song and the station so the metadata, notification
        // and listener all agree.
        if (mCurrentSong != null && mCurrentStation != null) {
            mCurrentSong.setPlayBackState(state);
            mCurrentStation.setPlaybackState(state);
            updateStation();
            Log.d("metadata calling ","564---");
            updateSessionMetadata();
            Log.d("natificationcalling","-606-"+mCurrentStation.getStationName());

            NotificationHelper.update(this, mCurrentSong, mediaSession, mCurrentBitmap, mCurrentStation);
            Log.d("MetadataCalling", "firing from D service-586-");

            if (serviceListener != null) {
                serviceListener.onOnDemandStationUpdated(mCurrentStation, mCurrentBitmap);
            }
        }
        // State 90 marks on-demand playback as stopped in preferences and reports an error for the
        // current song.
        if (state == 90) {
            PreferenceManager.getInstance(this).setOndemandPlaying(false);

            if (mCurrentSong != null)
                new BrightCovAPIService(OnDemandPlayer.this, "error", (mCurrentSong.getBcid()))
                        .CallBrightCovAPIService();

        }

    }

    private void updateStation() {
        // Mirrors the current song onto the station; both mCurrentSong and mCurrentStation must be
        // non-null.
        mCurrentStation.setsCurrentSong(mCurrentSong.getTitle());
        mCurrentStation.setsCurrentAlbum(mCurrentSong.getAlbum());
        mCurrentStation.setsCurrentArtist(mCurrentSong.getArtist());
        mCurrentStation.setsCurrentPlayingImage(mCurrentSong.getArt());
        mCurrentStation.setPlaybackState(mCurrentSong.getPlayBackState());
        mCurrentStation.setsSongPurchaseLink("");

        if(serviceListener!=null)
            serviceListener.onOnDemandStationUpdated(mCurrentStation,mCurrentBitmap);
        // The static copy lets other components read the station without binding.
        sharedDemandStation=mCurrentStation;
    }


    /**
     * Builds one source per song, so the list size always equals the song count. For indices
     * divisible by five it also builds an ad loader.
     */
    public void prepareMediasourceList() {


        // A fresh list on each call, filled in playlist order. For example, 12 songs give 12
        // sources, and ad loaders are built at indices 0, 5 and 10, each one replacing adsLoader.
        mediaSourcesList = new ArrayList<>();
        for (int i = 0; i < onDemandSongs.length; i++) {

            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            DataSource.Factory dataSourceFactory =
                    new DefaultDataSourceFactory(this, Util.getUserAgent(this, "Lumen"), bandwidthMeter);
            Uri contentUri = Uri.parse(onDemandSongs[i].getSrc());
            if (i % 5 == 0) {
                String adTagUrl;
                if (i == 0) {
                    adTagUrl = getString(R.string.ad_tag_url_pre);
                } else {
                    adTagUrl = getString(R.string.ad_tag_url_mid);
                }
                ImaSdkSettings imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings();
                imaSdkSettings.setAutoPlayAdBreaks(true);

                adsLoader = new ImaAdsLoader.Builder(this)
                        .setImaSdkSettings(imaSdkSettings)
                        .setVastLoadTimeoutMs(10000).setMediaLoadTimeoutMs(10000)
                        .build();
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(contentUri);

            } else {
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(contentUri);

            }

            mediaSourcesList.add(i, mediaSource);

        }

    }

    /**
     * reset decides whether the source is prepared from the start; shouldLoadAd allows an ad slot
     * at every fifth index; next marks auto-advance calls, which do not register the noisy-audio
     * receiver.
     */
    private void playMedia(boolean reset, boolean shouldLoadAd, final int pos, boolean next) {
        // The previous ad loader is skipped and released first so it doesn't carry over to the new
        // song.
        if (adsLoader != null) {
            adsLoader.skipAd();
            adsLoader.release();
        }

        // Records the index for EngagementTarcking, which reads it in onPreExecute.
        timerVariable = pos;
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory =
                new DefaultDataSourceFactory(this, Util.getUserAgent(this, "Lumen"), bandwidthMeter);
        Uri contentUri = Uri.parse(onDemandSongs[pos].getSrc());
        ImaSdkSettings imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings();
        imaSdkSettings.setAutoPlayAdBreaks(true);

        // An ad slot needs an index divisible by five, ad loading enabled and no alarm: index 5
        // from skipToNext qualifies, index 6 does not, and alarms never get one.
        if (pos % 5 == 0 && shouldLoadAd && !isAlarm) {
            String adTagUrl;
            if (pos == 0) {
                adTagUrl = getString(R.string.ad_tag_url_pre);
            } else {
                adTagUrl = getString(R.string.ad_tag_url_mid);
            }
              adsLoader = new ImaAdsLoader.Builder(this)
                    .setImaSdkSettings(imaSdkSettings)
                    .setVastLoadTimeoutMs(10000).setMediaLoadTimeoutMs(10000)
                    .build();
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(contentUri);
        } else {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(contentUri);
            // mCurrentSong is still the previously playing song here, because it is reassigned
            // only after the player is prepared.
            mCurrentSong.setPlayingAd(false);

        }
        
        // If audio focus is denied, nothing is prepared or played, but the song, metadata and
        // notification below are still updated.
        if (mAudioFocusHelper.requestAudioFocus(mAudioFocusRequest)) {

            // prepare(source) resets position and state; otherwise the source is prepared only
            // when the still-previous song holds state 5, keeping the position but resetting the
            // state, and in every other case the existing source just resumes.
            if (reset)
                player.prepare(mediaSource);

            else if (mCurrentSong.getPlayBackState() == 5) {
                player.prepare(mediaSource, false, true);

            }

            mediaSession.setActive(true);

            player.setPlayWhenReady(true);

            if(!next && mHeadphoneUnplugReceiver == null) {


                // The noisy-audio receiver pauses playback when audio output becomes noisy.
                // It is registered once until pauseMedia unregisters it; onDestroy unregisters it
                // as well.
                IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                mHeadphoneUnplugReceiver = new HeadphoneUnplugReceiver();
                registerReceiver(mHeadphoneUnplugReceiver, intentFilter);
            }
        }


        // The current song is updated only after preparing, so everything below reflects the new
        // index.
        mCurrentSong = onDemandSongs[pos];
        Log.d("metadata calling ","851---");
        updateSessionMetadata();
        Log.d("natificationcalling","-776-"+mCurrentStation.getStationName());

        NotificationHelper.update(this, mCurrentSong, mediaSession, mCurrentBitmap, mCurrentStation);
        Log.d("MetadataCalling", "firing from D service-756-");

        // Art is loaded asynchronously; a failed load falls back to the bundled placeholder and
        // refreshes the notification instead of showing it.
        Glide.with(this)
                .asBitmap()
                .load(mCurrentSong.getArt())
                .placeholder(R.drawable.ic_song_place_holder_radio)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        mCurrentBitmap = resource;
                        if (serviceListener != null) {
                            serviceListener.onOnDemandStationUpdated(mCurrentStation, mCurrentBitmap);

                        }
                        Log.d("metadata calling ","866---");

                        updateSessionMetadata();

                        NotificationHelper.show(OnDemandPlayer.this, mediaSession, mCurrentSong, mCurrentBitmap, mCurrentStation);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        mCurrentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_song_place_holder_radio);
                        if (serviceListener != null) {
                            serviceListener.onOnDemandStationUpdated(mCurrentStation, mCurrentBitmap);

                        }
                        Log.d("metadata calling ","878---");

                        updateSessionMetadata();
                        Log.d("natificationcalling","-801-"+mCurrentStation.getStationName());

                        NotificationHelper.update(OnDemandPlayer.this, mCurrentSong, mediaSession, mCurrentBitmap, mCurrentStation);
                        Log.d("MetadataCalling", "firing from D service-780-");

                    }
                });
        // updateStation runs after the song changes so the station mirrors the new song's title,
        // album, artist and art.
        sharedDemandSong=mCurrentSong;
        updateStation();
        Log.d("metadata calling ","887---");
        updateSessionMetadata();
    }

    private void pauseMedia() {
        // stopForeground(false) leaves the notification showing but lets the user dismiss it while
        // paused.
        stopForeground(false);
        try {
            if (mHeadphoneUnplugReceiver != null)
                unregisterReceiver(mHeadphoneUnplugReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared after unregistering so the next playMedia call that isn't an auto-advance
        // registers it again.
        mHeadphoneUnplugReceiver = null;
        if (player != null)
            player.setPlayWhenReady(false);
        Log.d("metadata calling ","1040---");

        updateSessionMetadata();
        Log.d("natificationcalling","-827-");

        NotificationHelper.update(this, mCurrentSong, mediaSession, mCurrentBitmap, mCurrentStation);
        Log.d("MetadataCalling", "firing from D service-806-");
    }

    /**
     * Used after a playback error. It moves on to the next index without loading an ad; at the
     * last index it refetches the playlist without loading an ad.
     */
    private void skipToNextStateIdle(boolean skipToIndex) {
        // skipToIndex=true always advances; the position test only matters when it is false.
        if (player.getCurrentPosition() >= player.getDuration() || skipToIndex) {

            if (iCurrentPos < onDemandSongs.length - 1) {
                playMedia(true, false, ++iCurrentPos,true);
            } else {
                iCurrentPos=0;
               onDemandController.fetchPlaylist(onDemandUrl, false, false);
                mCurrentStation.setPlaybackState(1);
            }
        }
        if (onDemandSongs != null) {
            Log.d("OnDemandPlayer", iCurrentPos + "/" + onDemandSongs.length);
        }
    }

    /**
     * Advances to the next song, or at the last index refetches the playlist with an ad allowed
     * and the history kept.
     */
    private void skipToNext(boolean skipToIndex) {
        Log.d("onPlayerStateChanged", "skipToNext"+player.getCurrentPosition());
        // With skipToIndex false, as after playback ends, it advances only once the position has
        // reached the duration.
        if (player.getCurrentPosition() >= player.getDuration() || skipToIndex) {

            if (iCurrentPos < onDemandSongs.length - 1) {
                // Increments before calling playMedia so that the index, the ad slot and the
                // history entry all use the new position.
                iCurrentPos++;

                playMedia(true, true, iCurrentPos,true);
                addToPlayList();
            } else {
                // For example, at index 7 of 8 the index resets to 0 and the fetch result restarts
                // playback from the first song of the new list.
                iCurrentPos=0;

                onDemandController.fetchPlaylist(onDemandUrl, true, false);
                mCurrentStation.setPlaybackState(1);

            }
        }
        if (onDemandSongs != null) {
            Log.d("OnDemandPlayer", iCurrentPos + "/" + onDemandSongs.length);
        }
    }

    @Override
    public boolean isPlaying() {
        // Reflects playWhenReady, so it stays true while the player is buffering and false after
        // pauseMedia.
        return player.getPlayWhenReady();
    }

    @Override
    public void play() {

        // Resumes the current index without resetting the source or loading an ad.
        playMedia(false, false, iCurrentPos,false);
    }

    @Override
    public void pause() {

        pauseMedia();
    }

    @Override
    public void stop() {

        pauseMedia();
    }

    @Override
    public void setVolume(float volume) {

        player.setVolume(volume);
    }

    @Override
    public void audioChanged() {

    }

    /**
     * Bound clients implement this to receive station, art, error and alarm updates; it is cleared
     * on unbind and on destroy.
     */
    public interface ServiceListener {

        void onOnDemandStationUpdated(Station station, Bitmap iconBitmap);

        void onPlaylistFetchError(Station station);

        PlayerView getPlayerView();

        void onAlarmStarted(Alarm currentAlarm);

        void onAlarmError();
    }

    /**
     * Requests full focus for music media; it won't pause when ducked and won't accept delayed
     * focus, and changes go to the helper's listener for this player.
     */
    private AudioFocusRequestCompat createFocusRequest() {
        AudioAttributesCompat audioAttributes = new AudioAttributesCompat.Builder()
                .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                .build();

        return new AudioFocusRequestCompat.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setOnAudioFocusChangeListener(mAudioFocusHelper.getListenerForPlayer(this))
                .setAudioAttributes(audioAttributes)
                .setFocusGain(AudioManager.AUDIOFOCUS_GAIN)
                .setWillPauseWhenDucked(false)
                .setAcceptsDelayedFocusGain(false)
                .build();
    }

    public class LocalBinder extends Binder {
        public OnDemandPlayer getService() {
            return OnDemandPlayer.this;
        }
    }

    public Bitmap getCurrentImage() {
        return mCurrentBitmap;
    }

    public Station getCurrentStation() {
        return mCurrentStation;
    }

    /**
     * The new client receives the current station and bitmap right away instead of waiting for the
     * next change.
     */
    public void setCallbacks(ServiceListener callbacks) {
        serviceListener = callbacks;
        if (callbacks != null) {
            callbacks.onOnDemandStationUpdated(mCurrentStation, mCurrentBitmap);
            Log.d("OnDemandPlayer", "stationListnerUpdated");
        }
    }

    /**
     * Pauses playback when audio output becomes noisy (e.g. headphones unplugged).
     */
    public class HeadphoneUnplugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            pauseMedia();
        }
    }

    /**
     * Builds the session metadata from the station's mirrored song fields and does nothing while
     * no station is set.
     */
    private void updateSessionMetadata() {

        if (mCurrentStation != null) {
            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
            // Empty or null station fields are replaced with fixed placeholder text so every
            // metadata key has a value.
            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, mCurrentStation.getsCurrentArtist() != null && mCurrentStation.getsCurrentArtist().length() > 0 ? mCurrentStation.getsCurrentArtist() : "LUMEN ARTIST");
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, mCurrentStation.getsCurrentSong() != null && mCurrentStation.getsCurrentSong().length() > 0 ? mCurrentStation.getsCurrentSong() : "LUMEN SONG");
            builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, mCurrentStation.getsCurrentArtist() != null && mCurrentStation.getsCurrentArtist().length() > 0 ? mCurrentStation.getsCurrentArtist() : "LUMEN ARTIST2");
            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, mCurrentStation.getsCurrentArtist() != null && mCurrentStation.getsCurrentArtist().length() > 0 ? mCurrentStation.getsCurrentArtist() : "LUMEN ARTIST ALBUM");
            builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, mCurrentStation.getsCurrentSong() != null && mCurrentStation.getsCurrentSong().length() > 0 ? mCurrentStation.getsCurrentSong() : "LUMEN SONG");
            builder.putString(MediaMetadataCompat.METADATA_KEY_COMPOSER, "METADATA_KEY_COMPOSER");
            builder.putString(MediaMetadataCompat.METADATA_KEY_WRITER, "METADATA_KEY_WRITER");
            builder.putString(MediaMetadataCompat.METADATA_KEY_GENRE, "METADATA_KEY_GENRE");
            builder.putString(MediaMetadataCompat.METADATA_KEY_AUTHOR, "METADATA_KEY_AUTHOR");
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, mCurrentStation.getsCurrentArtist() != null && mCurrentStation.getsCurrentArtist().length() > 0 ? mCurrentStation.getsCurrentArtist() : "LUMEN SONG");
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, mCurrentStation.getsCurrentArtist() != null && mCurrentStation.getsCurrentArtist().length() > 0 ? mCurrentStation.getsCurrentArtist() : "LUMEN SUBTITLE");
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, mCurrentBitmap);
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, mCurrentBitmap);
            Log.d("metadata calling ","inside---"+mCurrentStation.getsCurrentArtist()+"--"+mCurrentStation.getsCurrentArtist()+"--");

            int state = getPlayer().getPlaybackState();
            if (state == 6) {
                getPlayer().isPlayingAd();
            }
            // Paused unless playWhenReady is set; a loading player is always reported as playing.
            int iPlayBackState = isPlaying() ? PlaybackStateCompat.STATE_PLAYING :
                    PlaybackStateCompat.STATE_PAUSED;
            if (getPlayer().isLoading()) {
                iPlayBackState = PlaybackStateCompat.STATE_PLAYING;
            }

            // The song index iCurrentPos is passed as the position value, and play/pause, previous
            // and next are the actions advertised to controllers.
            PlaybackStateCompat playbackStateCompat = new PlaybackStateCompat.Builder()
                    .setState(iPlayBackState, iCurrentPos, 1.0f)
                    .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                    .build();
            mediaSession.setPlaybackState(playbackStateCompat);
            mediaSession.setMetadata(builder.build());

        }

    }




    /**
     * Chooses a source type from the URI: DASH and SmoothStreaming use the chunk factory plus the
     * manifest factory, HLS uses the media factory, and any other type, such as a plain file URL,
     * throws IllegalStateException.
     */
    private MediaSource buildMediaSource(Uri uri) {
        @C.ContentType int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                        manifestDataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        manifestDataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    private void addToPlayList() {
            // Jingles are never recorded; every other current song is added to the front of the
            // history.
            if (!onDemandSongs[iCurrentPos].getAlbum().equalsIgnoreCase("Jingle")) {

        recentlyPlayed.add(0, onDemandSongs[iCurrentPos]);
        Gson mGson = new Gson();
        // The list itself keeps every entry, but at most the five newest are saved: with 7
        // entries, indices 0–4 are serialized.
        int total = (recentlyPlayed.size() > 5) ? 5 : recentlyPlayed.size();
        ArrayList<Song> list=new ArrayList<>();
        for (int i = 0; i < total; i++) {
            Song song = new Song();
            song.setAlbum(recentlyPlayed.get(i).getAlbum());
            song.setArtist(recentlyPlayed.get(i).getArtist());
            song.setImage(recentlyPlayed.get(i).getArt());
            // The purchase link is always saved as an empty string.
            song.setPurchase("");
            song.setTitle(recentlyPlayed.get(i).getTitle());
            list.add(song);
        }
        String songString = mGson.toJson(list);

        Log.d("recently_played", songString);
        PreferenceManager.getInstance(OnDemandPlayer.this).setRecentlyPlayed(songString);
    }}
    /**
     * Copies ad start, pause, resume, end and error onto the song and station flags and pushes
     * them to the listener so the UI can show ad state.
     */
    private class VideoAdPlayerCallback implements VideoAdPlayer.VideoAdPlayerCallback {
        @Override
        public void onPlay(AdMediaInfo adMediaInfo) {
            Log.d("LUMEN_PLAYER"," adcallback  on-play");
            if (mCurrentSong != null) {
                mCurrentSong.setPlayingAd(true);
            }
            if(mCurrentStation != null) {
                mCurrentStation.setPlayingVideoAd(true);
            }
            if (serviceListener != null) {
                serviceListener.onOnDemandStationUpdated(mCurrentStation, mCurrentBitmap);
            }

            Log.d("SimpleExoPlayer", "onPlay");
            Log.d("onPlayerStateChanged", "onPlay" + player.getCurrentPosition());

        }

        @Override
        public void onVolumeChanged(AdMediaInfo adMediaInfo, int i) {
            Log.d("SimpleExoPlayer", "onVolumeChanged");
        }

        @Override
        public void onPause(AdMediaInfo adMediaInfo) {
            Log.d("LUMEN_PLAYER"," adcallback  on-pause");
            if (mCurrentSong != null) {
                mCurrentSong.setPlayingAd(false);
            }
            if(mCurrentStation != null) {
                mCurrentStation.setPlayingVideoAd(false);
            }
            if (serviceListener != null) {
                serviceListener.onOnDemandStationUpdated(mCurrentStation, mCurrentBitmap);
            }
            Log.d("SimpleExoPlayer", "onPause");
        }

        @Override
        public void onResume(AdMediaInfo adMediaInfo) {
            Log.d("LUMEN_PLAYER"," adcallback  on-resume");

            if (mCurrentSong != null) {
                mCurrentSong.setPlayingAd(true);
            }
            if(mCurrentStation != null) {
                mCurrentStation.setPlayingVideoAd(true);
            }
            if (serviceListener != null) {
                serviceListener.onOnDemandStationUpdated(mCurrentStation, mCurrentBitmap);
            }
            Log.d("SimpleExoPlayer", "onResume");
        }

        @Override
        public void onLoaded(AdMediaInfo adMediaInfo) {
            Log.d("LUMEN_PLAYER"," adcallback  on-loaded");
            Log.d("SimpleExoPlayer", "onLoaded");
        }

        @Override
        public void onAdProgress(AdMediaInfo adMediaInfo, VideoProgressUpdate videoProgressUpdate) {
        }

        @Override
        public void onBuffering(AdMediaInfo adMediaInfo) {
        }

        @Override
        public void onEnded(AdMediaInfo adMediaInfo) {
            Log.d("LUMEN_PLAYER"," adcallback  on-ended");

            if (mCurrentSong != null) {
                mCurrentSong.setPlayingAd(false);
            }
            // Releases the loader once its ad finishes; the next ad slot in playMedia builds a new
            // one.
            adsLoader.release();
            Log.d("onPlayerStateChanged", "onEnded" + player.getCurrentPosition());
            Log.d("SimpleExoPlayer", "onEnded");

            if(mCurrentStation != null) {
                mCurrentStation.setPlayingVideoAd(false);
            }

            if (serviceListener != null) {
                serviceListener.onOnDemandStationUpdated(mCurrentStation, mCurrentBitmap);
            }
            Log.d("metadata calling ","1010---");
            // The metadata and notification are refreshed after the ad so they show the song
            // again.
            updateSessionMetadata();
            NotificationHelper.update(OnDemandPlayer.this, mCurrentSong, mediaSession, mCurrentBitmap, mCurrentStation);
            Log.d("MetadataCalling", "firing from D service-586-");
        }

        @Override
        public void onError(AdMediaInfo adMediaInfo) {
            Log.d("LUMEN_PLAYER"," adcallback  on-error");
            if (mCurrentSong != null) {
                mCurrentSong.setPlayingAd(false);
            }
            Log.d("SimpleExoPlayer", "onError");
            mCurrentStation.setPlayingVideoAd(false);
            if (serviceListener != null) {
                serviceListener.onOnDemandStationUpdated(mCurrentStation, mCurrentBitmap);
            }
        }

        @Override
        public void onContentComplete() {
        }
    }
    /**
     * Statics shared by every engagement runnable; each EngagementTarckingHandler call resets
     * them, so only the newest run's counts are valid.
     */
    static long lastpostion = -1;
    static long ti;
    /**
     * Index of the playing song in onDemandSongs; reset to 0 on each new playlist and raised by
     * the skip paths.
     */
    private int iCurrentPos = 0;

    /**
     * Reports playback once a second on the main-thread handler: play_request at tick 0,
     * video_view at tick 10, and a video_engagement range every 10 ticks when the content position
     * has moved.
     */
    public void EngagementTarckingHandler(final String StationID, long trackedPos) {
        ti = 0;
        lastpostion = -1;
        // getDur must hold a decimal integer string, otherwise parseInt throws
        // NumberFormatException.
        LastSongDuration = Integer.parseInt(mCurrentSong.getDur());
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("thread testing --", ti + "");
                Log.d("brightcoveApicalling", "out sideti----" + ti);
                // The single & on booleans evaluates both operands without short-circuiting.
                if (player != null & mCurrentStation != null) {
                    // Tracking continues only while logged in, on the same index and station, and
                    // with the player READY; any change removes the callback.
                    if (PreferenceManager.getInstance(OnDemandPlayer.this).getLoggedInResponse() != null
                            && trackedPos == iCurrentPos
                            && StationID.equalsIgnoreCase(mCurrentStation.getStationId())
                            && player.getPlaybackState() == Player.STATE_READY
                    ) {
                        if (player != null && !(mCurrentStation.getStationId().equalsIgnoreCase("news")) && player.getPlaybackState() != Player.STATE_ENDED) {
                            // A tick counts seconds since tracking started, not the player
                            // position.
                            if (ti == 0) {
                                new BrightCovAPIService(OnDemandPlayer.this, "play_request", (mCurrentSong.getBcid()))
                                        .CallBrightCovAPIService();
                            }
                            if (ti == 10) {
                                new BrightCovAPIService(OnDemandPlayer.this, "video_view", (mCurrentSong.getBcid()))
                                        .CallBrightCovAPIService();
                            }
                            // For example, at tick 20 with a moved position the range becomes
                            // "10..19" and LastRagePosition becomes 19; at tick 0 the ti > 1 test
                            // blocks a report.
                            if (ti % 10 == 0) {
                                if (lastpostion != (getPlayer().getContentPosition()) && ti > 1) {
                                    lastpostion = getPlayer().getContentPosition();

                                    String StrReange = "0..9";
                                    if ((lastpostion / 1000) != -1) {
                                        StrReange = ((ti - 10) + ".." + (ti - 1));

                                    }

                                    LastRagePosition = ti - 1;
                                    Log.d("brightcoveApicalling", "firing APi----" + getPlayer().getContentPosition() + "---" + mCurrentSong.getBcid());

                                    new BrightCovAPIService(OnDemandPlayer.this, "video_engagement", (mCurrentSong.getBcid()),
                                            System.currentTimeMillis() + "", String.valueOf(ti), (mCurrentSong.getDur()) + "", StrReange, 10 + "").CallBrightCovAPIService();

                                    if (serviceListener != null) {
                                        serviceListener.onOnDemandStationUpdated(mCurrentStation, mCurrentBitmap);

                                        NotificationHelper.update(OnDemandPlayer.this, mCurrentSong, mediaSession, mCurrentBitmap, mCurrentStation);

                                    }

                                }
                            }
                            Log.d("brightcoveApicalling", "in side ti----" + ti);
                            // Reposts itself every 1000 ms while the guards hold; the STOP action
                            // or a guard failure ends the chain.
                            handler.postDelayed(this, 1000);
                        }
                    } else {
                        Log.d("brightcoveApicalling", "call back removed----" + ti);

                        handler.removeCallbacks(this);
                    }
                }
                // Advances on every run, including the run that removes the callback.
                ti += 1;

            }
        }, 1000);
    }

    /**
     * Background-thread version of the engagement reporting that polls every five seconds, with
     * threadStarted marking it as running.
     */
    public class EngagementTarcking extends AsyncTask<OnDemandSong, Integer, Long> {
        private long trackedPos;
        private long lastpostion = -1L;
        String StationID;
        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        boolean firsttime =true;
        EngagementTarcking(String StationID, long trackedPos) {
            this.StationID = StationID;
            this.trackedPos = trackedPos;
        }

        @Override
        protected void onPreExecute() {
            threadStarted = true;

            Log.d("brightcoveApicalling", "initilaization----");
            super.onPreExecute();
            trackedPos = timerVariable; //current Playing Position is Passed when Thread is Initialized

            if (getPlayer() != null) {
                if (isPlaying()) {
                    Log.d("metadata calling ","1312---");
                    updateSessionMetadata();
                }

                NotificationHelper.update(OnDemandPlayer.this, mCurrentSong, mediaSession, mCurrentBitmap, mCurrentStation);
            }
            new BrightCovAPIService(OnDemandPlayer.this, "play_request", (mCurrentSong.getBcid()))
                    .CallBrightCovAPIService();
        }

        @Override
        protected Long doInBackground(OnDemandSong... params) {

            // The static timer restarts at 0 for each task; it counts seconds in steps of 5.
            timer = 0L;
            try {
                // The loop ends as soon as login, index, station or READY state changes; an
                // exception thrown by any of these reads is caught below.
                while (PreferenceManager.getInstance(OnDemandPlayer.this).getLoggedInResponse() != null
                        && trackedPos == iCurrentPos
                        && StationID.equalsIgnoreCase(mCurrentStation.getStationId())
                        && player.getPlaybackState() == Player.STATE_READY) {

                    if (player != null && !(mCurrentStation.getStationId().equalsIgnoreCase("news")) && player.getPlaybackState() != Player.STATE_ENDED) {

                        try {
                            // Because the timer moves in steps of 5, this is true at 0, 10, 20 and
                            // so on: at 0 video_view is sent once, and at 10 the range is "0..9",
                            // with the duration given in seconds.
                            if (timer % 10 == 0) {
                                if(firsttime)
                                {
                                    firsttime=false;
                                    new BrightCovAPIService(OnDemandPlayer.this, "video_view", (mCurrentSong.getBcid()))
                                            .CallBrightCovAPIService();
                                }
                                if (lastpostion != (getPlayer().getContentPosition()) && timer>1) {
                                    lastpostion = getPlayer().getContentPosition();
                                    String StrReange = "0..9";
                                    if ((lastpostion / 1000) != -1) {
                                        StrReange = (timer - 10) + ".." + (timer - 1);

                                    }

                                Log.d("brightcoveApicalling", "firing APi----" + getPlayer().getContentPosition() + "---" + mCurrentSong.getBcid());

                                new BrightCovAPIService(OnDemandPlayer.this, "video_engagement", (mCurrentSong.getBcid()),
                                        System.currentTimeMillis() + "", String.valueOf(timer), (getPlayer().getContentDuration() / 1000) + "", StrReange, 10 + "").CallBrightCovAPIService();

                                NotificationHelper.update(OnDemandPlayer.this, mCurrentSong, mediaSession, mCurrentBitmap, mCurrentStation);

                            }
                        } else {
                            Log.d("brightcoveApicalling", "firing APi----not calling");

                        }

                        // Sleeps five seconds between polls; an interrupt is logged and the loop
                        // checks its conditions again.
                        Thread.sleep(5000);

                            timer = timer + 5;

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            } catch (NullPointerException e) {
                System.out.print("NullPointerException Caught");
            }
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            // Clearing the flag lets the next playing state start tracking again.
            threadStarted = false;

        }
    }

}
