/*
 * Handles its broadcast by reading an int id extra from the intent and logging that the receiver
 * ran; it changes no state.
 */
package com.melmetor.cbnradio.services_new;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing key yields 0.
        final int notificationId = intent.getIntExtra("com.my.app.notificationId", 0);

        Log.e("NotificationDismiss","NotificationDismissedReceiver entered");
    }
}
