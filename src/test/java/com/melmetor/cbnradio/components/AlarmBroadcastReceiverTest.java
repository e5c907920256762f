/*
 * Tests alarms set from the app's alarm list end to end: Alarms helpers add rows and fire the
 * matching AlarmManager entries, and each test starts the resulting service itself with the intent
 * the firing produced. Online, AudioPlayerService plays the stored station with alarm audio
 * attributes and a one-shot alarm switches itself off; a repeating alarm is set again one week
 * later; offline, DefaultAlarmService plays until stopped from the alarm page. setUp and tearDown
 * clear the stored alarms and the default time zone so no test sees another's state, and the
 * Opened rule ends every screen and service. bindable connects a created service to the activity's
 * bindService calls.
 */
package com.melmetor.cbnradio.components;

import static com.melmetor.cbnradio.views.alarm.Alarms.codes;
import static com.melmetor.cbnradio.views.alarm.Alarms.stored;
import static com.melmetor.cbnradio.views.alarm.Alarms.withCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.melmetor.cbnradio.Opened;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.Waits;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.services.DefaultAlarmService;
import com.melmetor.cbnradio.services_new.AudioPlayerService;
import com.melmetor.cbnradio.views.alarm.Alarms;
import com.melmetor.cbnradio.views.alarm.error.AlarmErrorFragment;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.stations.StationsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** J13: an alarm set from the list fires; online it plays its station, offline the default sound. */
@RunWith(RobolectricTestRunner.class)
public class AlarmBroadcastReceiverTest {

    @Rule
    public final Opened opened = new Opened();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Lets the shadow AlarmManager accept exact alarms from the app.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Alarms.clear();
    }

    @After
    public void tearDown() {
        // A null default restores the JVM's own zone, undoing the fixed-offset zone the
        // repeating-alarm test sets.
        TimeZone.setDefault(null);
        Alarms.clear();
    }

    @Test
    public void onlineAlarmPlaysItsStationAndSwitchesAOneShotOff() {
        ActivityController<HomeActivity> home = Opened.activity(HomeActivity.class).setup();
        RecyclerView list = Alarms.openListAndAdd(home.get());
        // The service is created and made bindable before the alarm fires, so HomeActivity's
        // bindService finds it when the alarm starts playback.
        ServiceController<AudioPlayerService> player = bindable(AudioPlayerService.class);

        // fire returns the intent that firing the alarm started for the given service class; its
        // action and STATION extra show what was stored with the alarm.
        Intent started = Alarms.fire(withCode(1), AudioPlayerService.class);
        assertEquals("com.fingent.lib.action.ALARM", started.getAction());
        assertEquals(stored().get(0).getStation().getStationName(),
                ((Station) started.getParcelableExtra("STATION")).getStationName());
        // Flags 0 and start id 1; the stop in the offline test arrives as a second command with
        // start id 2.
        player.withIntent(started).startCommand(0, 1);
        assertEquals(C.USAGE_ALARM, ((SimpleExoPlayer) player.get().getPlayer()).getAudioAttributes().usage);

        // The notification is looked up under id 104, the same id DefaultAlarmService uses for its
        // foreground notification in the offline test.
        Notification alarm = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(104);
        assertEquals("Alarm", alarm.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("CBN Radio is being played", alarm.extras.getString(Notification.EXTRA_TEXT));
        // Both changes happen after the firing rather than within it, so each is polled while the
        // looper runs.
        Waits.until("the one-shot alarm off", () -> !stored().get(0).isAlarmOn());
        Waits.until("its switch off", () -> !switchOf(list).isChecked());
        // An empty list means no scheduled entry is left once the one-shot has fired.
        assertTrue(codes().isEmpty());
    }

    @Test
    public void repeatingAlarmIsSetAgainForNextWeekAndPlaysThen() throws Exception {
        ActivityController<HomeActivity> home = Opened.activity(HomeActivity.class).setup();
        RecyclerView list = Alarms.openListAndAdd(home.get());
        // Turning repeat on gives the row seven scheduled entries, and today's is later picked by
        // the Calendar day-of-week number.
        Alarms.row(list, 0).findViewById(R.id.switch_repeat).performClick();
        Waits.until("seven days set", () -> codes().size() == 7);

        // The listener's clock reads 6:29:50 when the new row's time is set to 6:30.
        Alarms.row(list, 0).findViewById(R.id.tv_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 30);
        long day = Duration.ofDays(1).toMillis();
        // Picks the zone offset that makes local time read 6:29:50 right now: the day-wrapped
        // difference lies in [0, 24h), and values above 12h move down by a day to stay within
        // ±12h. Example: at 08:00:00 UTC, floorMod gives 22:29:50, which becomes -1:30:10; at
        // 03:00:00 UTC it stays +3:29:50. The result always fits the int offset, since 12h is
        // 43,200,000 ms.
        long offset = Math.floorMod(Duration.parse("PT6H29M50S").toMillis() - System.currentTimeMillis(), day);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "clock"));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Today is read after the zone change, because the shifted zone can move the local date.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Today's entry is expected due in under a minute, about ten seconds ahead of the 6:29:50
        // clock, rather than a week away.
        Waits.until("today's slot at 6:30", () -> codes().size() == 7
                && withCode(today).triggerAtTime - System.currentTimeMillis() < Duration.ofMinutes(1).toMillis());
        ScheduledAlarm fired = withCode(today);

        // The system delivers it just after its time.
        Thread.sleep(Math.max(0, fired.triggerAtTime - System.currentTimeMillis() + 100));
        ServiceController<AudioPlayerService> player = bindable(AudioPlayerService.class);
        player.withIntent(Alarms.fire(fired, AudioPlayerService.class)).startCommand(0, 1);
        // Two seconds of looper time let the work posted by the start command run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(switchOf(list).isChecked());
        assertTrue(stored().get(0).isAlarmOn());
        assertEquals(7, codes().size());
        // The entry is set again exactly one week after the time it fired: a trigger at T becomes
        // T + 604,800,000 ms.
        assertEquals(fired.triggerAtTime + Duration.ofDays(7).toMillis(), withCode(today).triggerAtTime);
        // Firing the rescheduled entry shows that it still starts the same station.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(withCode(today));
        Intent nextWeek = Alarms.nextStartedService(AudioPlayerService.class, "com.fingent.lib.action.ALARM");
        assertEquals(stored().get(0).getStation().getStationName(),
                ((Station) nextWeek.getParcelableExtra("STATION")).getStationName());
    }

    @Test
    public void offlineAlarmStopsTheRadioAnEarlierAlarmStarted() {
        ActivityController<HomeActivity> home = Opened.activity(HomeActivity.class).setup();
        Alarms.openListAndAdd(home.get());
        // This second alarm is fired below as withCode(11) once the network is gone.
        Alarms.add(home.get(), 2);
        ServiceController<AudioPlayerService> radio = bindable(AudioPlayerService.class);
        radio.withIntent(Alarms.fire(withCode(1), AudioPlayerService.class)).startCommand(0, 1);

        // With no active network info the device reads as offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Alarms.fire(withCode(11), DefaultAlarmService.class);
        // The offline firing took the radio started by the first alarm out of the foreground.
        assertTrue(shadowOf(radio.get()).isForegroundStopped());
    }

    @Test
    public void offlineAlarmPlaysTheDefaultSoundUntilStoppedOnItsPage() throws Exception {
        ActivityController<HomeActivity> first = Opened.activity(HomeActivity.class).setup();
        Alarms.openListAndAdd(first.get());
        // The first home screen is ended before the firing, so the notification tap below opens a
        // new one.
        first.pause().stop().destroy();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        Intent started = Alarms.fire(withCode(1), DefaultAlarmService.class);
        assertEquals("com.fingent.lib.action.START", started.getAction());
        ServiceController<DefaultAlarmService> alarm = bindable(DefaultAlarmService.class);
        alarm.withIntent(started).startCommand(0, 1);
        // isPlaying is static, so its value carries over between tests in the same JVM.
        assertTrue(DefaultAlarmService.isPlaying);
        assertEquals(104, shadowOf(alarm.get()).getLastForegroundNotificationId());
        Notification notification = shadowOf(alarm.get()).getLastForegroundNotification();
        assertEquals("Unable to play selected station.", notification.extras.getString(Notification.EXTRA_TEXT));
        Waits.until("the one-shot alarm off", () -> !stored().get(0).isAlarmOn());

        // The user taps the notification: HomeActivity shows the alarm page, whose button stops it.
        notification.contentIntent.send();
        // The shadow application records the activity intent that the tap started, and that intent
        // opens the new HomeActivity on the alarm page.
        Intent tap = shadowOf(app).getNextStartedActivity();
        ActivityController<HomeActivity> home = Opened.activity(HomeActivity.class, tap).setup();
        // The page and its view appear only after the looper runs, so both are checked before the
        // button is clicked.
        Waits.until("the alarm page", () -> page(home) instanceof AlarmErrorFragment && page(home).getView() != null);
        page(home).getView().findViewById(R.id.btn_stop_alarm).performClick();
        // The stop button's STOP_ALARM intent is taken from the shadow and delivered as a second
        // command to the running service.
        alarm.withIntent(Alarms.nextStartedService(DefaultAlarmService.class, "com.fingent.lib.action.STOP_ALARM"))
                .startCommand(0, 2);

        assertFalse(DefaultAlarmService.isPlaying);
        assertTrue(shadowOf(alarm.get()).isStoppedBySelf());
        // Once the alarm stops, home goes back to the stations list in the same container.
        Waits.until("home again", () -> page(home) instanceof StationsFragment);
    }

    @Test
    public void defaultAlarmOnPlaysTheBundledSoundAsAnAlarm() {
        // No screen is opened; the DEFAULTALARMON action alone makes the service play its bundled
        // sound.
        ServiceController<AudioPlayerService> radio = bindable(AudioPlayerService.class);
        radio.withIntent(new Intent(app, AudioPlayerService.class).setAction("com.fingent.lib.action.DEFAULTALARMON"))
                .startCommand(0, 1);
        ExoPlayer sound = radio.get().getPlayer();
        // Ended counts as well as playing, since the sound can finish between two polls.
        Waits.until("the alarm sound played", () -> sound.isPlaying() || sound.getPlaybackState() == Player.STATE_ENDED);
        assertEquals(C.USAGE_ALARM, ((SimpleExoPlayer) sound).getAudioAttributes().usage);
    }

    /** Creates the service and lets HomeActivity's bindService reach it, as the system would. */
    private <T extends android.app.Service> ServiceController<T> bindable(Class<T> service) {
        // The binder from onBind is registered under the service's component name, so a
        // bindService call for that component receives it.
        ServiceController<T> controller = Opened.service(service).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service),
                controller.get().onBind(new Intent(app, service)));
        return controller;
    }

    private static CompoundButton switchOf(RecyclerView list) {
        return Alarms.row(list, 0).findViewById(R.id.switch_alarm_turn_on);
    }

    private static Fragment page(ActivityController<HomeActivity> home) {
        // The fragment currently shown in HomeActivity's main container.
        return home.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
