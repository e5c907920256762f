/*
 * Receives a broadcast and, only when its action is BOOT_COMPLETED, calls Utilities.scheduleJob
 * with the receiving context; any other action is logged and ignored.
 */
package com.melmetor.cbnradio.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.Utilities;

public class AlarmResetOnRebootRciever extends BroadcastReceiver implements CBNKeys {

    @Override
    public void onReceive(Context context, final Intent intent) {
        Log.d("boot completed","bootcompleted1");
        // Comparing from the literal side means a null action gives false rather than throwing.
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            Utilities.scheduleJob(context);
        }
    }
}
