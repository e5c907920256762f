/*
 * Runs an Android service that controls one radio station's playback through an ExoPlayer
 * instance, mirrors that state into a MediaSessionCompat and a notification, and reports each
 * change to a single registered ServiceListener. Start intents are dispatched by action in
 * onStartCommand to playMedia or pauseMedia. playMedia requests audio focus, records the station,
 * registers a headphone-unplug receiver and loads artwork with Glide. Player state changes arrive
 * in playerStateChanged, and ICY stream titles arrive in playerCallback, which parses them into
 * the station. The fields station, currentImage and playerSate are shared by all these paths, and
 * updateSessionMetadata rebuilds the session from them, so they must be set before it runs.
 * Binding returns a LocalBinder whose getService hands out this instance, and setCallbacks then
 * installs the listener.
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
import android.media.AudioTrack;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.AudioAttributesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.AudioFocusHelper;
import com.melmetor.cbnradio.helpers.AudioFocusRequestCompat;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.IcyDataSourceFactory;
import com.melmetor.cbnradio.helpers.NotificationHelper;
import com.melmetor.cbnradio.helpers.PlayerCallback;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.interfaces.IPlayBack;
import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.models.Station;
import com.google.android.exoplayer2.C;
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
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;

/**
 * Acts as both a started and a bound service. It implements IPlayerStateListener so the player
 * listener created in onCreate can report state numbers to playerStateChanged, and IPlayBack so
 * the audio focus listener can call play, pause, stop and setVolume.
 */
public class StationLinearPlayer extends Service implements CBNKeys, IPlayBack, IPlayerStateListener {

    /**
     * Used only as the product name when building mUserAgent in onCreate.
     */
    private String APPLICATION_NAME = "BoundService";
    private static final String MEDIA_SESSION_TAG = "tag";
    /**
     * Created in onCreate and released then set to null in onDestroy, so every method that touches
     * it checks for null first.
     */
    private SimpleExoPlayer player;
    /**
     * Released when a SKIPADD intent arrives.
     */
    public ImaAdsLoader adsLoader;
    /**
     * The station being played or last played. PLAY intents and playMedia set it. It is cleared on
     * LOGGED_IN for stations whose id isn't "news", and on a state-5 report during an alarm. Most
     * readers null-check it.
     */
    private Station station;
    /**
     * Receives the value of station just before playMedia overwrites it, so it holds the
     * previously requested station, or null on the first play.
     */
    public static Station sharedStation;
    /**
     * JSON snapshot of the station, written by Gson each time a stream title is neither an ad
     * break nor a news update. It stays null until the first such title.
     */
    private String previousStation;
    /**
     * Only one listener is held. setCallbacks replaces it and onDestroy clears it, so every
     * callback is guarded by a null check.
     */
    private ServiceListener serviceListener;
    /**
     * Used by buildMediaSource for media chunks. It carries a DefaultBandwidthMeter, which the
     * manifest factory below does not.
     */
    private DefaultDataSourceFactory mediaDataSourceFactory;
    private DefaultDataSourceFactory manifestDataSourceFactory;
    /**
     * Last artwork bitmap shown in the session and notification. It stays null until the first
     * Glide load completes, so metadata may carry no art before then.
     */
    private Bitmap currentImage = null;

    private final IBinder mBinder = new LocalBinder();
    private MediaSessionConnector mediaSessionConnector;
    private MediaSessionCompat mediaSession;
    /**
     * Chooses alarm or media audio usage at the end of onStartCommand, and decides whether a
     * state-5 report stops the service. A state-2 report clears it.
     */
    private boolean isAlarm = false;
    /**
     * Handles each start intent by its action string. The REPLAY and LOGGED_IN checks are
     * standalone ifs, and the DISMISS check starts an if/else chain. So a LOGGED_IN intent runs
     * its own block and then also reaches the final else, which logs "unwanted". Whatever branch
     * runs, a non-null player then gets its audio usage reset.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.e(StationLinearPlayer.class.getSimpleName(), "onStartCommand");

        if (intent != null) {

            // Stores the seek extra (default 0) and replays the station already held, with the ad
            // flag set.
            if(intent.getAction()!=null && intent.getAction().equals("com.fingent.lib.action.REPLAY")){

                seekPostion = intent.getLongExtra("com.fingent.seek.posion",0);
                playMedia(station,true);

            }

            // Signing in stops playback and the service, except when no station is held or the
            // station id is "news" (compared case-insensitively).
            if(intent.getAction()!=null && intent.getAction().equals("com.fingent.lib.action.LOGGED_IN")) {

                if (station != null && !station.getStationId().equalsIgnoreCase("news")) {
                    pauseMedia();
                    station = null;
                    stopForeground(true);
                    mediaSession.setActive(false);
                    stopSelf();
                }
            }

            // The session is marked inactive and foreground is dropped before stopSelf, so the
            // media controls disappear along with the service.
            if(intent.getAction()!=null && intent.getAction().equals("com.fingent.lib.action.DISMISS")){
                mediaSession.setActive(false);
                stopForeground(true);
                mediaSession.setActive(false);
                stopSelf();
            }

           else if (intent.hasExtra("STATION") && intent.getAction()!=null && intent.getAction().equals("com.fingent.lib.action.PLAY")) {
                // A direct play request carries the station as a parcelable extra and is treated
                // as ordinary media playback.
                isAlarm = false;
                station = intent.getParcelableExtra("STATION");
                playMedia(station,false);
            }
           else if (intent.hasExtra("STATION") && intent.getAction()!=null && intent.getAction().equals("com.fingent.lib.action.PLAY_VIDEO_AD")) {
                // Same as the plain play branch, but passes true as playMedia's ad flag.
                isAlarm = false;
                station = intent.getParcelableExtra("STATION");
                playMedia(station,true);
            }
            else if (intent.hasExtra("STATION_BUNDLE") && intent.getAction()!=null && intent.getAction().equals("com.fingent.lib.action.PLAY")) {
                // Alarm playback: the station comes from the Alarm inside the bundle extra. If
                // that alarm is null, nothing is played, but isAlarm stays true.
                isAlarm = true;
                Alarm alarm = intent.getBundleExtra("STATION_BUNDLE").getParcelable("ALARM");
                if (alarm != null) {
                    // A one-shot alarm is switched off and persisted through AlarmUpdateAsync on
                    // the thread-pool executor, off the main thread.
                    if (!alarm.isRepeatOn()) {
                        alarm.setAlarmOn(false);
                        new AlarmUpdateAsync(this, alarm).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    station = alarm.getStation();
                    playMedia(station,false);

                    // The listener learns about the alarm only after playMedia has been asked to
                    // start its station.
                    if (serviceListener != null) {
                        serviceListener.onAlarmStarted(alarm);
                    }
                }
            }else  if(intent.getAction()!=null && intent.getAction().equals("com.fingent.lib.action.PLAY")){
               // A PLAY intent without extras resumes the station already held. playMedia itself
               // ignores it when no station has been set yet.
               if(player!=null) {
                   isAlarm = false;
                   playMedia(station,false);
               }
            }else  if(intent.getAction()!=null && intent.getAction().equals("com.fingent.lib.action.SKIPADD")){
                adsLoader.release();
            }else  if(intent.getAction()!=null && intent.getAction().equals("com.fingent.lib.action.STOP")){
                pauseMedia();
                Log.e( "StationLinearPlayer","stoped");
            }else{
                Log.e( "StationLinearPlayer","unwanted");
            }

            // Passing true lets ExoPlayer manage audio focus for these attributes. Example: an
            // alarm start sets USAGE_ALARM, and any later intent with isAlarm false switches back
            // to USAGE_MEDIA.
            if(player!=null) {
                if (isAlarm) {

                    AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
                    audioAttributesBuilder.setUsage(C.USAGE_ALARM);
                    AudioAttributes audioAttributes = audioAttributesBuilder.build();
                    player.setAudioAttributes(audioAttributes, true);
                } else {

                    AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
                    audioAttributesBuilder.setUsage(C.USAGE_MEDIA);
                    AudioAttributes audioAttributes = audioAttributesBuilder.build();
                    player.setAudioAttributes(audioAttributes, true);

                }
            }
        }else{
            Log.e( "StationLinearPlayer","unwanted");
        }

        // The system won't recreate this service on its own after killing it; only a new start or
        // bind brings it back.
        return START_NOT_STICKY;
    }

    /**
     * Builds the collaborators in dependency order. mAudioFocusHelper must exist before
     * createFocusRequest, because the focus request asks the helper for its listener. The session
     * must exist before its callback is attached and before any path calls updateSessionMetadata.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(StationLinearPlayer.class.getSimpleName(), "onCreate");
        manifestDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));
        mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)), new DefaultBandwidthMeter());

        LinearPlayerStateListener playerStateListener = new LinearPlayerStateListener(this);
        mAudioFocusHelper = new AudioFocusHelper(this);
        mAudioFocusRequest = createFocusRequest();
        mUserAgent = Util.getUserAgent(this, APPLICATION_NAME);
        // Every instance uses the same fixed tag for its media session.
        mediaSession = new MediaSessionCompat(this, MEDIA_SESSION_TAG);
        mediaSessionConnector = new MediaSessionConnector(mediaSession);


        // Media-button and controller commands land here. Play restarts the held station, and
        // pause and stop both only pause, so the service keeps running.
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                Log.e( "StationLinearPlayer", "CBN_PLAY");
                if (station != null) {
                    playMedia(station, false);
                }
            }

            @Override
            public void onPause() {
                pauseMedia();
            }

            @Override
            public void onStop() {
                pauseMedia();
            }

        });


        // The listener is given this service, which implements IPlayerStateListener, so player
        // state changes reach playerStateChanged.
        player = new SimpleExoPlayer.Builder(this).build();
        player.addListener(playerStateListener);


        // The local receiver below listens for the two actions added here.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LinearsevriceNotificaitonNeeded");
        intentFilter.addAction("not");

        // Refreshes the session and notification on request. The notification-request action only
        // acts when a listener is bound and the player is STATE_READY; it first cancels any alarm
        // notification and then shows the playback notification.
        m_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive ( final Context context, final Intent intent){
                if(intent.getAction().equalsIgnoreCase("LinearsevriceNotificaitonNeeded")) {

                    if (serviceListener != null) {
                        NotificationHelper.cancelNotificationAlarm(StationLinearPlayer.this);
                        if(getPlayer().getPlaybackState()== Player.STATE_READY){
                            updateSessionMetadata();
                            serviceListener.onLinearStationUpdated(station,currentImage);
                            NotificationHelper.show(StationLinearPlayer.this, mediaSession,station,currentImage);
                        }
                    }
                } else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
                    updateSessionMetadata();
                    NotificationHelper.update(StationLinearPlayer.this, station, mediaSession,currentImage);
                    Log.d("MetadataCalling","firing from l service-232-");
                }
                else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                    updateSessionMetadata();
                    NotificationHelper.update(StationLinearPlayer.this, station, mediaSession,currentImage);
                    Log.d("MetadataCalling","firing from l service-237-");
                }
            }
        };
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
        // reach it. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(m_receiver, intentFilter);
    }

    private BroadcastReceiver m_receiver;
    /**
     * Last state number given to playerStateChanged, starting at 0. updateSessionMetadata maps it
     * to a session play or pause state.
     */
    int playerSate = 0;
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Destroycalled","from linear servcie");
        Log.e( "StationLinearPlayer", "CBN_PLAY_onDestroy");
        mediaSession.release();
        mediaSessionConnector.setPlayer(null);
        try {


            if (station != null) {
                station.setPlaybackState(5);
            }

            if (serviceListener != null) {
                serviceListener.onLinearStationUpdated(station,currentImage);
            }
            if (mHeadphoneUnplugReceiver != null) {
                unregisterReceiver(mHeadphoneUnplugReceiver);
            }
            Log.e( "StationLinearPlayer", "CBN_PLAY_unregisterReceiver");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e( "StationLinearPlayer", "CBN_PLAY_Exception");
        }
        if (player != null)
            player.release();
        // Set to null so later calls such as setVolume see that the player is gone.
        player = null;
        // Focus is abandoned only while a station is still held. The alarm error path clears
        // station before stopSelf, so in that case this step is skipped.
        if (mAudioFocusHelper != null && mAudioFocusRequest != null  && station!=null) {
            mAudioFocusHelper.abandonAudioFocus(mAudioFocusRequest);
        }
        serviceListener = null;

        Log.d("not_isseu_","callign from linear destroy");
        NotificationHelper.cancelNotification(this);
        // Unregister failures are ignored, and the field is nulled only on success.
        if(m_receiver!=null){
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(m_receiver);
                m_receiver = null;

            }catch (Exception e){

            }

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(StationLinearPlayer.class.getSimpleName(), "onBind");
        return mBinder;
    }

    /**
     * Pauses without releasing anything. The unplug receiver is dropped, and play-when-ready is
     * cleared only when both player and station exist. stopForeground(false) leaves foreground but
     * keeps the notification, and it runs only when the station is in state 1, the value playMedia
     * assigns. The session and notification are refreshed even when station is null;
     * updateSessionMetadata then does nothing.
     */
    private void pauseMedia() {
        Log.d("StationLinearPlayer","pauseMedia");
        try {
            if (mHeadphoneUnplugReceiver != null) {
                unregisterReceiver(mHeadphoneUnplugReceiver);
            }
        } catch (Exception ex) {
            // receiver may already be unregistered
        }
        if (player != null && station != null) {
            player.setPlayWhenReady(false);
            if (station.getPlaybackState() == 1) {
                stopForeground(false);
            }

        }

        updateSessionMetadata();
            NotificationHelper.update(this, station, mediaSession,currentImage);
    }


    /**
     * Starts a station only when the player exists, a station is given and audio focus is granted,
     * in that order. Focus is never requested for a null station, and a refused focus request
     * leaves every field unchanged. The ad flag is not read inside this method.
     */
    public void playMedia(Station stationRequested, boolean playAD) {
        Log.d("StationLinearPlayer","playMedia");

        if (player != null && stationRequested != null && mAudioFocusHelper.requestAudioFocus(mAudioFocusRequest)) {

            mediaSession.setActive(true);
            // Captured before the assignment below, so it holds the station that was playing
            // before this call.
            sharedStation = station;
            station=stationRequested;
            // State 1 is what pauseMedia checks before leaving foreground.
            stationRequested.setPlaybackState(1);

            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

            // Builds an ICY-aware data source factory whose metadata and playback callbacks go to
            // playerCallback.
            new IcyDataSourceFactory(StationLinearPlayer.this, Util.getUserAgent(this, mUserAgent), bandwidthMeter, true, playerCallback);

            // A new receiver object is registered on every successful call and replaces the field.
            // pauseMedia and onDestroy unregister only the one the field holds.
            IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            mHeadphoneUnplugReceiver = new HeadphoneUnplugReceiver();
            registerReceiver(mHeadphoneUnplugReceiver, filter);

            // The listener hears about the new station at once with the old artwork, then again
            // when Glide delivers the new image.
            if (serviceListener != null) {
                serviceListener.onLinearStationUpdated(stationRequested,currentImage);
            }

            String imageURL;

            // Prefers the per-song image when it is non-empty, otherwise the station's 16x9 image.
            // Example: an empty string from getsCurrentPlayingImage selects getStation16x9Image.
            if(stationRequested.getsCurrentPlayingImage()!=null&&stationRequested.getsCurrentPlayingImage().length()>0){
                imageURL=stationRequested.getsCurrentPlayingImage();
            }else{
                imageURL=station.getStation16x9Image();
            }


            // Glide loads asynchronously. A bitmap is accepted only when both sides are at least
            // 200 px. Example: 150×300 fails because width is 150, so the station's 16x9 image is
            // loaded instead.
            Glide.with(this).asBitmap().load(imageURL).placeholder(R.drawable.ic_song_place_holder_radio).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    if(height>=200 && width>=200){

                        currentImage = bitmap;

                        updateSessionMetadata();
                        NotificationHelper.show(StationLinearPlayer.this, mediaSession,station,currentImage);

                        if (serviceListener != null) {
                            serviceListener.onLinearStationUpdated(station,bitmap);
                        }
                    }else {
                        // too small for the notification, fall back to the station's 16x9 image
                        Glide.with(StationLinearPlayer.this).asBitmap().load(station.getStation16x9Image()).placeholder(R.drawable.ic_song_place_holder_radio).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                currentImage = bitmap;

                                updateSessionMetadata();
                                NotificationHelper.show(StationLinearPlayer.this, mediaSession,station,currentImage);
                                if (serviceListener != null) {
                                    serviceListener.onLinearStationUpdated(station,bitmap);
                                }
                            }
                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                // On a failed load the bundled placeholder is decoded, so
                                // currentImage is never left null after a failure.
                                currentImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_song_place_holder_radio);
                                if (serviceListener != null) {
                                    serviceListener.onLinearStationUpdated(station,currentImage);
                                }
                                updateSessionMetadata();
                                NotificationHelper.show(StationLinearPlayer.this, mediaSession,station,currentImage);
                            }
                        });
                    }

                }
                @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    // Failure of the first load skips the 16x9 fallback and goes straight to the
                    // placeholder.
                    currentImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_song_place_holder_radio);
                    if (serviceListener != null) {
                        serviceListener.onLinearStationUpdated(station,currentImage);
                    }

                    updateSessionMetadata();
                    NotificationHelper.show(StationLinearPlayer.this, mediaSession,station,currentImage);
                }
            });


        }
    }


    /**
     * Created in onCreate before the focus request, which depends on it.
     */
    private AudioFocusHelper mAudioFocusHelper;
    /**
     * Built once in onCreate and reused for every focus request and for abandoning focus in
     * onDestroy.
     */
    private AudioFocusRequestCompat mAudioFocusRequest;
    /**
     * User agent built from APPLICATION_NAME and passed to the ICY data source factory.
     */
    private String mUserAgent;


    /**
     * Holds only the most recently registered unplug receiver.
     */
    private HeadphoneUnplugReceiver mHeadphoneUnplugReceiver;

    @Override
    public void audioChanged() {

    }

    /**
     * Reports ExoPlayer's play-when-ready flag, so it is also true while buffering. It
     * dereferences player without a null check.
     */
    @Override
    public boolean isPlaying() {
        return player.getPlayWhenReady();
    }

    /**
     * Replays the held station with no ad. It does nothing when no station is held or focus is
     * refused.
     */
    @Override
    public void play() {
        Log.e( "StationLinearPlayer", "CBN_PLAY_play");
        playMedia(station,false);
    }
    @Override
    public void pause() {
        pauseMedia();
    }
    /**
     * Same effect as pause: playback stops but the service, session and notification stay.
     */
    @Override
    public void stop() {
        pauseMedia();
    }
    /**
     * Ignored once the player has been released.
     */
    @Override
    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume);
        }
    }

    /**
     * Receives state numbers from the player listener. It persists the state, records it in
     * playerSate and refreshes the session before any branch runs. State 5 shows a connectivity
     * toast; during an alarm it also hands off to DefaultAlarmService and stops this service.
     * State 2 ends alarm mode. A held station then stores the state, with 4 stored as 3.
     */
    @Override
    public void playerStateChanged(int playbackState) {
        PreferenceManager.getInstance(this).setPlayerPlayBackState(playbackState);
        playerSate = playbackState;
        updateSessionMetadata();
        NotificationHelper.update(this, station, mediaSession,currentImage);
        // Built on every call but started only on the alarm error path.
        Intent serviceIntent = new Intent(this, DefaultAlarmService.class);
        serviceIntent.setAction("com.fingent.lib.action.START");
        if (playbackState == 5) {
            Toast.makeText(this, "Please check your internet connectivity.", Toast.LENGTH_SHORT).show();
            // Station is cleared before stopSelf, so the station block below is skipped and
            // onDestroy reports a null station.
            if (isAlarm) {
                station = null;
                if (serviceListener != null) {
                    serviceListener.onAlarmError();
                }
                startService(serviceIntent);


                stopForeground(true);
                mediaSession.setActive(false);
                stopSelf();
            }
        }else if (playbackState == 2) {
            isAlarm = false;
            Log.d("StationLinearPlayer","PLAYBACK_STATE_STARTED");
            if(handler!=null)handler.removeCallbacks(null);
        }

        // Example: a report of 4 leaves playerSate at 4 (session paused) while the station records
        // 3, because the local variable is changed only after playerSate was saved.
        if (station != null) {

            if(playbackState==4)
            {
                if(handler!=null)handler.removeCallbacks(null);
                playbackState=3;
            }

            station.setPlaybackState(playbackState);
          updateSessionMetadata();
           NotificationHelper.update(this, station, mediaSession,currentImage);
            Log.d("MetadataCalling","firing from l service-682-");
            if (serviceListener != null) {
                serviceListener.onLinearStationUpdated(station,currentImage);
            }
        }
    }

    /**
     * May be null before the first play, after an alarm error or after LOGGED_IN.
     */
    public Station getCurrentStation() {
        return station;
    }
    public Bitmap getCurrentImage(){
        return currentImage;
    }
    /**
     * Returns the Gson JSON of the last regular song's station, or null if no such title has
     * arrived.
     */
    public String getPrevious() {
        return previousStation;
    }
    /**
     * Replaces any earlier listener; only the latest one is notified.
     */
    public void setCallbacks(ServiceListener callbacks) {
        serviceListener = callbacks;
    }
    /**
     * Contract for the bound client. Every call from this class happens only after a null check on
     * the field. getPlayerView is not called in this class.
     */
    public interface ServiceListener {
        void onLinearStationUpdated(Station station, Bitmap currentImage);
        void onAlarmStarted(Alarm alarm);
        void onAlarmError();
        PlayerView getPlayerView();
    }

    /**
     * Requests full, non-delayed focus for music media and does not pause when ducked. Its
     * listener comes from mAudioFocusHelper, bound to this IPlayBack, so onCreate must create the
     * helper first.
     */
    private AudioFocusRequestCompat createFocusRequest() {
        AudioAttributesCompat audioAttributes = new AudioAttributesCompat.Builder()
                .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC).build();
        return new AudioFocusRequestCompat.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setOnAudioFocusChangeListener(mAudioFocusHelper.getListenerForPlayer(this))
                .setAudioAttributes(audioAttributes)
                .setFocusGain(AudioManager.AUDIOFOCUS_GAIN)
                .setWillPauseWhenDucked(false)
                .setAcceptsDelayedFocusGain(false)
                .build();
    }

    /**
     * Lets a client in the same process get a direct reference to this service after binding.
     */
    public class LocalBinder extends Binder {
        public StationLinearPlayer getService() {
            return StationLinearPlayer.this;
        }
    }

    /**
     * playMedia registers it for ACTION_AUDIO_BECOMING_NOISY, so an audio output change such as
     * unplugging headphones during playback leads to pauseMedia.
     */
    public class HeadphoneUnplugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // It pauses only when a station is set and not already in state 3, 4 or 5.
            if (station != null && station.getPlaybackState()!=3 && station.getPlaybackState()!=4 && station.getPlaybackState()!=5) {
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                    pauseMedia();
                }
            }
        }
    }

    /**
     * Picks a source type from the URI with Util.inferContentType. DASH and SmoothStreaming read
     * manifests through manifestDataSourceFactory and chunks through mediaDataSourceFactory; HLS
     * uses only the media factory. Example: a ".m3u8" URI gives an HlsMediaSource, while a plain
     * stream URL infers TYPE_OTHER and throws IllegalStateException.
     */
    private MediaSource buildMediaSource(Uri uri) {
        int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(mediaDataSourceFactory), manifestDataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(mediaDataSourceFactory), manifestDataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Receives callbacks from the IcyDataSourceFactory built in playMedia. Start, buffer and stop
     * events only refresh the session and notification; stream titles rewrite the station's song
     * fields.
     */
    private final PlayerCallback playerCallback = new PlayerCallback() {
        @Override
        public void playerStarted() {
            // use this method to react to the player starting
            updateSessionMetadata();
            NotificationHelper.update(StationLinearPlayer.this, station, mediaSession,currentImage);
            Log.d("MetadataCalling","firing from l service-459-");
            Log.d("StationLinearPlayer", "PlayerCallback: playerStarted");
        }

        @Override
        public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {
            updateSessionMetadata();
            NotificationHelper.update(StationLinearPlayer.this, station, mediaSession,currentImage);
            Log.d("MetadataCalling","firing from l service-459-");
            Log.d("StationLinearPlayer", "audioBufferSizeMs: playerStarted"+audioBufferSizeMs);
        }

        @Override
        public void playerStopped(int perf) {
            updateSessionMetadata();
            // use this method to react to the player stopping
            Log.d("StationLinearPlayer", "PlayerCallback: playerStopped");
            NotificationHelper.update(StationLinearPlayer.this, station, mediaSession,currentImage);
           Log.d("MetadataCalling","firing from l service-313-");
            if(handler!=null)handler.removeCallbacks(null);
        }

        @Override
        public void playerException ( final Throwable t){
            // use this method to react to an exception in the player
            Log.d("StationLinearPlayer", "PlayerCallback: playerException");
            if(handler!=null)handler.removeCallbacks(null);
        }

        @Override
        public void playerMetadata(String key, String value) {
            // use this method to utilise the ICY song metadata

            if(key.equals("StreamTitle")) {
                if(station!=null && station.getPlaybackState()!=3
                        && station.getPlaybackState()!=4 && station.getPlaybackState()!=5) {

                    Log.d("StationLinearPlayer", "PlayerCallback: playerMetadata " + key + " : " + value);
                    // An empty title only resets the metadata text to the station name. Artist,
                    // song and artwork keep their previous values.
                    if (value.length() > 0) {
                        station.setsMetadata(value);
                        String sMetaData = station.getsMetadata();
                        Log.d("metadata", sMetaData);
                        // The ICY title is split on a resource-defined separator into artist, song
                        // and album; a song or album the title lacks is left empty.
                        String [] Bits   = sMetaData.split(getString(R.string.metadata_split));
                        station.setsCurrentArtist(Bits[0].trim());
                        station.setsCurrentSong(Bits.length > 1 ? Bits[1].trim() : "");
                        station.setsCurrentAlbum(Bits.length > 2 ? Bits[2].trim() : "");

                        // Fields past the album are optional. A title with three parts updates
                        // artist, song and album and leaves next song, image and purchase link as
                        // they were.
                        if (Bits.length > 3) {
                            station.setsNextSong(Bits[3].trim());
                        }
                        if (Bits.length > 4) {
                            station.setsCurrentPlayingImage(Bits[4].trim());
                        }
                        if (Bits.length > 5) {
                            station.setsSongPurchaseLink(Bits[5].trim());
                        }

                        // An ad-break artist is replaced by the app name. The ad's song text is
                        // moved into targeting, and the song shows the station name.
                        if (station.getsCurrentArtist().equals(getString(R.string.artist_ad_break))) {
                            station.setsCurrentArtist(getString(R.string.app_name));
                            station.setsTargeting(station.getsCurrentSong());
                            station.setsCurrentSong(station.getStationName());
                            station.setPlayingAd(true);
                            station.setPlayingNews(false);
                        } else if (station.getsCurrentSong().contains(getString(R.string.artist_news_update))) {
                            station.setsCurrentArtist(getString(R.string.news_update));
                            station.setsCurrentPlayingImage(station.getStation16x9Image());
                            station.setsCurrentSong(station.getStationName());
                            station.setPlayingNews(true);
                            station.setPlayingAd(false);
                        } else {
                            station.setPlayingAd(false);
                            // Only regular songs are snapshotted, so getPrevious never returns an
                            // ad or news entry.
                            Gson gson = new Gson();
                            previousStation = gson.toJson(station);
                        }

                        updateSessionMetadata();
                        NotificationHelper.update(StationLinearPlayer.this, station, mediaSession,currentImage);
                        Log.d("MetadataCalling","firing from l service-354-");
                        // A per-song image is kept only if it ends with one of the jpg, png or
                        // jpeg resource suffixes; anything else, including null, becomes the
                        // station's 16x9 image. This runs after the refresh above, which still
                        // uses the old currentImage.
                        if (station.getsCurrentPlayingImage() != null && station.getsCurrentPlayingImage().length() > 0 && (station.getsCurrentPlayingImage().endsWith(getString(R.string.jpg)) || station.getsCurrentPlayingImage().endsWith(getString(R.string.png)) || station.getsCurrentPlayingImage().endsWith(getString(R.string.jpeg)))) {
                        } else {
                            station.setsCurrentPlayingImage(station.getStation16x9Image());
                        }

                        // Listener and Glide work are posted to the main looper. The posted task
                        // re-checks listener and station, which may have changed by the time it
                        // runs.
                        Handler mHandler = new Handler(getMainLooper());
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Artwork is reloaded only while a listener is bound. With no
                                // listener, currentImage keeps the previous bitmap.
                                if (serviceListener != null && station!=null) {
                                    serviceListener.onLinearStationUpdated(station,currentImage);
                                    Glide.with(StationLinearPlayer.this).asBitmap().load(station.getsCurrentPlayingImage()).placeholder(R.drawable.ic_song_place_holder_radio).into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                                            int width = bitmap.getWidth();
                                            int height = bitmap.getHeight();

                                            // Same 200 px minimum as playMedia. Here a small image
                                            // also rewrites the station's image field to the 16x9
                                            // URL before reloading.
                                            if(height>=200 && width>=200){

                                                currentImage = bitmap;

                                                updateSessionMetadata();
                                                NotificationHelper.update(StationLinearPlayer.this, station, mediaSession,currentImage);
                                                Log.d("MetadataCalling","firing from l service-402-");
                                                if (serviceListener != null) {
                                                    serviceListener.onLinearStationUpdated(station,bitmap);
                                                }
                                            }else {
                                                station.setsCurrentPlayingImage(station.getStation16x9Image());
                                                Glide.with(StationLinearPlayer.this).asBitmap().load(station.getsCurrentPlayingImage()).placeholder(R.drawable.ic_song_place_holder_radio).into(new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                                        currentImage = bitmap;

                                                        updateSessionMetadata();
                                                        NotificationHelper.update(StationLinearPlayer.this, station, mediaSession,currentImage);
                                                        Log.d("MetadataCalling","firing from l service-383-");
                                                        if (serviceListener != null) {
                                                            serviceListener.onLinearStationUpdated(station,bitmap);
                                                        }
                                                    }
                                                    @Override
                                                    public void onLoadFailed(Drawable errorDrawable) {
                                                        super.onLoadFailed(errorDrawable);
                                                        // A failed fallback load leaves the station's image
                                                        // field pointing at the 16x9 URL and shows the
                                                        // placeholder.
                                                        currentImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_song_place_holder_radio);
                                                        updateSessionMetadata();
                                                        NotificationHelper.update(StationLinearPlayer.this, station, mediaSession,currentImage);
                                                        Log.d("MetadataCalling","firing from l service-394-");
                                                        if (serviceListener != null) {
                                                            serviceListener.onLinearStationUpdated(station,currentImage);
                                                        }
                                                    }
                                                });
                                            }

                                        }
                                        @Override
                                        public void onLoadFailed(Drawable errorDrawable) {
                                            super.onLoadFailed(errorDrawable);
                                            // A failed first load goes straight to the placeholder
                                            // without trying the 16x9 image.
                                            currentImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_song_place_holder_radio);
                                            updateSessionMetadata();
                                            NotificationHelper.update(StationLinearPlayer.this, station, mediaSession,currentImage);
                                            Log.d("MetadataCalling","firing from l service-414-");
                                            if (serviceListener != null) {
                                                serviceListener.onLinearStationUpdated(station,currentImage);
                                            }
                                        }
                                    });
                                }
                            }
                        });

                    } else {
                        station.setsMetadata(station.getStationName());
                    }
                }
            }
        }

        @Override
        public void playerAudioTrackCreated(AudioTrack audioTrack) {
            // use this to access the audio track which has just been created within the decoder
        }
    };

    /**
     * Does nothing when no station is held; otherwise player must be non-null because it is
     * dereferenced. Title fields fall back to the station name, and artist, album and subtitle
     * fall back to an empty string. Composer, writer, genre and author carry fixed literal
     * strings. Art is currentImage and may be null.
     */
    private void updateSessionMetadata() {
    if(station!=null) {

        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, (station.getsCurrentArtist()!=null && station.getsCurrentArtist().length()>0)?station.getsCurrentArtist():"")
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, (station.getsCurrentSong()!=null && station.getsCurrentSong().length()>0)?station.getsCurrentSong():station.getStationName())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, (station.getsCurrentArtist()!=null && station.getsCurrentArtist().length()>0)?station.getsCurrentArtist():"")
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM,(station.getsCurrentArtist()!=null && station.getsCurrentArtist().length()>0)?station.getsCurrentArtist():"")
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE,  (station.getsCurrentSong()!=null && station.getsCurrentSong().length()>0)?station.getsCurrentSong():station.getStationName())
                .putString(MediaMetadataCompat.METADATA_KEY_COMPOSER,  "METADATA_KEY_COMPOSER")
                .putString(MediaMetadataCompat.METADATA_KEY_WRITER,  "METADATA_KEY_WRITER")
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE,  "METADATA_KEY_GENRE")
                .putString(MediaMetadataCompat.METADATA_KEY_AUTHOR,  "METADATA_KEY_AUTHOR")
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, (station.getsCurrentArtist()!=null && station.getsCurrentArtist().length()>0)?station.getsCurrentArtist():"")
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, (station.getsCurrentArtist()!=null && station.getsCurrentArtist().length()>0)?station.getsCurrentArtist():"")
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, currentImage)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, currentImage)
                .build();


        int playbackStateCompat;

        getPlayer().getPlaybackState();
        // Example: playerSate 3 publishes PAUSED, while 2 or the initial 0 publishes PLAYING.
        if(playerSate==3 || playerSate==4 || playerSate==4 || playerSate==6) {
            playbackStateCompat = PlaybackStateCompat.STATE_PAUSED;
        }else{
            playbackStateCompat = PlaybackStateCompat.STATE_PLAYING;
        }

        // The current window index is passed in the position argument at normal speed 1. Only
        // play/pause, next and previous are advertised.
        PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                .setState(playbackStateCompat, getPlayer().getCurrentWindowIndex(), 1f)
                .setActions(
                        PlaybackStateCompat.ACTION_PLAY_PAUSE
                                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .build();

        // Playback state is published before metadata on each refresh.
        mediaSession.setPlaybackState(playbackState);
        mediaSession.setMetadata(metadata);
    }
    }



    /**
     * Returns null once onDestroy has released the player.
     */
    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * Static, so every instance shares this counter. Each handler run adds 5 to it and the start
     * method resets it.
     */
    static long ti = 0 ;
    Handler handler;
    /**
     * Starts a self-rescheduling 5-second check for the given station id. A run reschedules only
     * while player and station exist, the id matches the last selected id (ignoring case) and the
     * player is STATE_READY. It refreshes listener and notification when ti is a multiple of 10.
     * Example: runs at 5 s, 10 s and 15 s see ti 0, 5 and 10, so updates fire at 5 s and 15 s.
     */
    public void EngagementTarckingHandler(final String StationID){

        ti = 0 ;

         // new Handler() binds to the calling thread's looper, so this method must be called from
         // a thread that has one, such as the main thread.
         handler = new Handler();
         handler.postDelayed(new Runnable() {
             public void run() {
                 Log.d("handlercalling","onlienar----"+ti);
                 if(player!=null) {
                     if(station !=null) {
                         String lastSelectedStationId = PreferenceManager.getInstance(StationLinearPlayer.this).getLastSelectedStationId();
                         if (StationID.equalsIgnoreCase(lastSelectedStationId) && player.getPlaybackState() == Player.STATE_READY) {

                             if (player != null) {

                                 if (ti % 10 == 0 ) {
                                     if (serviceListener != null) {
                                         serviceListener.onLinearStationUpdated(station,currentImage);
                                         NotificationHelper.update(StationLinearPlayer.this, station, mediaSession,currentImage);
                                         Log.d("handlercalling","onlienar working -updating "+ti);
                                     }
                                 }
                                 Log.d("handlercalling","onlienar post delayed calling---"+ti);
                                 handler.postDelayed(this, 5000);
                             }
                         } else{
                             Log.d("handlercalling","onlienar removed----"+ti);
                             // A mismatched id or a non-ready player ends the loop. A null player
                             // or station also ends it, because nothing is reposted.
                             handler.removeCallbacks(this);
                         }
                     }
                 }

                 ti = ti+5;
             }
         }, 5000);

    }

    /**
     * Set from the REPLAY intent's extra, defaulting to 0.
     */
    long seekPostion =0;

}
