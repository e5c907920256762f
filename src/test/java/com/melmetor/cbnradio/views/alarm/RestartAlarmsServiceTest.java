/*
 * Checks the reboot path: a boot broadcast leads to a JobScheduler job for RestartAlarmsService,
 * the test runs that job by calling onStartJob itself, and the alarms it schedules are read back
 * through Alarms by request code. Each test seeds the alarm table with Alarms.store; the table is
 * cleared both before and after, so rows from other tests add no codes.
 */
package com.melmetor.cbnradio.views.alarm;

import static com.melmetor.cbnradio.views.alarm.Alarms.alarm;
import static com.melmetor.cbnradio.views.alarm.Alarms.alarmIn;
import static com.melmetor.cbnradio.views.alarm.Alarms.codes;
import static com.melmetor.cbnradio.views.alarm.Alarms.withCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.melmetor.cbnradio.Opened;
import com.melmetor.cbnradio.Waits;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.services_new.AudioPlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;


/** J14: after a reboot every alarm that is on is set again, in the form the receiver reads. */
@RunWith(RobolectricTestRunner.class)
public class RestartAlarmsServiceTest {

    @Rule
    public final Opened opened = new Opened();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The shadow AlarmManager then reports that exact alarms may be scheduled.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Alarms.clear();
    }

    @After
    public void tearDown() {
        Alarms.clear();
    }

    @Test
    public void bootSetsEveryAlarmThatIsOnAgain() {
        // Three alarms on days 2 and 4: slNo 0 on and not repeating, slNo 1 on and repeating, slNo
        // 2 off.
        Alarms.store(alarm(0, true, false, 2, 4), alarm(1, true, true, 2, 4), alarm(2, false, false, 2, 4));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // The job appears under id 0 once the boot receiver has handled the broadcast, which is
        // polled for.
        Waits.until("the job scheduled", () -> jobs.getPendingJob(0) != null);
        JobInfo job = jobs.getPendingJob(0);
        assertEquals(RestartAlarmsService.class.getName(), job.getService().getClassName());
        // Robolectric only records the pending job, so the test starts it, passing null for the
        // job parameters.
        Opened.service(RestartAlarmsService.class).create().get().onStartJob(null);

        // slNo 0 once (code 01), slNo 1 on Monday and Wednesday (12, 14); slNo 2 is off.
        Waits.until("the alarms set", () -> codes().size() == 3);
        // Three codes in all, none of them for the alarm that is off.
        assertEquals("[1, 12, 14]", codes().toString());
        // Code 1 carries slNo 0 and code 14 carries slNo 1, so each code maps back to its own
        // stored alarm.
        assertEquals(0, alarmIn(withCode(1)).getSlNo());
        assertEquals(1, alarmIn(withCode(14)).getSlNo());

        // Firing code 1 runs the receiver, which must start the player service with the alarm
        // action and the alarm's station.
        Intent started = Alarms.fire(withCode(1), AudioPlayerService.class);
        assertEquals("com.fingent.lib.action.ALARM", started.getAction());
        assertEquals("Praise", ((Station) started.getParcelableExtra("STATION")).getStationName());
    }

    @Test
    public void jobFinishesOnceTheAlarmsAreSet() {
        Alarms.store(alarm(0, true, false, 2, 4));

        // Created directly, with no boot broadcast, to watch the job's own end.
        RestartAlarmsService job = Opened.service(RestartAlarmsService.class).create().get();
        job.onStartJob(null);

        // The shadow records the job's jobFinished call.
        Waits.until("the job finished", () -> shadowOf(job).getIsJobFinished());
        assertEquals("[1]", codes().toString());
        // The job ends without asking to be run again.
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
    }
}
