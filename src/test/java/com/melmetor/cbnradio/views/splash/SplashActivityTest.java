package com.melmetor.cbnradio.views.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melmetor.cbnradio.Waits;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.onboard.OnBoardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Intent launch() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] next = new Intent[1];
        Waits.until("the next screen", () -> {
            Intent started = shadowOf(splash.get()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                next[0] = started;
            }
            return next[0] != null;
        });
        return next[0];
    }

    @Test
    public void firstLaunchShowsOnboardingThenHome() {
        Intent next = launch();
        assertEquals(OnBoardActivity.class.getName(), next.getComponent().getClassName());

        PreferenceManager.getInstance(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
        PreferenceManager.getInstance(RuntimeEnvironment.getApplication()).setShowMeAgain(false);
        next = launch();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
