/*
 * Builds and posts the audio service's media-control notification and a separate alarm
 * notification, keeping the state they share in static fields. show and update both call
 * getNotificationBuilder. That method reads AudioPlayerService's static fields
 * playbackStateBackUp, VideoAdShowing, MSong and MArtist to choose the title, the text and whether
 * a pause or a play action appears, and the result is posted under id 101. showAlarmError and
 * showAlrmNOtificaiton post under id 104 on the alarm channel. mSession must be set before a
 * builder runs for the session token to be attached, and cancelNotification removes both ids and
 * their channels.
 */
package com.melmetor.cbnradio.services_new;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.models.OnDemandSong;
import com.melmetor.cbnradio.views.home.HomeActivity;

/**
 * Every member is static, so one notification and one session reference are shared by all callers
 * in the process.
 */
public class PlayerNotificaiton implements CBNKeys {

    /**
     * Holds the most recent notification built by show, showAlarmError or update; each call
     * replaces it.
     */
    private static Notification mNotification = null;
    /**
     * Read by getNotificationBuilder. show always overwrites it, but update overwrites it only
     * with a non-null session, so passing null to update keeps the previous session.
     */
    private static MediaSessionCompat mSession;
    /**
     * Request code for the dismiss broadcast. createOnDismissedIntent passes it for both the
     * cancel button and the delete intent, so both resolve to the same PendingIntent.
     */
    public static final int NOTIFICATION_DISMISS_RECEIVER_ID = 89238423;
    /**
     * Set by show to a broadcast aimed at NotificationDismissedReceiver, built with the same
     * request code as the dismiss intents.
     */
    static PendingIntent pendingCancelIntent;

    public static void show(Service service, MediaSessionCompat session, OnDemandSong onDemandSong, Bitmap artwork, String stationName) {
        mSession = session;
        // On API 26 and above the channel must exist before startForeground posts on it, so it is
        // created before the builder is used.
        createNotificationChannel(service);
        NotificationCompat.Builder builder = getNotificationBuilder(service, onDemandSong, artwork, stationName);
        mNotification = builder.build();
        Intent intent = new Intent(service, NotificationDismissedReceiver.class);
        pendingCancelIntent = PendingIntent.getBroadcast(service.getApplicationContext(), NOTIFICATION_DISMISS_RECEIVER_ID, intent, PendingIntent.FLAG_MUTABLE);
        // Uses id 101, the same id update notifies with, so later updates replace this
        // notification in place instead of adding a second one.
        service.startForeground(101, mNotification);
    }

    public static void showAlarmError(Service service) {
        // Creates the alarm channel first, then starts foreground under id 104, the id that
        // cancelNotification and cancelAlarmErrorNotification cancel.
        createNotificationChannelAlarmError(service);
        NotificationCompat.Builder builder = getNotificationBuilderAlarmError(service);
        mNotification = builder.build();
        service.startForeground(104, mNotification);
    }


    /**
     * Tapping the notification opens HomeActivity with the STOP_ALARM action. Swiping it away
     * sends the DEFAULTALARMOFF action to AudioPlayerService.
     */
    private static NotificationCompat.Builder getNotificationBuilderAlarmError(Context context) {
        Intent alarmOffIntent = new Intent(context, AudioPlayerService.class);
        alarmOffIntent.setAction("com.fingent.lib.action.DEFAULTALARMOFF");
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setAction("com.fingent.lib.action.STOP_ALARM");
        // With CLEAR_TOP and SINGLE_TOP, an existing HomeActivity at the top of the task receives
        // the intent through onNewIntent instead of a new instance being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingLaunchIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        PendingIntent pendingAlarmOffIntent = PendingIntent.getService(context, 0, alarmOffIntent, PendingIntent.FLAG_MUTABLE);

        // This channel id must match the one created in createNotificationChannelAlarmError, or on
        // API 26 and above the notification has no channel to post on.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notificationChannelIdPlaybackChannelAlarmCbn");
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        builder.setSmallIcon(R.drawable.ic_notification_music)
                .setContentTitle("Alarm")
                .setContentText("CBN Radio is being played")
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setShowWhen(false)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setContentIntent(pendingLaunchIntent)
                .setDeleteIntent(pendingAlarmOffIntent);
        return builder;
    }


    /**
     * Uses the application context. An equal intent with the same request code yields the same
     * PendingIntent on each call.
     */
    private static PendingIntent createOnDismissedIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        return PendingIntent.getBroadcast(context.getApplicationContext(), notificationId, intent, PendingIntent.FLAG_MUTABLE);
    }

    private static void createNotificationChannel(Context context) {
        // Channels exist only from API 26. Below that the builder's channel id is ignored, so
        // nothing is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.notification_channel_playback_name);
            String description = context.getString(R.string.notification_channel_playback_description);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel("notificationChannelIdPlaybackChannelCbn", name, importance);
            notificationChannel.setDescription(description);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                try {
                    // Removes the channel with id notificationChannelIdPlaybackChannel, which
                    // differs from the id created below. A failure is only logged, so creation
                    // still goes ahead.
                    notificationManager.deleteNotificationChannel("notificationChannelIdPlaybackChannel");
                } catch (Exception exception) {
                    Log.e("Runtime exception",exception.toString());
                }
                // Creating a channel whose id already exists does not fail, so repeated show calls
                // can run this safely each time.
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Follows the same pattern as createNotificationChannel for the alarm channel id, without
     * setting a description.
     */
    private static void createNotificationChannelAlarmError(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.notification_channel_playback_name);
            String description = context.getString(R.string.notification_channel_playback_description);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel("notificationChannelIdPlaybackChannelAlarmCbn",name,importance);
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                // Deletes a channel whose id differs from the one created next. Any exception is
                // logged so the create call still runs.
                notificationManager.deleteNotificationChannel("notificationChannelIdPlaybackChannelAlarm");
            }catch (Exception exception){
                Log.e("Runtime exception",exception.toString());
            }
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }


    public static void update(final Service service, OnDemandSong onDemandSong, MediaSessionCompat mediaSessionCompat, Bitmap painterBitmap, String stationName) {
        // A null session leaves mSession unchanged, so the notification keeps the token from the
        // last show call.
        if (mediaSessionCompat != null) {
            mSession = mediaSessionCompat;
        }
        NotificationCompat.Builder builder = getNotificationBuilder(service, onDemandSong, painterBitmap, stationName);
        mNotification = builder.build();
        final NotificationManager notificationManager =
                (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no song, notify is skipped here, but startForeground below still posts the
        // station-name version under id 101.
        if (notificationManager != null && onDemandSong != null) {
            notificationManager.notify(101, mNotification);
        }
        if (onDemandSong != null) {
            // With a song and playbackStateBackUp equal to 3, 4 or 5, the service stays in the
            // foreground only while VideoAdShowing is true. Otherwise stopForeground(false) drops
            // foreground status but leaves the notification shown. For example, a song with state
            // 4 and no ad runs stopForeground(false); the builder has marked it not ongoing, so
            // the user can swipe it away.
            if (AudioPlayerService.playbackStateBackUp == 3 || AudioPlayerService.playbackStateBackUp == 4 || AudioPlayerService.playbackStateBackUp == 5) {
                if(AudioPlayerService.VideoAdShowing){
                    service.startForeground(101, mNotification);
                }else {
                    service.stopForeground(false);
                }
            } else {
                service.startForeground(101, mNotification);
            }
        } else {
            service.startForeground(101, mNotification);
        }
    }

    /**
     * Assembles the media notification from the song or the station name, the artwork, the session
     * token and the current AudioPlayerService state. The playback state decides whether pause or
     * play is offered, and whether the notification is ongoing.
     */
    private static NotificationCompat.Builder getNotificationBuilder(Context context, OnDemandSong onDemandSong, Bitmap painterBitmap, String stationName) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setAction("com.fingent.lib.action.SHOW_PLAYER");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Intent pauseIntent = new Intent(context, AudioPlayerService.class);
        pauseIntent.setAction("com.fingent.lib.action.PAUSE");
        Intent skipIntent = new Intent(context, AudioPlayerService.class);
        skipIntent.setAction("com.fingent.lib.action.SKIP");
        Intent playIntent = new Intent(context, AudioPlayerService.class);
        playIntent.setAction("com.fingent.lib.action.PLAY");
        Intent dismissIntent = new Intent(context, AudioPlayerService.class);
        dismissIntent.setAction("com.fingent.lib.action.DISMISS");

        // Each service action gets its own request code (10, 11, 12 and 13) besides its own action
        // string.
        PendingIntent pendingPauseIntent = PendingIntent.getService(context, 10, pauseIntent, PendingIntent.FLAG_MUTABLE);
        PendingIntent pendingPlayIntent = PendingIntent.getService(context, 11, playIntent, PendingIntent.FLAG_MUTABLE);
        PendingIntent dismissPlayIntent = PendingIntent.getService(context, 12, dismissIntent, PendingIntent.FLAG_MUTABLE);

        PendingIntent pendingSkipIntent = PendingIntent.getService(context, 13, skipIntent, PendingIntent.FLAG_MUTABLE);
        PendingIntent.getBroadcast(context,15,new Intent(context, NotificationDeleteReceiver.class),PendingIntent.FLAG_MUTABLE);
        PendingIntent pendingLaunchIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);


        // The order in which actions are added matters: setShowActionsInCompactView(0, 1) below
        // refers to the first two actions, which are pause or play followed by skip.
        NotificationCompat.Action pause = new NotificationCompat.Action(R.drawable.ic_pause, "pause", pendingPauseIntent);
        NotificationCompat.Action play = new NotificationCompat.Action(R.drawable.ic_play, "play", pendingPlayIntent);
        NotificationCompat.Action skipNext = new NotificationCompat.Action(R.drawable.ic_skip_next, "skip", pendingSkipIntent);
        androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();

        // The session activity is pointed at the player screen only when the song has a title.
        if (onDemandSong != null && !TextUtils.isEmpty(onDemandSong.getTitle())) {
            if (mSession != null)
                mSession.setSessionActivity(pendingLaunchIntent);
        }

        // The session token links the notification to the media session, so system media controls
        // act on that session.
        if (mSession != null)
            mediaStyle.setMediaSession(mSession.getSessionToken());

        mediaStyle.setShowCancelButton(true);
        mediaStyle.setCancelButtonIntent(createOnDismissedIntent(context, NOTIFICATION_DISMISS_RECEIVER_ID));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notificationChannelIdPlaybackChannelCbn");
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // The dismiss broadcast is the initial delete intent. For a song with a title it is
        // replaced further down by the DISMISS service intent.
        builder.setSmallIcon(R.drawable.ic_notification_music)
                .setDeleteIntent(createOnDismissedIntent(context, NOTIFICATION_DISMISS_RECEIVER_ID));
        if (painterBitmap != null) {
            builder.setLargeIcon(painterBitmap);
        } else {
            // Falls back to a drawable when no artwork is passed. painterBitmap is reassigned so
            // the station branch below reuses the same fallback.
            painterBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_launcher_foreground_pn);
            builder.setLargeIcon(painterBitmap);
        }

        if (onDemandSong != null) {
            mediaStyle.setShowActionsInCompactView(0, 1);
            // An empty title falls back to AudioPlayerService.MSong and an empty artist to
            // MArtist. The VideoAdShowing block below sets the final values over these.
            if (TextUtils.isEmpty(onDemandSong.getTitle())) {
                builder.setContentTitle(AudioPlayerService.MSong);
            } else {
                builder.setContentTitle(onDemandSong.getTitle());
            }
            if (TextUtils.isEmpty(onDemandSong.getArtist())) {
                builder.setContentText(AudioPlayerService.MArtist);
            } else {
                builder.setContentText(onDemandSong.getArtist());
            }

            // While a video ad is showing, the title becomes "Advertisement" with empty text,
            // whatever the song fields hold.
            if(AudioPlayerService.VideoAdShowing) {
                builder.setContentTitle("Advertisement");
                builder.setContentText("");
            } else {
                if (TextUtils.isEmpty(onDemandSong.getTitle())) {
                    builder.setContentTitle(AudioPlayerService.MSong);
                } else {
                    builder.setContentTitle(onDemandSong.getTitle());
                }
                if (TextUtils.isEmpty(onDemandSong.getArtist())) {
                    builder.setContentText(AudioPlayerService.MArtist);
                } else {
                    builder.setContentText(onDemandSong.getArtist());
                }
            }
        } else {
            // Without a song, only the station name is shown. If stationName is also null, no
            // title or text is set.
            if (stationName != null) {
                builder.setContentTitle(stationName);
                builder.setContentText("");
                builder.setLargeIcon(painterBitmap);
            }
        }
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setShowWhen(false);
        builder.setStyle(mediaStyle);

        // Only a song with a non-empty title gets the launch content intent and the DISMISS delete
        // intent. Otherwise the delete intent stays the dismiss broadcast set above.
        if (onDemandSong != null && !TextUtils.isEmpty(onDemandSong.getTitle())) {
            builder.setContentIntent(pendingLaunchIntent);
            builder.setDeleteIntent(dismissPlayIntent);
        }

        if (onDemandSong != null) {
            // For example, a song with state 2 becomes ongoing with pause and then skip, and both
            // appear in the compact view. The same song with state 3 is not ongoing and shows play
            // and then skip.
            if (AudioPlayerService.playbackStateBackUp != 3 && AudioPlayerService.playbackStateBackUp != 4 && AudioPlayerService.playbackStateBackUp != 5) {
                builder.setOngoing(true)
                        .addAction(pause);
            } else {
                builder.setOngoing(false)
                        .addAction(play);
            }
            builder.addAction(skipNext);
        } else {
            // With no song only play is added, and no compact-view indices are set, so the single
            // action never falls outside the range.
            builder.setOngoing(false)
                    .addAction(play);
        }
        return builder;
    }

    /**
     * Alarm Notificaiton*
     */
    public static void showAlrmNOtificaiton(Context context) {
        // Posts the alarm notification with notify instead of startForeground, using id 104 on the
        // alarm channel. The channel is deleted and recreated first, and auto-cancel removes the
        // notification once it is tapped.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel("notificationChannelIdPlaybackChannelAlarmCbn", "CBN", importance);
            try {
                notificationManager.deleteNotificationChannel("notificationChannelIdPlaybackChannelAlarmCbn");
            }catch (Exception exception){
                Log.e("Runtime exception",exception.toString());
            }
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "notificationChannelIdPlaybackChannelAlarmCbn")
                .setSmallIcon(R.drawable.ic_notification_music)
                .setContentTitle("Alarm")
                .setAutoCancel(true)
                .setContentText("CBN Radio is being played");
        Intent intent = new Intent(context, HomeActivity.class);
        // The TaskStackBuilder wraps the HomeActivity intent into a PendingIntent that launches it
        // as a task stack.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_MUTABLE
                );
        mBuilder.setContentIntent(resultPendingIntent);
        notificationManager.notify(104, mBuilder.build());
    }


    /**
     * Cancels ids 101 and 104, then on API 26 and above deletes both channels when they exist. The
     * outer try logs any failure instead of throwing, and show and showAlarmError recreate their
     * channels before posting again.
     */
    public static void cancelNotification(Context ctx) {
        NotificationManager notificationManager;
        try {
            notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(101);
                notificationManager.cancel(104);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if(notificationManager != null) {
                    if(notificationManager.getNotificationChannel("notificationChannelIdPlaybackChannelCbn") != null){
                    try {
                        notificationManager.deleteNotificationChannel("notificationChannelIdPlaybackChannelCbn");
                    } catch (Exception exception) {
                        Log.e("Runtime exception", exception.toString());
                    }
                }
                if(notificationManager.getNotificationChannel("notificationChannelIdPlaybackChannelAlarmCbn") != null){
                        try {
                            notificationManager.deleteNotificationChannel("notificationChannelIdPlaybackChannelAlarmCbn");
                        } catch (Exception exception) {
                            Log.e("Runtime exception", exception.toString());
                        }
                    }
                }
            }
        } catch (Exception exception) {
            Log.e("Delete chnl Exception", exception.toString());
        }
    }



    /**
     * Cancels only the alarm id 104 and deletes the alarm channel, leaving the media notification
     * under id 101 and its channel in place.
     */
    public static void cancelAlarmErrorNotification(Context ctx) {
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(104);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(notificationManager != null){
                notificationManager.deleteNotificationChannel("notificationChannelIdPlaybackChannelAlarmCbn");
            }
        }
    }
}
