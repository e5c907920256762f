package com.melmetor.cbnradio.views.onboard;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.views.BaseAppCompactActivity;
import com.melmetor.cbnradio.views.home.HomeActivity;

/**
 * Welcome page shown by SplashActivity on the first launch, and again on later launches while
 * "show me again" is set. Continuing ends the first launch, stores the checkbox as the new
 * "show me again" value and moves on to HomeActivity.
 */
public class OnBoardActivity extends BaseAppCompactActivity {

    private CheckBox cbShowAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_on_board);

        cbShowAgain = findViewById(R.id.cb_show_again);
        Button btnContinue = findViewById(R.id.btn_continue);

        // The box starts as the stored value, so a user who asked to see this again keeps that
        // choice unless they untick it.
        cbShowAgain.setChecked(PreferenceManager.getInstance(this).isShowMeAgain());

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToHome();
            }
        });
    }

    private void moveToHome() {
        // Both values are stored before leaving, so SplashActivity sees them on the next launch.
        // With the box unticked, this page is not shown again.
        PreferenceManager.getInstance(this).setFirstTimeLaunch(false);
        PreferenceManager.getInstance(this).setShowMeAgain(cbShowAgain.isChecked());

        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a HomeActivity already in the task instead of
        // stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finished so that back from home does not return to this page.
        finish();
    }

    @Override
    public void onAlertDialogClickListener(boolean action) {

    }
}
