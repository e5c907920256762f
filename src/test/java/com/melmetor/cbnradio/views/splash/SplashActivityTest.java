/*
 * Robolectric tests for the splash screen's launch decisions. A test sets launch preferences or
 * database rows, starts SplashActivity, and then reads where it went through nextScreen, which
 * collects the first started activity that names a component. Two tests call SplashController's
 * onSuccess and onError directly with built answers and check the dialogs the controller shows:
 * update needed opens the store link, and error offers Retry, which checks for updates again. The
 * last test stores four alarms and checks which ones the launch arms on AlarmManager and which one
 * it switches off.
 */
package com.melmetor.cbnradio.views.splash;

import static com.melmetor.cbnradio.Waits.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.melmetor.cbnradio.Opened;
import com.melmetor.cbnradio.Waits;
import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.models.Error;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.melmetor.cbnradio.models.db.DoaAlarm;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.onboard.OnBoardActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public final Opened opened = new Opened();

    /**
     * Polls the started-activity queue, keeping the first intent that has a component and skipping
     * implicit ones; the one-element array lets the lambda hand the intent back.
     */
    private static Intent nextScreen(ActivityController<SplashActivity> splash) {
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

    private Intent launch() {
        // Each call creates and sets up a new SplashActivity.
        return nextScreen(Opened.activity(SplashActivity.class).setup());
    }

    private static void notFirstLaunch() {
        // Clears both launch flags; with both cleared the splash goes straight to the home screen.
        PreferenceManager.getInstance(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
        PreferenceManager.getInstance(RuntimeEnvironment.getApplication()).setShowMeAgain(false);
    }

    @Test
    public void firstLaunchShowsOnboardingThenHome() {
        // PreferenceManager is a process-wide singleton, so an earlier test's prefs are still in it.
        PreferenceManager.getInstance(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(true);
        Intent next = launch();
        assertEquals(OnBoardActivity.class.getName(), next.getComponent().getClassName());

        notFirstLaunch();
        // The same preferences now lead a new launch to the home screen.
        next = launch();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void updateNeededDialogOpensTheStoreLink() throws Exception {
        ActivityController<SplashActivity> splash = Opened.activity(SplashActivity.class).setup();
        // The stand-in answers update_needed from the build the app sends, so the answer is built here
        // and parsed by the app's own controller.
        new SplashController(splash.get(), splash.get()).onSuccess("{\"update_needed\":\"1\","
                + "\"mesage\":\"Please update\",\"url_android\":\"https://store.example/cbnradio\","
                + "\"url_text\":\"Update now\"}");

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update now", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted on the main looper before the started intents are read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent store;
        // Drains started activities until an ACTION_VIEW one appears; if the queue empties first,
        // store is null and the assertion below fails.
        do {
            store = shadowOf(splash.get()).getNextStartedActivity();
        } while (store != null && !Intent.ACTION_VIEW.equals(store.getAction()));
        assertNotNull(store);
        assertEquals("https://store.example/cbnradio", store.getDataString());
        // Opening the store link also finishes the splash.
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void errorShowsRetryAndRetryChecksForUpdatesAgain() {
        notFirstLaunch();
        ActivityController<SplashActivity> splash = Opened.activity(SplashActivity.class).setup();
        Error error = new Error();
        error.setMessage("Server unavailable");
        // onError shows the error's message in a dialog whose positive button is Retry.
        new SplashController(splash.get(), splash.get()).onError(error);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Server unavailable", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Only an update check answered after Retry counts; Retry cancels the one still pending.
        List<String> answered = java.util.Collections.synchronizedList(new ArrayList<>());
        RequestQueue queue = AppController.getInstance().getRequestQueuenew();
        // Records the URL of each finished request that was not cancelled.
        RequestQueue.RequestFinishedListener<Object> listener = (Request<Object> request) -> {
            if (!request.isCanceled()) {
                answered.add(request.getUrl());
            }
        };
        queue.addRequestFinishedListener(listener);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After Retry the launch continues to the home screen and the dialog is closed.
        Intent next = nextScreen(splash);
        assertFalse(dialog.isShowing());
        // The listener is removed before asserting, so later requests cannot change the list.
        queue.removeRequestFinishedListener(listener);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // At least one uncancelled app_version.aspx request must have finished after Retry.
        assertTrue(answered.toString(), answered.stream().anyMatch(u -> u.contains("app_version.aspx")));
    }

    @Test
    public void launchReArmsAlarmsThatAreOnAndSwitchesOffAPastOneShot() throws Exception {
        notFirstLaunch();
        Application app = RuntimeEnvironment.getApplication();
        // 71 repeats now, 72 is a one-shot two hours ahead, 73 is a one-shot two hours past and 74
        // is switched off.
        Alarm repeating = alarm(71, true, true, 0);
        Alarm oneShot = alarm(72, false, true, 2);
        Alarm past = alarm(73, false, true, -2);
        Alarm off = alarm(74, false, false, 3);
        DoaAlarm alarms = CBNDatabase.getDatabase(app).daoAlarmAccess();
        // All four alarms are stored before the launch, through the app's own conversion.
        onWorker(() -> {
            for (Alarm a : Arrays.asList(repeating, oneShot, past, off)) {
                alarms.insertOnlySingleRecord(Utilities.alarmToDb(a));
            }
            return null;
        });

        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());

        List<Integer> armed = new ArrayList<>();
        // Every scheduled alarm must carry its Alarm in STATION_BUNDLE with the stored station.
        for (ShadowAlarmManager.ScheduledAlarm scheduled
                : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent fired = shadowOf(scheduled.operation).getSavedIntent();
            Bundle bundle = fired.getBundleExtra("STATION_BUNDLE");
            assertNotNull("alarm " + shadowOf(scheduled.operation).getRequestCode() + " has no station", bundle);
            // The class loader is set so the bundle can unparcel the Alarm.
            bundle.setClassLoader(Alarm.class.getClassLoader());
            Alarm carried = bundle.getParcelable("ALARM");
            assertEquals("CBNRadio1", carried.getStation().getStationId());
            armed.add(carried.getSlNo());
        }
        // Sorted and distinct because the same alarm may be scheduled more than once; only 71 and
        // 72 are armed, so the past one-shot and the switched-off alarm are not.
        assertEquals(Arrays.asList(71, 72), armed.stream().sorted().distinct().collect(java.util.stream.Collectors.toList()));

        Gson gson = new Gson();
        // The past one-shot is stored as off, and the future one stays on.
        assertFalse(gson.fromJson(onWorker(() -> alarms.getSingleRecord(73)).getAlarm(), Alarm.class).isAlarmOn());
        assertTrue(gson.fromJson(onWorker(() -> alarms.getSingleRecord(72)).getAlarm(), Alarm.class).isAlarmOn());
    }

    /**
     * Builds an alarm on the stored station at now plus hoursFromNow; the offset may be negative,
     * so at 01:30 an offset of -2 gives 23:30 the day before and a ringing time in the past.
     */
    private static Alarm alarm(int slNo, boolean repeat, boolean on, int hoursFromNow) {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.HOUR_OF_DAY, hoursFromNow);
        Station station = new Station();
        station.setStationId("CBNRadio1");
        station.setStationName("Contemporary");
        Alarm alarm = new Alarm();
        alarm.setSlNo(slNo);
        alarm.setHour(when.get(Calendar.HOUR_OF_DAY));
        alarm.setMinute(when.get(Calendar.MINUTE));
        alarm.setRingingTime(when.getTimeInMillis());
        // Adding slNo gives each alarm built in the same millisecond a different created time.
        alarm.setCreatedTime(System.currentTimeMillis() + slNo);
        alarm.setRepeatOn(repeat);
        alarm.setAlarmOn(on);
        alarm.setStation(station);
        if (repeat) {
            // A repeating alarm selects all seven days, 1 to 7.
            alarm.setSelectedDays(new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7)));
        }
        return alarm;
    }
}
