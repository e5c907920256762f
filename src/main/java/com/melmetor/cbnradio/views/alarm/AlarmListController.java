/*
 * Connects the alarm list screen to two back ends: the local alarm table and the system
 * AlarmManager. Small AsyncTasks on the thread-pool executor read and write the table. Each alarm
 * is scheduled as PendingIntent broadcasts to AlarmBroadcastReceiver. Add, update and delete first
 * schedule or cancel broadcasts on the calling thread, then persist in the background, and each
 * task reports to the view on the main thread through IAlarmListFragment callbacks. Station lists
 * come from a network feed, and the flags saved by fetchStations come back to the view in
 * onSuccess so it can resume the action that needed stations.
 */
package com.melmetor.cbnradio.views.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.melmetor.cbnradio.components.AlarmBroadcastReceiver;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.models.StationArray;
import com.melmetor.cbnradio.models.db.AlarmDBItem;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.melmetor.cbnradio.services.Service;
import com.melmetor.cbnradio.views.BaseController;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmListController extends BaseController implements IAlarmListController, CBNKeys {

    private final Context context;
    private final IBaseView view;

    /**
     * Set by fetchStations and passed back by onSuccess; only the latest request's values are
     * kept, so a second fetch before the first answers overwrites them.
     */
    private boolean isAddAlarm, isSelectStation;
    private int iSelectStationPos;

    AlarmListController(IBaseView view, Context context) {
        super(view, context);
        this.context = context;
        this.view = view;
    }

    /**
     * Parses the station feed JSON with Gson, passes the result through Utilities.setStationID,
     * and hands the list to the view with the flags stored by the fetchStations call that started
     * the request. The view must implement IAlarmListFragment or the cast throws.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(String response) {
        Gson gson = new Gson();
        StationArray stationArray = gson.fromJson(response, StationArray.class);
        Utilities.setStationID(stationArray);
        ((IAlarmListFragment) getView()).stationsFetched(stationArray.getStations(), isAddAlarm, isSelectStation, iSelectStationPos);
    }

    @Override
    public void fetchAlarms() {
        AlarmFetchAsync alarmsFetched = new AlarmFetchAsync(context, view);
        // THREAD_POOL_EXECUTOR lets the read run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor.
        alarmsFetched.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onError(com.melmetor.cbnradio.models.Error error) {
        getView().onError(error.getMessage());
    }

    @Override
    public void updateAlarm(AlarmDBItem alarmDBItem, int pos) {
        Gson gson = new Gson();
        Alarm alarm = gson.fromJson(alarmDBItem.getAlarm(), Alarm.class);
        alarm.setRingingTime(setAlarmManager(alarm));
        alarmDBItem.setAlarm(gson.toJson(alarm));
        Log.d("time_alarm_update", gson.toJson(alarm));
        AlarmEditAsync alarmEditAsync = new AlarmEditAsync(context, view, alarmDBItem, pos);
        alarmEditAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void deleteAlarm(AlarmDBItem alarmDBItem) {
        Gson gson = new Gson();
        Alarm alarm = gson.fromJson(alarmDBItem.getAlarm(), Alarm.class);
        // Broadcasts are cancelled using the item's serial number before the row is removed, so
        // the scheduled broadcasts go away together with the stored alarm.
        cancelAlarm(alarm, alarmDBItem.getSlNo());
        AlarmDeleteAsync alarmDeleteAsync = new AlarmDeleteAsync(context, view, alarmDBItem);
        alarmDeleteAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void addAlarm(int id, Station station) {
        Calendar calendar = Calendar.getInstance();
        Alarm alarm = new Alarm();
        alarm.setSlNo(id);
        alarm.setAlarmOn(true);
        alarm.setRepeatOn(false);
        alarm.setStation(station);
        alarm.setCreatedTime(System.currentTimeMillis());
        List<Integer> selectedDays = new ArrayList<>();
        selectedDays.add(Calendar.SUNDAY);
        selectedDays.add(Calendar.MONDAY);
        selectedDays.add(Calendar.TUESDAY);
        selectedDays.add(Calendar.WEDNESDAY);
        selectedDays.add(Calendar.THURSDAY);
        selectedDays.add(Calendar.FRIDAY);
        selectedDays.add(Calendar.SATURDAY);
        alarm.setSelectedDays(selectedDays);
        alarm.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        alarm.setMinute(calendar.get(Calendar.MINUTE));
        alarm.setRingingTime(setAlarmManager(alarm));
        Log.d("time_alarm_add", new Gson().toJson(alarm));
        AlarmAddAsync alarmAddAsync = new AlarmAddAsync(alarm, context, view, id);
        alarmAddAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Cancels the pending broadcasts for all seven weekday slots of the alarm;
     * request codes are the serial number followed by the day index.
     */
    private void cancelAlarm(Alarm alarm, int slNo) {
        for (int i = 1; i <= 7; i++) {
            // The request code is the serial number with the day index appended as text: serial 3
            // and day 5 give "35", serial 12 and day 1 give "121".
            String id = "" + slNo + i;
            AlarmManager alarmManager = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
            Bundle alarmBundle = new Bundle();
            alarmBundle.putParcelable("ALARM", alarm);
            // PendingIntent matching ignores extras, so a bare intent with the same request code
            // and receiver finds the broadcast created in setAlarmManager.
            Intent iAlarm = new Intent(context, AlarmBroadcastReceiver.class);
            PendingIntent alarmIntent;

            // From Android 12 (S) a PendingIntent must declare its mutability, so FLAG_MUTABLE is
            // added there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                alarmIntent = PendingIntent.getBroadcast(context, Integer.parseInt(id), iAlarm, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                alarmIntent = PendingIntent.getBroadcast(context, Integer.parseInt(id), iAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            if (alarmManager != null) {
                alarmManager.cancel(alarmIntent);
            }
        }

    }

    /**
     * Schedules the alarm and returns whatever time the shared calendar last held. For an alarm
     * that is off, that is the moment of the call; for a one-shot alarm, the next occurrence of
     * hour:minute; for a repeating alarm, the slot of the highest selected day index.
     */
    private long setAlarmManager(Alarm alarm) {
        Calendar calendar = Calendar.getInstance();

        // All seven slots are cleared first, so days dropped from the selection, or a switch from
        // repeating to one-shot, leave no old broadcasts behind.
        cancelAlarm(alarm, alarm.getSlNo());

        if (alarm.isAlarmOn()) {

            if (!alarm.isRepeatOn()) {
                AlarmManager alarmManager = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
                Bundle alarmBundle = new Bundle();
                alarmBundle.putParcelable("ALARM", alarm);
                Intent iAlarm = new Intent(context, AlarmBroadcastReceiver.class);
                if (alarmManager != null) {
                    // A one-shot alarm always uses day slot 1, which cancelAlarm also covers.
                    String id = "" + alarm.getSlNo() + 1;
                    iAlarm.putExtra("STATION_BUNDLE", alarmBundle);
                    PendingIntent alarmIntent;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        alarmIntent = PendingIntent.getBroadcast(context, Integer.parseInt(id), iAlarm, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        alarmIntent = PendingIntent.getBroadcast(context, Integer.parseInt(id), iAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.set(Calendar.HOUR_OF_DAY, alarm.getHour());
                    calendar.set(Calendar.MINUTE, alarm.getMinute());
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);

                    // Example: at 14:30 an alarm for 09:00 is already past for today, so it moves
                    // to 09:00 tomorrow.
                    if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                        calendar.setTimeInMillis(calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY);
                    }

                    // setExactAndAllowWhileIdle lets the broadcast fire during Doze from Android M
                    // on; older versions use setExact.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        alarmManager.setExactAndAllowWhileIdle(
                                AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                                alarmIntent);
                    } else {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
                    }
                }

            } else {
                // i runs from Calendar.SUNDAY (1) to Calendar.SATURDAY (7), the same values stored
                // in selectedDays, so each selected weekday gets its own broadcast and request
                // code.
                for (int i = 1; i <= 7; i++) {
                    AlarmManager alarmManager = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
                    Bundle alarmBundle = new Bundle();
                    alarmBundle.putParcelable("ALARM", alarm);
                    Intent iAlarm = new Intent(context, AlarmBroadcastReceiver.class);
                    if (alarmManager != null && alarm.getSelectedDays() != null && alarm.getSelectedDays().contains(i)) {
                        iAlarm.putExtra("STATION_BUNDLE", alarmBundle);
                        String id = "" + alarm.getSlNo() + i;
                        PendingIntent alarmIntent;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            alarmIntent = PendingIntent.getBroadcast(context, Integer.parseInt(id), iAlarm, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                        } else {
                            alarmIntent = PendingIntent.getBroadcast(context, Integer.parseInt(id), iAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                        calendar.setTimeInMillis(System.currentTimeMillis());
                        // Setting DAY_OF_WEEK moves the date within the current week, and a slot
                        // that is already past is pushed one week ahead. For example, on a
                        // Wednesday the Monday 07:00 slot goes to next Monday.
                        calendar.set(Calendar.DAY_OF_WEEK, i);
                        calendar.set(Calendar.HOUR_OF_DAY, alarm.getHour());
                        calendar.set(Calendar.MINUTE, alarm.getMinute());
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);

                        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                            calendar.setTimeInMillis(calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 7);
                        }

                        // On M and later each day is registered once with an exact one-shot call;
                        // below M the weekly repeat is handed to setRepeating with a seven-day
                        // interval.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            alarmManager.setExactAndAllowWhileIdle(
                                    AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                                    alarmIntent);
                        } else {
                            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                                    AlarmManager.INTERVAL_DAY * 7, alarmIntent);
                        }
                    }

                }

            }

        }

        return calendar.getTimeInMillis();

    }

    @Override
    public void fetchStations(boolean addAlarm, boolean selectStation, int pos) {
        try {
            iSelectStationPos = pos;
            isAddAlarm = addAlarm;
            isSelectStation = selectStation;
            Service service = new Service(context);
            String baseFeedUrl = "feeds/radio/stationlist.aspx?app=cbnradio";
            service.execute(baseFeedUrl, Request.Method.GET,
                    "{}", this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every stored row on a worker thread and parses each row's JSON into an Alarm, in the
     * order the DAO returns them. The list is delivered on the main thread.
     */
    static class AlarmFetchAsync extends AsyncTask<Void, Void, Boolean> {

        private CBNDatabase cbnDatabase;
        List<Alarm> alarms;
        private IBaseView iBaseView;

        private AlarmFetchAsync(Context context, IBaseView iBaseView) {
            this.iBaseView = iBaseView;
            cbnDatabase = CBNDatabase.getDatabase(context);
            alarms = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Gson gson = new Gson();
            List<AlarmDBItem> alarmDBItemList = cbnDatabase.daoAlarmAccess().fetchAllData();
            for (int i = 0; i < alarmDBItemList.size(); i++) {
                Log.d("getCreatedTime", "" + alarmDBItemList.get(i).getCreatedTime());
                Alarm alarm = gson.fromJson(alarmDBItemList.get(i).getAlarm(), Alarm.class);
                alarms.add(alarm);
            }
            return true;
        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            ((IAlarmListFragment) iBaseView).alarmsFetched(alarms);
        }
    }

    /**
     * Writes the changed item on a worker thread, then gives the view the row position to redraw.
     */
    static class AlarmEditAsync extends AsyncTask<Void, Void, Boolean> {

        private CBNDatabase cbnDatabase;
        private IBaseView iBaseView;
        private AlarmDBItem alarmDBItem;
        private int pos;

        private AlarmEditAsync(Context context, IBaseView iBaseView, AlarmDBItem alarmDBItem, int pos) {
            this.iBaseView = iBaseView;
            cbnDatabase = CBNDatabase.getDatabase(context);
            this.alarmDBItem = alarmDBItem;
            this.pos = pos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            cbnDatabase.daoAlarmAccess().updateRecord(alarmDBItem);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            ((IAlarmListFragment) iBaseView).alarmsEdited(pos);
        }
    }

    /**
     * Removes the row on a worker thread, then notifies the view; the in-memory list is left to
     * the view.
     */
    static class AlarmDeleteAsync extends AsyncTask<Void, Void, Boolean> {

        private CBNDatabase cbnDatabase;
        private IBaseView iBaseView;
        private AlarmDBItem alarmDBItem;

        private AlarmDeleteAsync(Context context, IBaseView iBaseView, AlarmDBItem alarmDBItem) {
            this.iBaseView = iBaseView;
            cbnDatabase = CBNDatabase.getDatabase(context);
            this.alarmDBItem = alarmDBItem;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            cbnDatabase.daoAlarmAccess().deleteRecord(alarmDBItem);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            ((IAlarmListFragment) iBaseView).alarmsDeleted();
        }
    }

    /**
     * Converts the alarm to a DB item and inserts it in the background, then hands the same Alarm
     * object to the view so it can show it without reloading.
     */
    static class AlarmAddAsync extends AsyncTask<Void, Void, Boolean> {

        private CBNDatabase cbnDatabase;
        private IBaseView iBaseView;
        private Alarm alarm;
        private int id;

        AlarmAddAsync(Alarm alarm, Context context, IBaseView iBaseView, int id) {
            this.id = id;
            this.iBaseView = iBaseView;
            this.alarm = alarm;
            cbnDatabase = CBNDatabase.getDatabase(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            AlarmDBItem alarmDBItem = Utilities.alarmToDb(alarm);
            cbnDatabase.daoAlarmAccess().insertOnlySingleRecord(alarmDBItem);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            ((IAlarmListFragment) iBaseView).alarmsAdded(alarm);
        }
    }

}
