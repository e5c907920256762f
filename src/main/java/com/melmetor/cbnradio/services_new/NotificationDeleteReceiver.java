/*
 * Resets a shared static flag each time its broadcast arrives.
 */
package com.melmetor.cbnradio.services_new;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationDeleteReceiver extends BroadcastReceiver {

    /**
     * Process-wide static; this receiver only ever sets it to false.
     */
    public static boolean notificaitonShown = false;

    public NotificationDeleteReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        notificaitonShown = false;

    }
}
