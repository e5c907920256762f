/*
 * Launch screen that runs a chain of startup checks and opens the next screen only when both that
 * chain and a timed wait are done. With network, checkForUpdates leads to updateChecked, which
 * either shows a blocking update dialog or calls fetchAlarms; offline, the chain starts at
 * fetchAlarms. alarmsFetched passes the list to updateAlarms, and alarmsUpdated sets
 * isAlarmUpdated, while a runnable delayed by 3 seconds sets isAnimationCompleted. Both call
 * moveToNextPage, and whichever arrives second performs the navigation. It also records usage
 * times and new-or-repeat analytics on a background thread and steps a user-type value in shared
 * preferences.
 */
package com.melmetor.cbnradio.views.splash;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.analytics.CBNFireBaseAnalytics;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.ConnectionDetector;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.models.UpdateCheckResponse;
import com.melmetor.cbnradio.views.BaseAppCompactActivity;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.onboard.OnBoardActivity;
import com.iterable.iterableapi.IterableApi;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseAppCompactActivity implements CBNKeys, ISplashActivity {
    /**
     * Static, so its value outlives any single instance; here it is only logged.
     */
    private static boolean islaunched = true;
    Handler handler;
    private ProgressBar progressBar;
    private ImageView ivLogo;
    private AlphaAnimation animation;
    private boolean isAlarmUpdated = false;
    private SplashController splashController;
    private boolean isAnimationCompleted = false;
    /**
     * Fires 3 seconds after onResume: it marks the wait as done, stops the fade and forces the
     * logo to full opacity, then tries to navigate.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            isAnimationCompleted = true;
            animation.cancel();
            ivLogo.setAlpha(1f);
            moveToNextPage();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The orientation lock depends on a boolean resource, so it can differ by device
        // configuration.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_splash);

        TextView textView = findViewById(R.id.tv_build);
        textView.setText("V: 3.76");
        textView.setTextColor(Color.WHITE);

        updateScreenNameToAnalytics(getString(R.string.screen_Splash), getString(R.string.screen_Splash), getString(R.string.screen_Splash), getString(R.string.screen_Splash), getString(R.string.screen_Splash));

        splashController = new SplashController(this,this);

        progressBar = findViewById(R.id.progressBar);
        ivLogo = findViewById(R.id.iv_logo);

        // The logo fades from 35% to full opacity over 1 second after a 1.5-second delay, reaching
        // full at 2.5 seconds, before the 3-second runnable. Fill-after holds the final opacity.
        animation = new AlphaAnimation(0.35f, 1.0f);
        animation.setDuration(1000);
        animation.setStartOffset(1500);
        animation.setFillAfter(true);
        ivLogo.startAnimation(animation);

        // Offline, the update check is skipped and the chain starts at the alarm step.
        if (ConnectionDetector.haveNetworkConnectivity(this)) {
            splashController.checkForUpdates();
        } else {
            splashController.fetchAlarms();
        }
        final Context ctx = this;
        // Usage timing runs off the main thread. On first launch, both stored times are set to now
        // and the gap to 0. Otherwise the gap is the number of whole days since the last stored
        // use, truncated (36 hours gives 1), and the last use is then set to now.
        new Thread(new Runnable() {
            public void run() {
                String loggedStatus;
                String userId = PreferenceManager.getInstance(ctx).getUserId();
                if (userId.isEmpty()) {
                    loggedStatus = "not_logged_in";
                } else {
                    loggedStatus = "logged_in";
                }
                if (PreferenceManager.getInstance(ctx).isFirstTimeLaunch()) {
                    Long currentTime = Calendar.getInstance().getTimeInMillis();
                    PreferenceManager.getInstance(ctx).setFirstUsedTime(currentTime);
                    PreferenceManager.getInstance(ctx).setLastUsedTime(currentTime);
                    PreferenceManager.getInstance(ctx).setLastUsedDifference(0L);
                    CBNFireBaseAnalytics.setUserPropertyAnalytics(ctx, "New", loggedStatus);
                } else {
                    Long currentTime = Calendar.getInstance().getTimeInMillis();
                    long differenceValue = currentTime - PreferenceManager.getInstance(ctx).getLastUsedTime();
                    long days = TimeUnit.MILLISECONDS.toDays(differenceValue);
                    PreferenceManager.getInstance(ctx).setLastUsedDifference(days);
                    PreferenceManager.getInstance(ctx).setLastUsedTime(currentTime);
                    CBNFireBaseAnalytics.setUserPropertyAnalytics(ctx, "Repeat", loggedStatus);
                }
            }
        }).start();
        // A stored user id is sent to the IterableApi user profile as internetContactId; JSON
        // errors are printed and ignored.
        String userId = PreferenceManager.getInstance(this).getUserId();
        if (userId != null && !userId.isEmpty()) {
            try {
                JSONObject userMergeFields = new JSONObject();
                userMergeFields.put("internetContactId", userId);
                IterableApi.getInstance().updateUser(userMergeFields);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A new handler posts the runnable on every resume and onPause removes it, so leaving the
     * screen and coming back restarts the full 3-second wait.
     */
    @Override
    protected void onResume() {
        super.onResume();
        handler = new Handler();
        handler.postDelayed(runnable, 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
    }

    /**
     * Steps USERTYPE through "1" (the default when missing), then "New", then "Repeat". The first
     * start stores New, the next stores Repeat, and later starts leave it unchanged. Starts of
     * this activity are counted, not distinct app launches.
     */
    @Override
    protected void onStart() {

        super.onStart();

        SharedPreferences sp = getSharedPreferences("ONETIMEUSER", Context.MODE_PRIVATE);
        String userType = sp.getString("USERTYPE", "1");

        Log.d("firsttime checking", userType);
        if (userType.equalsIgnoreCase("1")) {

            SharedPreferences sharedPreferences = getSharedPreferences("ONETIMEUSER", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("USERTYPE", "New");
            editor.apply();

        } else if (userType.equalsIgnoreCase("New")) {
            SharedPreferences sharedPreferences = getSharedPreferences("ONETIMEUSER", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("USERTYPE", "Repeat");
            editor.apply();
        }
    }

    /**
     * Non-cancelable dialog whose only action retries from checkForUpdates, whichever step failed.
     * The retry also restarts the logo fade and shows the progress bar again.
     */
    @Override
    public void onError(String error) {
        new AlertDialog.Builder(this, R.style.Theme_AppTheme_DialogTheme)
                .setTitle("Error")
                .setMessage(error)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SplashActivity.this.splashController.checkForUpdates();
                        ivLogo.startAnimation(animation);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }).setCancelable(false).show();
    }

    @Override
    public void alarmsFetched(List<Alarm> alarms) {
        splashController.updateAlarms(alarms);
    }

    @Override
    public void alarmsUpdated() {
        isAlarmUpdated = true;
        moveToNextPage();
    }

    /**
     * An updateNeeded value of 1 shows a blocking dialog whose button opens the URL from
     * getUrlAndroid and finishes the splash, so alarms are never fetched on that path. Any other
     * number continues to fetchAlarms. A non-numeric value makes parseInt throw
     * NumberFormatException.
     */
    @Override
    public void updateChecked(final UpdateCheckResponse response) {
        if (Integer.parseInt(response.getUpdateNeeded()) == 1) {
            new AlertDialog.Builder(this, R.style.Theme_AppTheme_DialogTheme)
                    .setTitle("New Version Available")
                    .setMessage(response.getMesage())
                    .setPositiveButton(response.getUrlText(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.getUrlAndroid())));
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            splashController.fetchAlarms();
        }
    }

    @Override
    public void onAlertDialogClickListener(boolean action) {
        //TO BE IMPLEMENTED IF NEEDED
    }

    /**
     * Called from both completion paths, and the login-status property is set on every call, with
     * a fresh random UUID each time no user is logged in. Navigation happens only when both flags
     * are true. First launch or the show-me-again preference opens onboarding, otherwise home
     * opens, with clear-top and single-top flags, and the splash finishes.
     */
    private void moveToNextPage() {
        Log.d("splash test", "isAlarmUpdated" + Boolean.toString(isAlarmUpdated));
        Log.d("splash test", "isAnimationCompleted" + Boolean.toString(isAnimationCompleted));
        Log.d("splash test", "iislaunched" + Boolean.toString(islaunched));

        String userId = PreferenceManager.getInstance(this).getUserId();
        if (userId.isEmpty()) {
            CBNFireBaseAnalytics.setUserPropertyLoginStatusAnalytics(this, "not_logged_in", UUID.randomUUID().toString());
        } else {
            CBNFireBaseAnalytics.setUserPropertyLoginStatusAnalytics(this, "logged_in", userId);
        }

        if (isAlarmUpdated && isAnimationCompleted) {
            if (PreferenceManager.getInstance(this).isFirstTimeLaunch()) {
                Intent intent = new Intent(this, OnBoardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            } else if (PreferenceManager.getInstance(this).isShowMeAgain()) {
                Intent intent = new Intent(this, OnBoardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
            finish();
        }
    }
    /**
     * Empty override that does not call super, so Back does nothing while the splash is showing.
     */
    @Override
    public void onBackPressed() {

    }
}
