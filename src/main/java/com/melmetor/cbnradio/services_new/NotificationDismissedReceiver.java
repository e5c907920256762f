package com.melmetor.cbnradio.services_new;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // getExtras returns null if the intent has no extras, which would throw here; a missing
        // key yields 0.
        final int notificationId = intent.getExtras().getInt ("com.my.app.notificationId");

        Log.e("NotificationDismiss","NotificationDismissedReceiver entered");
    }
}
