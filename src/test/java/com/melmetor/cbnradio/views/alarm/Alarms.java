/*
 * Helpers shared by the alarm tests: they drive the alarm list screen of a HomeActivity, read what
 * the shadowed AlarmManager holds, and read or write the alarm table directly. Each alarm is kept
 * as Gson JSON inside an AlarmDBItem row, so store and stored must agree on the Alarm shape, and
 * every table access goes through onWorker. Scheduled alarms are told apart by the request code of
 * their PendingIntent. fire hands one alarm to AlarmManager and then looks in the started-service
 * queue for what the receiver started.
 */
package com.melmetor.cbnradio.views.alarm;

import static com.melmetor.cbnradio.Waits.onWorker;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.Waits;
import com.melmetor.cbnradio.components.AlarmBroadcastReceiver;
import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.models.db.AlarmDBItem;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.melmetor.cbnradio.views.home.HomeActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** What the alarm tests read: the stored alarms, what AlarmManager has scheduled, the list rows. */
public final class Alarms {
    /**
     * Only static helpers, so the class is never instantiated.
     */
    private Alarms() {
    }

    /** Opens the list from the drawer and adds one alarm with its add button. */
    public static RecyclerView openListAndAdd(HomeActivity home) {
        // The list is null until the fragment's view exists, hence the wait before adding.
        home.findViewById(R.id.rb_set_alarm).performClick();
        Waits.until("the alarm list", () -> list(home) != null);
        add(home, 1);
        return list(home);
    }

    /**
     * count is the total of stored alarms expected after this tap, so a second add passes 2. The
     * wait needs the adapter to show one row more than the table holds (count + 1 against count),
     * and row 0 to be laid out, before the caller goes on.
     */
    public static void add(HomeActivity home, int count) {
        View addButton = fragment(home).getView().findViewById(R.id.iv_add);
        // The button may still be disabled while the screen loads, and a click on it then would
        // add nothing.
        Waits.until("add enabled", addButton::isEnabled);
        addButton.performClick();
        Waits.until("alarm " + count + " listed", () -> list(home).getAdapter().getItemCount() == count + 1
                && stored().size() == count && row(list(home), 0) != null);
    }

    /**
     * Null when no fragment has that tag; a fragment of another type under the tag would fail the
     * cast.
     */
    static AlarmListFragment fragment(HomeActivity home) {
        return (AlarmListFragment) home.getSupportFragmentManager().findFragmentByTag("AlarmListFragment");
    }

    static RecyclerView list(HomeActivity home) {
        AlarmListFragment fragment = fragment(home);
        // Null while the fragment is missing or its view not yet created, so it can be polled
        // inside Waits.until.
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(R.id.rv_alarms);
    }

    /**
     * Null when no view holder is bound at that position, for example before layout.
     */
    public static View row(RecyclerView list, int pos) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
        return holder == null ? null : holder.itemView;
    }

    /**
     * The list comes from the Robolectric shadow of the application's AlarmManager.
     */
    public static List<ScheduledAlarm> scheduled() {
        AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(manager).getScheduledAlarms();
    }

    /** The request codes of the scheduled alarms, each checked to go to AlarmBroadcastReceiver. */
    public static TreeSet<Integer> codes() {
        // A TreeSet sorts and drops repeats, so toString gives ascending codes such as "[1, 12,
        // 14]" whatever the scheduling order, and two alarms sharing a code show once.
        TreeSet<Integer> codes = new TreeSet<>();
        for (ScheduledAlarm s : scheduled()) {
            // Any scheduled alarm aimed at another component fails the test here.
            assertEquals(AlarmBroadcastReceiver.class.getName(),
                    shadowOf(s.operation).getSavedIntent().getComponent().getClassName());
            codes.add(shadowOf(s.operation).getRequestCode());
        }
        return codes;
    }

    /**
     * Returns the first scheduled alarm with that code; the AssertionError makes a missing one
     * fail the test with the code named.
     */
    public static ScheduledAlarm withCode(int code) {
        for (ScheduledAlarm s : scheduled()) {
            if (shadowOf(s.operation).getRequestCode() == code) {
                return s;
            }
        }
        throw new AssertionError("no alarm with request code " + code);
    }

    public static Alarm alarmIn(ScheduledAlarm s) {
        // The Alarm is nested twice: a Bundle extra named STATION_BUNDLE, and inside it the
        // parcelable under ALARM.
        return shadowOf(s.operation).getSavedIntent().getBundleExtra("STATION_BUNDLE").getParcelable("ALARM");
    }

    /** Lets AlarmManager fire the alarm and returns the service the receiver then starts. */
    public static Intent fire(ScheduledAlarm s, Class<?> service) {
        AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Firing delivers the saved PendingIntent, so the receiver runs; then any action of the
        // given service is accepted.
        shadowOf(manager).fireAlarm(s);
        return nextStartedService(service, null);
    }

    /** The next service started of that class (and action, when given). */
    public static Intent nextStartedService(Class<?> service, String action) {
        // A one-element array lets the lambda hand back its match, since it cannot assign a local.
        Intent[] found = new Intent[1];
        Waits.until(service.getSimpleName() + " started", () -> {
            Intent next;
            // Each poll drains the queue; starts of other services seen before the match are
            // consumed and are gone for later calls, while starts after the match stay queued.
            while (found[0] == null
                    && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (next.getComponent().getClassName().equals(service.getName())
                        && (action == null || action.equals(next.getAction()))) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The stored alarms, newest first. */
    public static List<Alarm> stored() {
        List<Alarm> alarms = new ArrayList<>();
        // One Gson per row; the order is whatever fetchAllData returns.
        for (AlarmDBItem item : onWorker(() -> db().daoAlarmAccess().fetchAllData())) {
            alarms.add(new Gson().fromJson(item.getAlarm(), Alarm.class));
        }
        return alarms;
    }

    /** A Praise alarm at 7:15; a lower slNo is newer, so it is listed first. */
    public static Alarm alarm(int slNo, boolean on, boolean repeat, Integer... days) {
        Station station = new Station();
        station.setStationId("praise");
        station.setStationName("Praise");
        Alarm alarm = new Alarm();
        alarm.setSlNo(slNo);
        alarm.setStation(station);
        alarm.setAlarmOn(on);
        alarm.setRepeatOn(repeat);
        alarm.setSelectedDays(Arrays.asList(days));
        alarm.setHour(7);
        alarm.setMinute(15);
        // For example slNo 0 gives 1000 and slNo 2 gives 998, so a lower slNo has the larger
        // created time.
        alarm.setCreatedTime(1000L - slNo);
        return alarm;
    }

    /**
     * Writes one row per alarm, copying its slNo and created time into the row and the whole alarm
     * as JSON, the form stored reads back.
     */
    public static void store(Alarm... alarms) {
        onWorker(() -> {
            for (Alarm alarm : alarms) {
                AlarmDBItem item = new AlarmDBItem();
                item.setSlNo(alarm.getSlNo());
                item.setCreatedTime(alarm.getCreatedTime());
                item.setAlarm(new Gson().toJson(alarm));
                db().daoAlarmAccess().insertOnlySingleRecord(item);
            }
            // The lambda must return a value for onWorker, and nothing is needed here.
            return null;
        });
    }

    /** The database outlives a test in this JVM, so each alarm test starts and ends with none. */
    public static void clear() {
        onWorker(() -> {
            for (AlarmDBItem item : db().daoAlarmAccess().fetchAllData()) {
                db().daoAlarmAccess().deleteRecord(item);
            }
            return null;
        });
    }

    /**
     * Looked up on each call for the Robolectric application.
     */
    private static CBNDatabase db() {
        return CBNDatabase.getDatabase(RuntimeEnvironment.getApplication());
    }
}
