/*
 * Static wrappers gather calls that need newer Android APIs: notification channels,
 * foreground-service start, audio-focus request builders and runtime permission requests. The
 * @TargetApi marks only silence lint. None of these methods checks Build.VERSION, so callers must
 * check the version before calling.
 */
package com.melmetor.cbnradio.helpers;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioFocusRequest;
import android.os.Build;

import com.melmetor.cbnradio.views.home.HomeActivity;

// Helper class to perform Android-version-specific actions.

public final class ApiCompat {

    @TargetApi(Build.VERSION_CODES.O)
    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);

    }

    @TargetApi(Build.VERSION_CODES.O)
    public static ComponentName startForegroundService(HomeActivity homeActivity, Intent intent) {
        // Returns the started service's ComponentName, or null when no such service exists.
        return homeActivity.startForegroundService(intent);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static AudioFocusRequest.Builder newAudioFocusRequestBuilder(int audiofocusGain) {

        return new AudioFocusRequest.Builder(audiofocusGain);
    }

    public static void noOp() {
    }

    public static void requestPermissions(HomeActivity homeActivity, String[] perms, int requestCode) {
        homeActivity.requestPermissions(perms, requestCode);
    }

}
