/*
 * Receives Firebase Cloud Messaging pushes and new tokens. Each message goes first to the Iterable
 * SDK's handler, and then this app posts its own notification. The notification text is the
 * message data map written out as JSON. Tapping the notification opens HomeActivity. New tokens
 * are handed to Iterable without being used here.
 */
package com.melmetor.cbnradio.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.iterable.iterableapi.IterableFirebaseMessagingService;

import java.util.Map;

import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("-itetest-", "-itetest-${}-message");
        // Iterable handles the message first. The app's own notification below is posted for every
        // message anyway.
        IterableFirebaseMessagingService.handleMessageReceived(this, remoteMessage);
        Map<String, String> data = remoteMessage.getData();

        if (data != null) {
            // The data map becomes JSON text that is shown as-is. For example, {"title":"Hi"} is
            // displayed literally, and an empty map shows {}.
            JSONObject object = new JSONObject(data);
            Log.d("-itetest-", "-itetest-$tocken{}" + object.toString());
            sendNotification(object.toString());
        } else {
            sendNotification("cbn notificaitons");
        }

    }

    @Override
    public void onNewToken(String token) {
        Log.d("-itetest-", "-itetest-$tocken{}");
        Log.d("-itetest-", "-itetest-token received");
        // Pass the token to Iterable
        IterableFirebaseMessagingService.handleTokenRefresh();
    }

    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, HomeActivity.class);
        // With CLEAR_TOP, an existing HomeActivity is brought forward, and the activities above it
        // are cleared instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is fixed, so every notification shares one PendingIntent slot. The
        // mutable flag meets Android's requirement that newer versions state mutability
        // explicitly.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_MUTABLE);

        // The same channel id is used for the builder and for the channel created below, so the
        // notification lands in that channel on Android O and later.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_baseline_notifications)
                        .setContentTitle("CBN")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "CBN push channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel that already exists with the same settings does nothing, so
            // calling this on every message is harmless.
            notificationManager.createNotificationChannel(channel);
        }

        // Notification id 0 is fixed, so each new message replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

}
