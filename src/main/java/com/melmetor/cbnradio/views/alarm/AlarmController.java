/*
 * Schedules, cancels and records radio alarms for a numbered slot. setAlarm first runs cancelAlarm
 * to clear every request code the slot can own. It then registers either one exact broadcast to
 * AlarmBroadcastReceiver or one per chosen weekday, each carrying the Station in a bundle. Finally
 * it stores an Alarm built from its arguments through DatabaseAsync, which writes JSON off the
 * main thread and afterwards calls alarmAdded, so the view given to the constructor must implement
 * IAlarmFragment.
 */
package com.melmetor.cbnradio.views.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.melmetor.cbnradio.components.AlarmBroadcastReceiver;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.models.db.AlarmDBItem;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.melmetor.cbnradio.views.BaseController;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AlarmController extends BaseController implements IAlarmController, CBNKeys {


    private final Context context;

    AlarmController(IBaseView iBaseView, Context context) {
        super(iBaseView, context);
        this.context = context;
    }

    @Override
    public void onSuccess(String baseResponse) {

    }

    /**
     * iHour is 0 to 23, and setOfDays holds Calendar day constants, Sunday 1 to Saturday 7, which
     * are read only when the alarm is both on and repeating. The record is saved whatever the
     * flags are.
     */
    @Override
    public void setAlarm(Station station, int iHour, int iMins, Set<Integer> setOfDays, boolean isRepeat, boolean isAlarmOn, int iId) {


        // Clears every weekday slot for this id first so switching between one-shot and repeating,
        // or dropping a day, leaves no stale broadcast behind; an alarm switched off is set again
        // on no day.
        cancelAlarm(station, iId);

        Map<String, Object> map = new HashMap<>();
        map.put("cbn.interactionEvent", "CBN Radio App - Set Alarm -" + station.getStationName());

        if (isAlarmOn && !isRepeat) {
            final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Bundle bundle = new Bundle();
            bundle.putParcelable("STATION", station);
            Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
            if (am != null) {
                PendingIntent pendingIntent;
                // The request code is the id's digits followed by 1, e.g. id 4 gives 41. That is
                // the same code as the repeating Sunday slot, so cancelAlarm's sweep also clears a
                // one-shot alarm. If the joined digits exceed the int range, parseInt throws
                // NumberFormatException.
                String stringCode = iId + "1";
                intent.putExtra("STATION_BUNDLE", bundle);
                // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so
                // the newly chosen station is the one delivered.
                pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(stringCode),
                        intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                Calendar calAlarm = Calendar.getInstance();
                calAlarm.setTimeInMillis(System.currentTimeMillis());
                calAlarm.set(Calendar.HOUR_OF_DAY, iHour);
                calAlarm.set(Calendar.MINUTE, iMins);
                calAlarm.set(Calendar.SECOND, 0);
                calAlarm.set(Calendar.MILLISECOND, 0);
                // Example: at 14:30 an alarm for 09:15 first becomes today 09:15, which has
                // already passed, so it moves to tomorrow 09:15; a time exactly equal to now is
                // kept.
                if (calAlarm.getTimeInMillis() < System.currentTimeMillis()) {
                    calAlarm.setTimeInMillis(calAlarm.getTimeInMillis() + AlarmManager.INTERVAL_DAY);
                }

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calAlarm.getTimeInMillis(), pendingIntent);
                } else {
                    am.setExact(AlarmManager.RTC_WAKEUP, calAlarm.getTimeInMillis(), pendingIntent);
                }


            }
        } else if (isAlarmOn) {

            // Each day gets its own request code, the id followed by the day digit, e.g. id 12
            // with Tuesday (3) gives 123.
            for (int i = 1; i <= 7; i++) {
                final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Bundle bundle = new Bundle();
                bundle.putParcelable("STATION", station);
                Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
                if (am != null && setOfDays.contains(i)) {
                    PendingIntent pendingIntent;

                    intent.putExtra("STATION_BUNDLE", bundle);
                    String stringCode = iId + "" + i;

                    // Android 12 (API 31) requires a mutability flag for apps targeting it; older
                    // versions get FLAG_UPDATE_CURRENT alone.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(stringCode),
                                intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(stringCode),
                                intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    Calendar calAlarm = Calendar.getInstance();
                    calAlarm.setTimeInMillis(System.currentTimeMillis());
                    // Setting DAY_OF_WEEK moves the date within the current week as the locale
                    // defines it, so the result can land before now. Example: on Wednesday 10:00 a
                    // Monday 08:00 slot first becomes this week's Monday, and the check below
                    // moves it to next Monday.
                    calAlarm.set(Calendar.DAY_OF_WEEK, i);
                    calAlarm.set(Calendar.HOUR_OF_DAY, iHour);
                    calAlarm.set(Calendar.MINUTE, iMins);
                    calAlarm.set(Calendar.SECOND, 0);
                    calAlarm.set(Calendar.MILLISECOND, 0);
                    if (calAlarm.getTimeInMillis() < System.currentTimeMillis()) {
                        calAlarm.setTimeInMillis(calAlarm.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 7);
                    }
                    // From API 23 each day's alarm fires once and has no repeat interval; only
                    // below that does AlarmManager itself repeat it every seven days.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calAlarm.getTimeInMillis(), pendingIntent);
                    } else {
                        am.setRepeating(AlarmManager.RTC_WAKEUP, calAlarm.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
                    }


                }
            }
        }

        Alarm union = new Alarm();
        union.setSlNo(iId);
        union.setAlarmOn(isAlarmOn);
        union.setHour(iHour);
        union.setMinute(iMins);
        union.setRepeatOn(isRepeat);
        union.setStation(station);
        union.setSelectedDays(new ArrayList<>(setOfDays));
        new DatabaseAsync(context, getView(), iId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, union);

    }

    /**
     * Cancels the request codes formed by the id followed by 1 through 7, e.g. id 5 gives 51 to
     * 57, which covers the one-shot and every weekday. AlarmManager.cancel matches by request code
     * and intent target, not extras, so intents built without the station bundle still find them.
     * Afterwards the saved preference details, or a new Alarm if none exist, are written back with
     * alarmOn false.
     */
    private void cancelAlarm(Station station, int iId) {
        for (int i = 1; i <= 7; i++) {
            String stringCode = iId + "" + i;
            final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Bundle bundle = new Bundle();
            bundle.putParcelable("STATION", station);
            Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(stringCode), intent, PendingIntent.FLAG_MUTABLE);
            if (am != null) {
                am.cancel(pendingIntent);
            }
        }

        PreferenceManager preferenceManager = PreferenceManager.getInstance(context);
        Alarm union;
        if (preferenceManager.getAlarmDetails() != null) {
            union = preferenceManager.getAlarmDetails();
        } else {
            union = new Alarm();
        }

        union.setAlarmOn(false);
        preferenceManager.updateAlarmDetails(union);
    }


    /**
     * Stores one Alarm on AsyncTask's thread pool, then reports back on the main thread; because
     * the class is static it holds no reference to the controller.
     */
    static class DatabaseAsync extends AsyncTask<Alarm, Void, Boolean> {
        private IBaseView iBaseView;
        private CBNDatabase cbnDatabase;
        private int id;


        private DatabaseAsync(Context context, IBaseView iBaseView, int id) {
            this.id = id;
            this.iBaseView = iBaseView;
            cbnDatabase = CBNDatabase.getDatabase(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Alarm... alarms) {
            AlarmDBItem alarmDBItem = new AlarmDBItem();
            Gson gson = new Gson();
            alarmDBItem.setSlNo(id);
            alarmDBItem.setAlarm(gson.toJson(alarms[0]));
            cbnDatabase.daoAlarmAccess().insertOnlySingleRecord(alarmDBItem);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            ((IAlarmFragment) iBaseView).alarmAdded();
        }
    }
}
