package com.melmetor.cbnradio.helpers;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * Answers a runtime permission result that the activity asked for itself; the profile photo's request
 * (98) is answered by ProfileFragment. Only the first result decides the granted or denied toast.
 */
public class RuntimePermissionUtils {

    public static void handleOnRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        if (requestCode == 98) {
            return;
        }
        // An empty result, as when the request is interrupted, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(activity, "Permission Granted", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "Permission Denied", Toast.LENGTH_SHORT).show();
        }
    }
}
