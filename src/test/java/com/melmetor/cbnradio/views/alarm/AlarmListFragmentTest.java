/*
 * Covers the alarm list opened from HomeActivity's drawer. After each add, edit, switch or delete,
 * the test checks two things: the record in the Alarms store and what ShadowAlarmManager holds
 * scheduled, read as request codes. The first test builds one alarm up step by step, then fills
 * the list to its limit of ten and deletes the newest. The second stores ten alarms and opens the
 * top one. It scrolls until that row's view is rebound, then checks that the repeat switch and day
 * boxes still show that alarm's own values.
 */
package com.melmetor.cbnradio.views.alarm;

import static com.melmetor.cbnradio.views.alarm.Alarms.alarmIn;
import static com.melmetor.cbnradio.views.alarm.Alarms.codes;
import static com.melmetor.cbnradio.views.alarm.Alarms.scheduled;
import static com.melmetor.cbnradio.views.alarm.Alarms.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melmetor.cbnradio.Opened;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.Waits;
import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.views.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** J12: the alarm list from the drawer, each change stored and set or cancelled with AlarmManager. */
@RunWith(RobolectricTestRunner.class)
public class AlarmListFragmentTest {

    @Rule
    public final Opened opened = new Opened();

    private HomeActivity home;
    private RecyclerView list;

    @Before
    public void setUp() {
        // Robolectric then reports exact alarms as allowed for both tests.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Cleared before and after each test, so neither test starts from what the other left
        // behind.
        Alarms.clear();
    }

    @After
    public void tearDown() {
        Alarms.clear();
    }

    @Test
    public void addEditSwitchAndDeleteAlarms() throws Exception {
        home = Opened.activity(HomeActivity.class).setup().get();

        // Add: with no stations yet they are fetched first; the new alarm rings at this minute tomorrow.
        list = Alarms.openListAndAdd(home);
        Alarm alarm = stored().get(0);
        assertEquals(0, alarm.getSlNo());
        assertTrue(alarm.isAlarmOn());
        // slNo 0 with a single alarm gives request code 1.
        assertEquals("[1]", codes().toString());
        assertTrue(scheduled().get(0).getTriggerAtMs() > System.currentTimeMillis());

        // Time, on the new row, which opens expanded.
        row().findViewById(R.id.tv_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets 07:30 on the dialog, then confirms it. The wait below reads the stored hour before
        // the trigger time is converted back through Calendar.
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until("07:30 stored", () -> stored().get(0).getHour() == 7);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(scheduled().get(0).getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // Repeat: one alarm per day, request code slNo followed by the day; then drop Sunday.
        row().findViewById(R.id.switch_repeat).performClick();
        // Repeat replaces the single alarm with one per day: slNo 0 followed by days 1 to 7 gives
        // codes 1 to 7.
        Waits.until("seven days set", () -> codes().size() == 7);
        Waits.until("repeat stored", () -> stored().get(0).isRepeatOn());
        // The day boxes are only tapped once they are enabled, which follows repeat being switched
        // on.
        Waits.until("the days enabled", () -> row().findViewById(R.id.cb_sunday).isEnabled());
        row().findViewById(R.id.cb_sunday).performClick();
        // Sunday is day 1, so dropping it leaves codes 2 to 7. The stored days use the same
        // numbering, hence contains(1).
        Waits.until("Sunday dropped", () -> codes().size() == 6);
        assertEquals("[2, 3, 4, 5, 6, 7]", codes().toString());
        Waits.until("Sunday stored as dropped", () -> !stored().get(0).getSelectedDays().contains(1));

        // Station, from the StationSelector sheet.
        String before = stored().get(0).getStation().getStationName();
        row().findViewById(R.id.tv_station).performClick();
        // The station sheet is looked up under the tag "TopicFragment".
        Waits.until("the station sheet", () -> selector() != null && selector().getDialog() != null);
        RecyclerView stations = selector().getDialog().findViewById(R.id.rv_stations);
        Waits.until("the stations listed", () -> stations.findViewHolderForAdapterPosition(1) != null);
        stations.findViewHolderForAdapterPosition(1).itemView.performClick();
        Waits.until("the station stored", () -> !before.equals(stored().get(0).getStation().getStationName()));
        // Every day's scheduled alarm must carry the newly chosen station, not only the stored
        // record.
        for (ScheduledAlarm s : scheduled()) {
            assertEquals(stored().get(0).getStation().getStationName(), alarmIn(s).getStation().getStationName());
        }

        // Off cancels every day; on sets them again.
        row().findViewById(R.id.switch_alarm_turn_on).performClick();
        // Off cancels all six day alarms. Turning it on again must set the same six days, so the
        // dropped Sunday stays dropped.
        Waits.until("all cancelled", () -> scheduled().isEmpty());
        Waits.until("off stored", () -> !stored().get(0).isAlarmOn());
        row().findViewById(R.id.switch_alarm_turn_on).performClick();
        Waits.until("set again", () -> codes().size() == 6);
        Waits.until("on stored", () -> stored().get(0).isAlarmOn());

        // Up to ten alarms, then the message.
        for (int n = 2; n <= 10; n++) {
            // Adds alarms with slNo 1 to 9, making ten in all.
            Alarms.add(home, n);
        }
        // An eleventh add is refused with a toast, and the stored count stays at ten.
        Alarms.fragment(home).getView().findViewById(R.id.iv_add).performClick();
        assertEquals("Maximum number of alarms has reached", ShadowToast.getTextOfLatestToast());
        assertEquals(10, stored().size());

        // Delete the newest (slNo 9, request code 91): its record goes and its alarm is cancelled.
        assertTrue(codes().contains(91));
        // Row 0 holds the newest alarm, slNo 9, whose single code is 91.
        row().findViewById(R.id.tv_delete).performClick();
        Waits.until("Alarm Deleted", () -> "Alarm Deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(9, stored().size());
        assertFalse(codes().contains(91));
        // Left behind: the six day codes of alarm 0, plus one code each for alarms 1 to 8, so 6 +
        // 8 = 14.
        assertEquals(6 + 8, codes().size());
    }

    @Test
    public void scrollingPastAnOpenedAlarmLeavesItsRepeatAndDays() {
        // The newest, on top, repeats on Monday and Wednesday; nine older ones do not repeat.
        Alarms.store(Alarms.alarm(0, false, true, 2, 4));
        for (int n = 1; n <= 9; n++) {
            Alarms.store(Alarms.alarm(n, false, false, 1, 2, 3, 4, 5, 6, 7));
        }
        home = Opened.activity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rb_set_alarm).performClick();
        // The adapter has eleven items for the ten alarms. The wait also needs row 0 to be bound
        // before it can be tapped.
        Waits.until("ten alarms listed", () -> Alarms.list(home) != null
                && Alarms.list(home).getAdapter().getItemCount() == 11 && Alarms.row(Alarms.list(home), 0) != null);
        list = Alarms.list(home);
        // Tapping the content opens the row, after which its repeat switch is shown.
        row().findViewById(R.id.ll_content).performClick();
        Waits.until("the top alarm opened", () -> row().findViewById(R.id.switch_repeat).isShown());

        // Rows scrolled away are bound again for the alarms coming into view.
        Waits.until("the end of the list", () -> {
            // Scrolls 100 pixels at a time until the last item is bound. This pushes the top row
            // off screen, so its view can be reused for other alarms.
            list.scrollBy(0, 100);
            return Alarms.row(list, 10) != null;
        });
        list.scrollToPosition(0);
        Waits.until("the top again", () -> row() != null);

        // The rebound top row must show alarm 0's repeat and its days, Monday and Wednesday (days
        // 2 and 4), not what the other alarms set.
        assertTrue(((CompoundButton) row().findViewById(R.id.switch_repeat)).isChecked());
        assertFalse(((CompoundButton) row().findViewById(R.id.cb_sunday)).isChecked());
        assertTrue(((CompoundButton) row().findViewById(R.id.cb_monday)).isChecked());
        assertFalse(((CompoundButton) row().findViewById(R.id.cb_tuesday)).isChecked());
        assertTrue(((CompoundButton) row().findViewById(R.id.cb_wednesday)).isChecked());
    }

    private View row() {
        // Null while the top row is scrolled out of view, which the waits above rely on.
        return Alarms.row(list, 0);
    }

    private DialogFragment selector() {
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("TopicFragment");
    }
}
