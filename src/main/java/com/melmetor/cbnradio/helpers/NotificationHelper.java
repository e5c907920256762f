/*
 * Builds and posts one notification under id 104, shared by the linear station player, the
 * on-demand player and the alarm service while they run in the foreground. The show methods make
 * sure the channel exists, build through a getNotificationBuilder overload, and call
 * startForeground. The update methods rebuild, re-post under the same id, and drop foreground
 * status when playback state is 3, 4 or 5. Both builders read the media session held in a static
 * field, so a show call, or an update with a non-null session, must come before any build. The
 * cancel methods remove the notification and, on API 26 and later, delete the channel.
 */
package com.melmetor.cbnradio.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.models.OnDemandSong;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.services.DefaultAlarmService;
import com.melmetor.cbnradio.services.OnDemandPlayer;
import com.melmetor.cbnradio.services.StationLinearPlayer;
import com.melmetor.cbnradio.views.home.HomeActivity;

public final class NotificationHelper implements CBNKeys {

    /**
     * Last built notification. Each show or update overwrites it, and it is the object handed to
     * startForeground.
     */
    private static Notification mNotification;
    /**
     * Media session read by both builders for the session activity and the MediaStyle token. It is
     * static, so whichever player last called show, or passed a non-null session to update, owns
     * it.
     */
    private static MediaSessionCompat mSession;

    //Show notification in stationlinerplayer service
    public static void show(
            Service service,
            MediaSessionCompat session,
            Station station, Bitmap bimap) {

        // Must be set before building, because getNotificationBuilder dereferences mSession for
        // setSessionActivity and the session token.
        mSession = session;

        // On API 26 and later a notification can only be posted on an existing channel.
        // Re-creating the same channel id is harmless and also restores the channel after
        // cancelNotification has deleted it.
        createNotificationChannel(service);

        mNotification = getNotificationBuilder(service, station, bimap).build();

        // Promotes the service to foreground under id 104. Update and cancel use the same id, so
        // every entry point replaces the current notification instead of stacking a new one.
        service.startForeground(104, mNotification);
    }

    //Show notification in OnDemandplayer service
    public static void show(
            Service service,
            MediaSessionCompat session,
            OnDemandSong onDemandSong, Bitmap bimap, Station station) {
        mSession = session;

        createNotificationChannel(service);

        // Uses the on-demand overload, which adds a skip action and falls back to the launcher
        // background image when no bitmap is given.
        mNotification = getNotificationBuilder(service, onDemandSong, bimap, station).build();

        service.startForeground(104, mNotification);
    }

    /**
     * Posts a plain, non-media alarm notification under the same id 104 and channel, so it
     * replaces any playback notification currently shown.
     */
    public static void showAlarmNotification(Service service) {

        createNotificationChannel(service);

        mNotification = getAlarmNotification(service);
        Log.d("alarmtesting", "showalarm1");
        Log.d("alarmtesting", "showalarm2");
        Log.d("alarmtesting", "showalarm3");
        service.startForeground(104, mNotification);
    }


    /**
     * Synchronized on the class, so two calls to this method run one at a time while they write
     * mSession and mNotification.
     */
    public synchronized static void update(
            final Service service,
            Station station, MediaSessionCompat mediasession, Bitmap bimap) {


        // A null station means there is nothing to show. Returning here also avoids the
        // getStationName call below.
        if (station == null) {
            return;
        }
        Log.e("StationLinearPlayer", station.getStationName());
        // A null session keeps the one stored by an earlier call, so callers of update need not
        // hold the session.
        if (mediasession != null) {
            mSession = mediasession;
        }

        mNotification = getNotificationBuilder(service, station, bimap).build();

        // Posting under id 104 replaces the existing notification in place. Unlike show, this
        // creates no channel, so it relies on show having run first.
        final NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            Log.e("StationLinearPlayer", station.getStationName());
            notificationManager.notify(104, mNotification);
        }

        // In states 3, 4 or 5 the builder marks the notification not ongoing and shows a play
        // action. stopForeground(false) then ends foreground status but leaves the notification
        // visible, so the user can swipe it away, which fires the DISMISS delete intent.
        if (station.getPlaybackState() == 3
                || station.getPlaybackState() == 4
                || station.getPlaybackState() == 5) {
            service.stopForeground(false);
        }


    }

    //OnDemand player service
    public static void update(
            final Service service,
            OnDemandSong onDemandSong, MediaSessionCompat mediasession, Bitmap bimap, Station station) {


        // Same session rule as the station update: a null session keeps the stored one.
        if (mediasession != null) {
            mSession = mediasession;
        }

        // The notification is built even when the song is null, and the field keeps that build,
        // but it is only posted when a song is present.
        mNotification = getNotificationBuilder(service, onDemandSong, bimap, station).build();

        final NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null && onDemandSong != null) {

            notificationManager.notify(104, mNotification);
        }


        // With no song, foreground status is left as it is.
        if (onDemandSong != null) {
            if (onDemandSong.getPlayBackState() == 3
                    || onDemandSong.getPlayBackState() == 4
                    || onDemandSong.getPlayBackState() == 5) {
                service.stopForeground(false); //false removes only if its dismissed
            }
        }

    }

    /**
     * The Dismiss action starts DefaultAlarmService with STOP_ALARM, while tapping or swiping the
     * notification opens HomeActivity with the same action. Request code 0 is reused, but activity
     * and service pending intents are matched separately, so they do not collide.
     */
    private static Notification getAlarmNotification(Context context) {

        Intent dismissIntent = new Intent(context, DefaultAlarmService.class);
        dismissIntent.setAction("com.fingent.lib.action.STOP_ALARM");

        Intent showAlarmIntent = new Intent(context, HomeActivity.class);
        showAlarmIntent.setAction("com.fingent.lib.action.STOP_ALARM");
        // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity and delivers the intent to it
        // rather than stacking a new instance.
        showAlarmIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent deleteIntent = PendingIntent.getActivity(context, 0, showAlarmIntent, PendingIntent.FLAG_MUTABLE);

        PendingIntent pendingIntent = PendingIntent.getService(context, 0, dismissIntent, PendingIntent.FLAG_MUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notificationChannelIdPlaybackChannelAlarmCbn");

        Intent intentDialog = new Intent(context, DefaultAlarmService.class);

        intentDialog.setAction("com.fingent.lib.action.STOP_ALARM");

        PendingIntent contentDialogIntent = PendingIntent.getBroadcast(context, 0, intentDialog, PendingIntent.FLAG_MUTABLE);
        Log.d("alarmtesting", "builded1");
        Log.d("alarmtesting", "builded2");
        Log.d("alarmtesting", "builded3");

        // BigTextStyle lets the fixed message expand. Auto-cancel removes the notification once
        // its content intent fires.
        return builder.setContentTitle("Alarm")
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentText("Unable to play selected station.")
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification_music)
                .addAction(R.drawable.ic_dialog_close_light, "Dismiss", pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setDeleteIntent(deleteIntent)
                .setContentIntent(deleteIntent)
                .build();
    }

    /**
     * Builds the linear player notification. Tapping opens HomeActivity with SHOW_PLAYER, swiping
     * sends DISMISS to StationLinearPlayer, and a single play or pause action is chosen from the
     * station's playback state. Returns the builder, so callers decide when to build.
     */
    private static NotificationCompat.Builder getNotificationBuilder(Context context,
                                                                     Station station, Bitmap bimap) {

        Log.d("linear", "linear");

        Intent intent = new Intent(context, HomeActivity.class);
        intent.setAction("com.fingent.lib.action.SHOW_PLAYER");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        //StationLinearPlayer
        Intent stopIntent = new Intent(context, StationLinearPlayer.class);
        stopIntent.setAction("com.fingent.lib.action.STOP");

        Intent intentplay = new Intent(context, StationLinearPlayer.class);
        intentplay.setAction("com.fingent.lib.action.PLAY");

        //StationLinearPlayer
        Intent intentdismiss = new Intent(context, StationLinearPlayer.class);
        intentdismiss.setAction("com.fingent.lib.action.DISMISS");

        // Request codes 10, 11 and 12 are set per action here. The on-demand builder uses the same
        // numbers for its pause, play and dismiss intents and adds 13 for skip.
        PendingIntent pendingIntentstop = PendingIntent.getService(
                context,
                10,
                stopIntent,
                PendingIntent.FLAG_MUTABLE);

        PendingIntent pendingIntentplay = PendingIntent.getService(
                context,
                11,
                intentplay,
                PendingIntent.FLAG_MUTABLE);

        PendingIntent pendingIntentDismiss = PendingIntent.getService(
                context,
                12,
                intentdismiss,
                PendingIntent.FLAG_MUTABLE);


        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_MUTABLE);

        // The session activity is set on the shared session itself, so media controls driven by
        // the session also open HomeActivity. The token links this notification's controls to that
        // session.
        MediaStyle mediaStyle = new MediaStyle();
        mSession.setSessionActivity(pendingIntent);
        mediaStyle.setMediaSession(mSession.getSessionToken());
        mediaStyle.setShowCancelButton(true);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notificationChannelIdPlaybackChannelAlarmCbn");
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setSmallIcon(R.drawable.ic_notification_music);

        // Without a bitmap no large icon is set, unlike the on-demand builder, which substitutes a
        // default image.
        if (bimap != null)
            builder.setLargeIcon(bimap);

        if (station != null) {
            // Index 0 is the only action added below (play or pause), so the compact view shows
            // just that button.
            mediaStyle.setShowActionsInCompactView(0);

            // Example: if the current song is null or empty, the title is the station name, and
            // the text is the artist or an empty string.
            if ((station.getsCurrentSong() != null && station.getsCurrentSong().length() != 0)) {
                builder.setContentTitle(station.getsCurrentSong());
            } else {
                builder.setContentTitle(station.getStationName());
            }

            if ((station.getsCurrentArtist() != null && station.getsCurrentArtist().length() != 0)) {
                builder.setContentText(station.getsCurrentArtist());
            } else {
                builder.setContentText("");
            }

        }

        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setShowWhen(false);
        builder.setStyle(mediaStyle);

        builder.setContentIntent(pendingIntent);
        builder.setDeleteIntent(pendingIntentDismiss);

        // Runs after the title and icon are set, so an active video ad overrides them. The null
        // large icon removes the image set above.
        if (station != null) {
            //if ad with the station running, set content title to Advertisement
            if (station.isPlayingVideoAd()) {
                builder.setContentTitle("Advertisement");
                builder.setContentText("");
                builder.setLargeIcon((Bitmap) null);
            }
            // States 3, 4 and 5 get a play action and a notification that can be swiped away.
            // Every other state gets a pause action and an ongoing notification.
            if (station.getPlaybackState() == 3
                    || station.getPlaybackState() == 4
                    || station.getPlaybackState() == 5) {
                builder.setOngoing(false);
                builder.addAction(new NotificationCompat.Action(R.drawable.ic_play, "play", pendingIntentplay));

            } else {
                builder.setOngoing(true);
                builder.addAction(new NotificationCompat.Action(R.drawable.ic_pause, "pause", pendingIntentstop));
            }

        }

        return builder;
    }

    //OnDemand player service builder
    private static NotificationCompat.Builder getNotificationBuilder(
            Context context,
            OnDemandSong onDemandSong,
            Bitmap bitmap, Station station) {

        // Follows the same flow as the station builder but targets OnDemandPlayer, uses PAUSE
        // instead of STOP, and adds a SKIP intent on request code 13.
        Log.d("Ondemand", "Ondemand");
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setAction("com.fingent.lib.action.SHOW_PLAYER");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        //OnDemandPlayer
        Intent stopIntent = new Intent(context, OnDemandPlayer.class);
        stopIntent.setAction("com.fingent.lib.action.PAUSE");

        Intent intentskip = new Intent(context, OnDemandPlayer.class);
        intentskip.setAction("com.fingent.lib.action.SKIP");

        Intent intentplay = new Intent(context, OnDemandPlayer.class);
        intentplay.setAction("com.fingent.lib.action.PLAY");
        Intent intentdismiss = new Intent(context, OnDemandPlayer.class);         // To dismiss service
        intentdismiss.setAction("com.fingent.lib.action.DISMISS");

        PendingIntent pendingIntentstop = PendingIntent.getService(
                context, 10, stopIntent, PendingIntent.FLAG_MUTABLE);

        PendingIntent pendingIntentplay = PendingIntent.getService(
                context, 11, intentplay, PendingIntent.FLAG_MUTABLE);

        PendingIntent pendingIntentdismiss = PendingIntent.getService(
                context, 12, intentdismiss, PendingIntent.FLAG_MUTABLE);

        PendingIntent pendingIntentToSkip = PendingIntent.getService(
                context, 13, intentskip, PendingIntent.FLAG_MUTABLE);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, intent, PendingIntent.FLAG_MUTABLE);



        MediaStyle mediaStyle = new MediaStyle();
        mSession.setSessionActivity(pendingIntent);
        mediaStyle.setMediaSession(mSession.getSessionToken());
        mediaStyle.setShowCancelButton(true);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notificationChannelIdPlaybackChannelAlarmCbn");
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setSmallIcon(R.drawable.ic_notification_music);


        if (bitmap != null)
            builder.setLargeIcon(bitmap);
        else {
            // The fallback image is decoded from resources on each build, so a large icon is
            // always set here unless an ad clears it later.
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_launcher);
            builder.setLargeIcon(bitmap);
        }

        // If both the song and the station are null, no title or text is set at all.
        if (onDemandSong != null) {
            // Actions 0 and 1 are play or pause followed by skip, the two actions added below when
            // a song is present.
            mediaStyle.setShowActionsInCompactView(0, 1);

            builder.setContentTitle(onDemandSong.getTitle());
            builder.setContentText(onDemandSong.getArtist());
            if (onDemandSong.isPlayingAd()) {
                builder.setContentTitle("Advertisement");
                builder.setContentText("");
                builder.setLargeIcon((Bitmap) null);
            }
        } else if (station != null) {
            // With no song, the station name is the title, and bitmap is either the caller's image
            // or the fallback decoded above.
            builder.setContentTitle(station.getStationName());
            builder.setContentText("");
            builder.setLargeIcon(bitmap);
        }

        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setShowWhen(false);
        builder.setStyle(mediaStyle);

        builder.setContentIntent(pendingIntent);
        builder.setDeleteIntent(pendingIntentdismiss);

        // Only with a song does the notification get two actions. Otherwise a single play action
        // is added.
        if (onDemandSong != null) {
            if (onDemandSong.getPlayBackState() == 3
                    || onDemandSong.getPlayBackState() == 4
                    || onDemandSong.getPlayBackState() == 5) {
                builder.setOngoing(false);
                builder.addAction(new NotificationCompat.Action(R.drawable.ic_play, "play", pendingIntentplay));

            } else {
                builder.setOngoing(true);
                builder.addAction(new NotificationCompat.Action(R.drawable.ic_pause, "pause", pendingIntentstop));

            }

            // This overrides the ongoing flag chosen just above, so with a song present the
            // notification ends up not ongoing whatever the state.
            builder.setOngoing(false);
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_skip_next, "skip", pendingIntentToSkip));

        } else {
            builder.setOngoing(false);
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_play, "play", pendingIntentplay));
        }

        return builder;
    }

    /**
     * Creates the playback channel with low importance on API 26 and later. Below that level
     * channels do not exist and nothing happens. Every notification here, the alarm included, uses
     * this one channel id.
     */
    private static void createNotificationChannel(Context context) {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String name = context.getString(R.string.notification_channel_playback_name);
            final String description = context.getString(R.string.notification_channel_playback_description);
            final NotificationChannel channel = new NotificationChannel("notificationChannelIdPlaybackChannelAlarmCbn", name, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(description);

            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Removes notification 104 and, on API 26 and later, deletes the shared channel. The next show
     * recreates the channel, but update alone does not.
     */
    public static void cancelNotification(Context ctx) {

        Log.d("alarmtesting", "canceled1");
        Log.d("alarmtesting", "canceled2");
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nMgr != null) {
            nMgr.cancel(104);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            nMgr.deleteNotificationChannel("notificationChannelIdPlaybackChannelAlarmCbn");
        }
    }

    /**
     * Performs the same steps as cancelNotification, including deleting the channel shared with
     * playback.
     */
    public static void cancelNotificationAlarm(Context ctx) {

        Log.d("alarmtesting", "canceled1");
        Log.d("alarmtesting", "canceled2");
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nMgr != null) {
            nMgr.cancel(104);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            nMgr.deleteNotificationChannel("notificationChannelIdPlaybackChannelAlarmCbn");
        }
    }
}
