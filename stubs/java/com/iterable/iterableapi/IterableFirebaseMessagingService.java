/*
 * Stand-in for the Iterable SDK's Firebase messaging hooks (com.iterable:iterableapi), which no
 * registry here serves. A received message is handed to IterableApi's in-app handler; a token
 * refresh asks Firebase for the current token and keeps it in IterableApi.
 */
package com.iterable.iterableapi;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

public class IterableFirebaseMessagingService {

    public static boolean handleMessageReceived(Context context, RemoteMessage remoteMessage) {
        IterableApi.getInstance().onNewInApp(
                new IterableInAppMessage(remoteMessage.getMessageId(), remoteMessage.getData()));
        // Always true here; the SDK returns false for messages not sent by Iterable.
        return true;
    }

    public static void handleTokenRefresh() {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                IterableApi.getInstance().setDeviceToken(token);
            }
        });
    }
}
