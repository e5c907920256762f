/*
 * Runs the splash screen's startup work: a network update check, plus loading, rescheduling and
 * re-saving the stored alarms. fetchAlarms reads alarm rows on a pool thread, parses each row's
 * JSON into an Alarm and delivers the list to the view through alarmsFetched. updateAlarms
 * schedules exact AlarmManager broadcasts for active alarms and switches off one-shot alarms whose
 * ringing time has already passed. It then writes every alarm back through AlarmEditAsync, which
 * reports alarmsUpdated. checkForUpdates sends a GET request whose result comes back through the
 * onSuccess and onError callbacks.
 */
package com.melmetor.cbnradio.views.splash;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.melmetor.cbnradio.models.UpdateCheckResponse;
import com.melmetor.cbnradio.models.db.AlarmDBItem;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.melmetor.cbnradio.services.Service;
import com.melmetor.cbnradio.views.BaseController;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

public class SplashController extends BaseController implements ISplashController, CBNKeys {

    private final IBaseView view;
    private final Context context;

    SplashController(IBaseView view, Context context) {
        super(view, context);
        this.context = context;
        this.view = view;
    }

    /**
     * Parses the update-check JSON and hands it to the view. This requires the view to be a
     * SplashActivity, otherwise the cast throws ClassCastException.
     */
    @Override
    public void onSuccess(String result) throws JSONException {
        Gson gson = new Gson();
        UpdateCheckResponse response = gson.fromJson(result, UpdateCheckResponse.class);
        ((SplashActivity) getView()).updateChecked(response);
    }

    @Override
    public void onError(com.melmetor.cbnradio.models.Error error) {
        getView().onError(error.getMessage());
    }

    /**
     * Runs on the shared thread pool, so it does not queue behind other AsyncTasks that use the
     * default serial executor.
     */
    @Override
    public void fetchAlarms() {
        new AlarmFetchAsync(context, view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void updateAlarms(List<Alarm> alarms) {

        // Takes one snapshot of "now" for the whole loop, so every one-shot alarm is compared
        // against the same instant.
        long dateMs = System.currentTimeMillis();
        List<AlarmDBItem> alarmDBItems = new ArrayList<>();

        for (int i = 0; i < alarms.size(); i++) {

            Alarm alarm = alarms.get(i);
            Log.d("time_alarm", Utilities.getDate(dateMs, "dd/MM/yyyy hh:mm:ss.SSS") + ","
                    + Utilities.getDate(alarm.getRingingTime(), "dd/MM/yyyy hh:mm:ss.SSS"));

            // A repeating alarm that is on is always rescheduled, whatever its stored ringing
            // time.
            if (alarm.isRepeatOn() && alarm.isAlarmOn()) setAlarmManager(alarm);
            if (!alarm.isRepeatOn() && alarm.isAlarmOn()) {
                // A one-shot alarm whose time is already past is switched off instead of
                // scheduled. For example, a ringing time of 08:00 today, checked at 09:15, becomes
                // off.
                if (alarm.getRingingTime() < dateMs) {
                    alarm.setAlarmOn(false);
                } else {
                    setAlarmManager(alarm);
                }
            }
            // Converted after the on/off change above, so the row written back already stores the
            // disabled state.
            alarmDBItems.add(Utilities.alarmToDb(alarm));
        }

        // Every alarm is written back, including untouched and disabled ones, not only those that
        // changed.
        new AlarmEditAsync(context, view
                , alarmDBItems).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void checkForUpdates() {
        try {
            Service service = new Service(context);
            int sdk = Build.VERSION.SDK_INT;
            // The path is relative, and the build, version and os query values are appended after
            // the fixed app and platform parameters. Only os changes from device to device.
            Uri uri = Uri.parse("/Feeds/radio/app_version.aspx?app=cbnradio&platform=android").buildUpon()
                    .appendQueryParameter("build", Integer.toString(376))
                    .appendQueryParameter("version", "3.76")
                    .appendQueryParameter("os", Integer.toString(sdk)).build();
            // Any exception while building or sending the request is only printed, so neither
            // onSuccess nor onError is called.
            service.execute(uri.toString(), Request.Method.GET, "{}", this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the broadcasts for weekdays 1 to 7 under this serial number. Index 1 is also the
     * code a one-shot alarm uses, so this clears both kinds. AlarmManager matches on the receiver
     * component and the request code; extras are not compared.
     */
    private void cancelAlarm(Alarm alarm, int slNo) {
        for (int j = 1; j <= 7; j++) {

            // Request code is the alarm's serial number followed by the weekday index
            String requestCode = "" + (slNo) + (j);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Bundle bundle = new Bundle();
            bundle.putParcelable("ALARM", alarm);
            Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
            PendingIntent alarmIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // The two flags are distinct bits, so adding them gives the same value as OR-ing
                // them.
                alarmIntent = PendingIntent.getBroadcast(context, Integer.parseInt(requestCode),
                        intent, PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_MUTABLE);
            } else {
                alarmIntent = PendingIntent.getBroadcast(context, Integer.parseInt(requestCode),
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            if (alarmManager != null) {
                alarmManager.cancel(alarmIntent);
            }
        }
    }

    //region ALARM MANAGER
    private long setAlarmManager(Alarm alarm) {

        Calendar calendar = Calendar.getInstance();
        // Clears earlier broadcasts first, so a rescheduled alarm does not leave stale entries
        // under the same codes.
        cancelAlarm(alarm, alarm.getSlNo());

        if (alarm.isAlarmOn()) {
            if (!alarm.isRepeatOn()) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Bundle bundle = new Bundle();
                bundle.putParcelable("ALARM", alarm);
                Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
                if (alarmManager != null) {

                    // A one-shot alarm always uses weekday index 1. For example, serial number 12
                    // becomes request code "121", which is 121.
                    String requestCode = "" + (alarm.getSlNo()) + (1);
                    intent.putExtra("STATION_BUNDLE", bundle);

                    PendingIntent alarmIntent = PendingIntent.getBroadcast(context, Integer.parseInt(requestCode),
                            intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.set(Calendar.HOUR_OF_DAY, alarm.getHour());
                    calendar.set(Calendar.MINUTE, alarm.getMinute());
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);

                    // If today's hour and minute have already passed, the alarm moves one day
                    // ahead. For example, at 14:00 an alarm for 07:30 is set for 07:30 tomorrow.
                    if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                        calendar.setTimeInMillis(calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
                    } else {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
                    }

                }
            } else {
                // The loop index runs through Calendar.DAY_OF_WEEK values, where 1 is SUNDAY and 7
                // is SATURDAY. A day gets a broadcast only if it is in selectedDays.
                for (int j = 1; j <= 7; j++) {
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("ALARM", alarm);
                    Intent intent = new Intent(context, AlarmBroadcastReceiver.class);

                    if (alarmManager != null) {

                        if (alarm.getSelectedDays() != null) {
                            if (alarm.getSelectedDays().contains(j)) {

                                intent.putExtra("STATION_BUNDLE", bundle);
                                String requestCode = "" + (alarm.getSlNo()) + (j);
                                PendingIntent alarmIntent;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    alarmIntent = PendingIntent.getBroadcast(context, Integer.parseInt(requestCode),
                                            intent, PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_MUTABLE);
                                } else {
                                    alarmIntent = PendingIntent.getBroadcast(context, Integer.parseInt(requestCode),
                                            intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                }

                                calendar.setTimeInMillis(System.currentTimeMillis());
                                calendar.set(Calendar.DAY_OF_WEEK, j);
                                calendar.set(Calendar.HOUR_OF_DAY, alarm.getHour());
                                calendar.set(Calendar.MINUTE, alarm.getMinute());
                                calendar.set(Calendar.SECOND, 0);
                                calendar.set(Calendar.MILLISECOND, 0);
                                // If this week's occurrence is past, it moves a full week ahead.
                                // For example, on Wednesday a Monday alarm is set for next Monday.
                                if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                                    calendar.setTimeInMillis(calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 7);
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // From API 23 on, this is a single exact firing with no repeat
                                    // interval. Below 23, a weekly repeating alarm is registered
                                    // instead.
                                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
                                } else {
                                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, alarmIntent);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Returns the last time set on the calendar. For a repeating alarm, that is the highest
        // selected weekday. If the alarm is off, it is simply the moment getInstance was called.
        return calendar.getTimeInMillis();
    }

    //endregion
    static class AlarmFetchAsync extends AsyncTask<Void, Void, Boolean> {
        private CBNDatabase cbnDatabase;
        private IBaseView iBaseView;
        List<Alarm> alarms;

        private AlarmFetchAsync(Context context, IBaseView iBaseView) {

            this.iBaseView = iBaseView;
            this.cbnDatabase = CBNDatabase.getDatabase(context);
            alarms = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Gson gson = new Gson();
            // Runs on a pool thread. Each row stores its Alarm as JSON, which is decoded below.
            List<AlarmDBItem> tempAlarmItems = cbnDatabase.daoAlarmAccess().fetchAllData();

            for (int i = 0; i < tempAlarmItems.size(); i++) {
                Log.d("time_alarm_splash", tempAlarmItems.get(i).getAlarm());
                Alarm alarm = gson.fromJson(tempAlarmItems.get(i).getAlarm(), Alarm.class);
                alarms.add(alarm);
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            ((ISplashActivity) iBaseView).alarmsFetched(alarms);
        }
    }

    static class AlarmEditAsync extends AsyncTask<Void, Void, Boolean> {

        private CBNDatabase cbnDatabase;
        private IBaseView iBaseView;
        private List<AlarmDBItem> itemList;

        private AlarmEditAsync(Context context, IBaseView iBaseView,
                               List<AlarmDBItem> item) {
            this.iBaseView = iBaseView;
            cbnDatabase = CBNDatabase.getDatabase(context);
            this.itemList = item;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The whole list is sent in one update call. Rows the DAO cannot match are left to its
            // own update behaviour.
            cbnDatabase.daoAlarmAccess().updateRecords(itemList);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            ((ISplashActivity) iBaseView).alarmsUpdated();
        }
    }
}
