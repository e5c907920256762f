/*
 * Abstract activity base that gives screens a shared loading dialog, a toast for errors and
 * Firebase screen-view logging, and implements IBaseView so controllers can report back to it. On
 * creation on Android 12 and later, it checks whether the app may schedule exact alarms. If not,
 * it opens the system settings page for this package so the user can grant that. showLoader and
 * hideLoader share one loader field, and hideLoader always clears it so the next show starts with
 * a new dialog.
 */
package com.melmetor.cbnradio.views;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melmetor.cbnradio.analytics.CBNFireBaseAnalytics;
import com.melmetor.cbnradio.analytics.EventNames;
import com.melmetor.cbnradio.components.LoaderDialogFragment;
import com.melmetor.cbnradio.interfaces.IAlertDialog;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public abstract class BaseAppCompactActivity extends AppCompatActivity implements IBaseView, IAlertDialog {

    /**
     * Only the most recently shown loader is tracked, and hideLoader dismisses just that one.
     */
    private LoaderDialogFragment mLoaderDialogFragment;
    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    public void onError(String _strMessage) {
        // The message is shown first and the loader is then hidden, so a failed request never
        // leaves the spinner up.
        Toast.makeText(this, _strMessage, Toast.LENGTH_LONG).show();
        hideLoader();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Needed only for the permission check below; no alarm is scheduled here.
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // canScheduleExactAlarms exists only from API level S, hence the version gate; older
        // versions skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!alarmManager.canScheduleExactAlarms()) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                // A "package" URI with this app's name limits the settings screen to this app
                // instead of listing every app.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onInvalidSession(String _strMessage) {
        // Only the loader is hidden; the session message is not shown by this base class.
        hideLoader();
    }

    @Override
    public void showLoader() {
        mLoaderDialogFragment = new LoaderDialogFragment();
        mLoaderDialogFragment.show(getSupportFragmentManager(), "loading");
    }

    @Override
    public void hideLoader() {
        // Dismissed even before it is attached and visible, so a quick hide still removes it;
        // allowing state loss keeps this from throwing after onSaveInstanceState.
        if (mLoaderDialogFragment != null) {
            mLoaderDialogFragment.dismissAllowingStateLoss();

        }
        mLoaderDialogFragment = null;
    }

    protected void updateScreenNameToAnalytics(String screenName,String siteSection,String section,String subSection1,String subSection2) {
        // Skipped if onCreate has not yet got the analytics instance; the call itself receives
        // this activity, a fixed "Title" label and an empty list.
        if(mFirebaseAnalytics!= null) {
            CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(this,screenName,
                    siteSection,section,subSection1,
                    subSection2,"Title", EventNames.LoadScreenEvent,new ArrayList<String>());
        }
    }
}
