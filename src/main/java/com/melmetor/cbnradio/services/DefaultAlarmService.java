/*
 * Plays the bundled default alarm sound as an Android service that can be started and bound. A
 * START intent turns a one-shot alarm off in storage, announces the alarm through a local
 * broadcast and the bound listener, and plays the raw sound with a new ExoPlayer. A STOP_ALARM
 * intent or onDestroy stops playback and tells the listener. A bound client gets the service
 * through LocalBinder and registers itself with setCallbacks. Its IPlayBack methods only pause the
 * player or report the static playing flag.
 */
package com.melmetor.cbnradio.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.AudioAttributesCompat;
import androidx.media.AudioManagerCompat;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.AudioFocusHelper;
import com.melmetor.cbnradio.helpers.AudioFocusRequestCompat;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.NotificationHelper;
import com.melmetor.cbnradio.interfaces.IPlayBack;
import com.melmetor.cbnradio.models.Alarm;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

/**
 * Service to handle default alarms
 */
public class DefaultAlarmService extends android.app.Service implements CBNKeys, IPlayBack {

    /**
     * The flag is static, so it is shared with every other reader in the process and outlives this
     * instance. It is set when a START begins playback and cleared on stop and destroy.
     */
    public static boolean isPlaying;
    private String TAG = "DefaultAlarmService";
    private SimpleExoPlayer player;
    /**
     * The bound client, set through setCallbacks and cleared on unbind and destroy. Every call on
     * it is null-checked.
     */
    private DefaultAlarmListener serviceListener;
    private IBinder mBinder;

    private AudioFocusHelper mAudioFocusHelper;
    private AudioFocusRequestCompat mAudioFocusRequest;
    /**
     * Only unregistered in onDestroy, and only when it is non-null.
     */
    private DefaultAlarmService.HeadphoneUnplugReceiver mHeadphoneUnplugReceiver;

    //Interface for DefaultAlarmService
    public interface DefaultAlarmListener {
        /**
         * Fired on START, right after the local broadcast has been sent.
         */
        void onDefaultAlarmStarted();

        void onAlarmStopped();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //Audio Focus
        mAudioFocusHelper = new AudioFocusHelper(this);
        // The helper must exist first, because createFocusRequest asks it for the focus-change
        // listener.
        mAudioFocusRequest = createFocusRequest();

    }

    /**
     * Handles two actions: STOP_ALARM ends the alarm and the service, and START marks a one-shot
     * alarm off and plays the raw alarm sound in the foreground. A null intent or any other action
     * only returns START_NOT_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        //Stop Alarm Action
        if (intent != null && intent.getAction() != null && intent.getAction().equals("com.fingent.lib.action.STOP_ALARM")) {

            Log.d(TAG, "ACTION_STOP_ALARM");
            NotificationHelper.cancelNotificationAlarm(this);
            isPlaying = false;
            if (player != null)
                player.setPlayWhenReady(false);
            if (serviceListener != null)
                serviceListener.onAlarmStopped();
            // Removes the foreground state and its notification first, then ends the service,
            // which leads to onDestroy releasing the player.
            stopForeground(true);
            stopSelf();

            //START action
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals("com.fingent.lib.action.START")) {

            Log.d(TAG, "ACTION_START");

            //Bundle for getting alarm values
            Alarm alarm = intent.getBundleExtra("STATION_BUNDLE").getParcelable("ALARM");

            // Only non-repeating alarms are switched off, so the stored record shows them as off
            // after they ring. Repeating alarms stay on.
            if (alarm != null && !alarm.isRepeatOn()) {
                alarm.setAlarmOn(false);
                // The thread pool executor lets this update run alongside other AsyncTasks instead
                // of queueing behind them on the serial default.
                new AlarmUpdateAsync(this, alarm).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            // The local broadcast reaches receivers in this process whether or not a client is
            // bound. The listener call below reaches only the bound client.
            Intent broadcastIntent = new Intent("event_default_alarm_started");
            broadcastIntent.putExtra("message", "Default alarm started");
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

            if (serviceListener != null)
                serviceListener.onDefaultAlarmStarted();

            // Builds a URI for the raw alarm resource, which both the data source and the media
            // item use.
            DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.alarm_default));
            final RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(this);

            try {
                // The source is opened here once. If that fails, the error is only printed and
                // playback still goes ahead with this source.
                rawResourceDataSource.open(dataSpec);
            } catch (RawResourceDataSource.RawResourceDataSourceException e) {
                e.printStackTrace();
            }

            // The factory hands out this same pre-opened source on every request, instead of
            // creating a new one.
            DataSource.Factory factory = () -> rawResourceDataSource;
            // Each START builds a new player and stores it in the field that stop and destroy act
            // on.
            player = new SimpleExoPlayer.Builder(this).build();
            player.setMediaSource(new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(dataSpec.uri)));
            player.prepare();
            player.setPlayWhenReady(true);
            isPlaying = true;
            NotificationHelper.showAlarmNotification(this);
        }

        // The system does not recreate the service after killing it, so an alarm interrupted that
        // way does not restart.
        return START_NOT_STICKY;
    }

    /**
     * Pause local media
     */
    private void justpauseMedia() {
        // Pauses without releasing, so playback can resume and the player stays allocated until
        // onDestroy.
        if (player != null)
            player.setPlayWhenReady(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        isPlaying = false;
        // The player is released before the field is cleared, so no later call reaches a released
        // player through this field.
        if (player != null)
            player.release();
        serviceListener = null;
        player = null;

        //Abandon audio focus
        if (mAudioFocusHelper != null && mAudioFocusRequest != null)
            mAudioFocusHelper.abandonAudioFocus(mAudioFocusRequest);

        // unregisterReceiver throws if the receiver was never registered, which is why the call is
        // wrapped here.
        try {
            if (mHeadphoneUnplugReceiver != null) {
                //unregister receiver
                unregisterReceiver(mHeadphoneUnplugReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Cancel notification
        NotificationHelper.cancelNotification(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, and every binder returns this same service.
        mBinder = new DefaultAlarmService.LocalBinder();
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The listener is dropped on unbind, so the service never calls back into a client that
        // has gone away.
        serviceListener = null;
        mBinder = null;
        return super.onUnbind(intent);
    }

    /**
     * Binder class for binding this service to activity to get methods from this class
     */
    public class LocalBinder extends Binder {
        public DefaultAlarmService getService() {
            return DefaultAlarmService.this;
        }
    }

    /**
     * Receive event when the headphones are unplugged off the jack
     */
    public class HeadphoneUnplugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An unplug only pauses the player. It does not clear isPlaying or stop the service.
            justpauseMedia();
        }
    }

    /**
     * Builds the audio focus request used for alarm playback
     *
     * @return AudioFocusRequestCompat object
     */
    private AudioFocusRequestCompat createFocusRequest() {
        // Describes the playback as media usage with music content when focus is requested.
        AudioAttributesCompat attributes =
                new AudioAttributesCompat.Builder()
                        .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                        .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                        .build();
        // Asks for permanent focus without delayed grants. With setWillPauseWhenDucked(false), a
        // duck request is left to the listener rather than causing a pause.
        return new AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
                // Need to implement in order to respond to focus changes correctly
                .setOnAudioFocusChangeListener(mAudioFocusHelper.getListenerForPlayer(this))
                .setAudioAttributes(attributes)
                .setFocusGain(AudioManagerCompat.AUDIOFOCUS_GAIN)
                .setWillPauseWhenDucked(false)
                .setAcceptsDelayedFocusGain(false)
                .build();
    }

    @Override
    public void play() {

    }

    @Override
    public void pause() {
        justpauseMedia();
    }

    @Override
    public void stop() {
        // Stop behaves exactly like pause: the player is paused and kept, and isPlaying is left as
        // it was.
        justpauseMedia();
    }

    @Override
    public boolean isPlaying() {
        // Returns the static flag, not the player's own state, so a pause through this interface
        // still reports true.
        return isPlaying;
    }

    /**
     * Set Callbacks interface object
     *
     * @param callbacks
     */
    public void setCallbacks(DefaultAlarmListener callbacks) {
        // Replaces any previous listener. Unbind or destroy clears it again.
        serviceListener = callbacks;
    }

    @Override
    public void setVolume(float volume) {

    }
}
