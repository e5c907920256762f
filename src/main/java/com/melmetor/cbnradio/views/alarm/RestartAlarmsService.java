/*
 * Rebuilds the app's alarms in AlarmManager when the system runs this job. onStartJob launches
 * AlarmFetchAsync, which reads every stored alarm row in the background and turns each row's JSON
 * into an Alarm. Back on the main thread it registers an exact wake-up broadcast to
 * AlarmBroadcastReceiver for each alarm that is on: one for a single alarm, and one per selected
 * weekday for a repeating alarm. When that work is done, jobFinished closes the job.
 */
package com.melmetor.cbnradio.views.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.components.AlarmBroadcastReceiver;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.models.db.AlarmDBItem;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Job that reads the stored alarms and schedules each one that is on again with AlarmManager,
 * since alarms registered there do not survive a reboot or a reinstall.
 */
public class RestartAlarmsService extends JobService implements CBNKeys {
    public static final int JOB_ID=1990;
    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = "com.cbnradio";
        String channelName = "CBN Background Service";
        NotificationChannel chan = null;
        // Channels exist only from Android O on, so chan stays null below that and is only used
        // under the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(chan);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.bg_mic_new)
                .setContentTitle("Cbn radio configuring")
                .setPriority(NotificationManager.IMPORTANCE_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // The notification must be built and its channel created before startForeground, or the
        // foreground notification has no channel on O and later.
        startForeground(2, notification);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d("boot completed","bootcompleted2");
        // The anonymous subclass runs the base onPostExecute first, so all alarms are registered
        // before jobFinished; false there means the job is not rescheduled.
        new AlarmFetchAsync(getApplicationContext()) {
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                jobFinished(params, false);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Returning true keeps the job open for background work; jobFinished ends it once the
        // alarms are set.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the scheduler to run the job again if it is stopped before
        // jobFinished is called.
        return true;
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Loads every stored alarm in the background, then schedules each one that is on, on the main
     * thread.
     */
    static  class AlarmFetchAsync extends AsyncTask<Void, Void, Boolean> {
        private IBaseView iBaseView;
        private CBNDatabase cbnDatabase;
        Context ctx;
        List<Alarm> alarms;
       Alarm alarmobj;
        /**
         * Only the application context is passed in, so the task holds no reference to the
         * short-lived service.
         */
        private AlarmFetchAsync(Context ctx) {
            this.cbnDatabase = CBNDatabase.getDatabase(ctx);
            this.ctx = ctx;
            this.alarms = new ArrayList<>();

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected Boolean doInBackground(Void... voids) {
            Gson gson = new Gson();
            // The database query runs here on a pool thread, which keeps it off the main thread;
            // each row's alarm column holds the JSON form of an Alarm.
            List<AlarmDBItem> cbnDBItems = cbnDatabase.daoAlarmAccess().fetchAllData();
            for (int i = 0; i < cbnDBItems.size(); i++) {
                Log.d("getCreatedTime",""+cbnDBItems.get(i).getCreatedTime());
                Alarm alarmobj = gson.fromJson(cbnDBItems.get(i).getAlarm(), Alarm.class);
                alarms.add(alarmobj);
            }
            // The result is true whatever was loaded, and an empty table just leaves alarms empty.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d("boot completed","bootcompleted70-"+alarms.size());
            for(int a=0;a<alarms.size();a++){
            // The field is overwritten on each pass, so it holds only the alarm now being
            // scheduled.
            alarmobj=alarms.get(a);
            Log.d("boot completed","bootcompleted70-70-"+new Gson().toJson(alarmobj));
            if(alarmobj.isAlarmOn()){
                if (!alarmobj.isRepeatOn()) {

                    AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
                    Bundle bundle=new Bundle();
                    // The Alarm is wrapped in a Bundle under "ALARM", and that Bundle goes into
                    // the Intent as the "STATION_BUNDLE" extra for the receiver.
                    bundle.putParcelable("ALARM",alarmobj);
                    Intent intent = new Intent(ctx, AlarmBroadcastReceiver.class);
                        if (alarmManager != null) {
                            // The request code is the serial number followed by the digit 1, read
                            // as a number: slNo 12 gives "121", which is 121.
                            String requestCode=""+alarmobj.getSlNo() + "" + 1;
                            intent.putExtra("STATION_BUNDLE",bundle);
                            PendingIntent alarmIntent=null;
                            // From Android 12 a PendingIntent must state its mutability.
                            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent
                            // with the same code, so running again updates that alarm instead of
                            // adding another.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                                // Code to run on Android 12 and later
                                alarmIntent = PendingIntent.getBroadcast(ctx, Integer.parseInt(requestCode),
                                        intent, PendingIntent.FLAG_MUTABLE| PendingIntent.FLAG_UPDATE_CURRENT);
                            }
                            else{
                                alarmIntent = PendingIntent.getBroadcast(ctx, Integer.parseInt(requestCode), intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                            }
                            Calendar alarmCal = Calendar.getInstance();
                            alarmCal.setTimeInMillis(System.currentTimeMillis());
                            alarmCal.set(Calendar.HOUR_OF_DAY, alarmobj.getHour());
                            alarmCal.set(Calendar.MINUTE, alarmobj.getMinute());
                            alarmCal.set(Calendar.SECOND, 0);
                            alarmCal.set(Calendar.MILLISECOND, 0);
                            // A time of day already past today moves to tomorrow: at 22:00, an
                            // alarm for 06:30 gives today 06:30, which is past, so one day is
                            // added.
                            if (alarmCal.getTimeInMillis() < System.currentTimeMillis()) {
                                alarmCal.setTimeInMillis(alarmCal.getTimeInMillis() + (AlarmManager.INTERVAL_DAY));
                            }
                            // From M on, the alarm fires exactly even in Doze idle mode; before M,
                            // setExact is used. Either way it fires once.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmCal.getTimeInMillis(), alarmIntent);
                            } else {
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmCal.getTimeInMillis(), alarmIntent);
                            }
                        }

                } else {
                    // Days run 1 to 7, matching Calendar.SUNDAY through Calendar.SATURDAY; each
                    // selected day gets its own PendingIntent.
                    for (int i = 1; i <= 7; i++) {
                        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
                        Bundle bundle=new Bundle();
                        bundle.putParcelable("ALARM",alarmobj);
                        Intent intent = new Intent(ctx, AlarmBroadcastReceiver.class);
                        if (alarmManager != null) {
                            if(alarmobj.getSelectedDays().contains(i)) {
                                intent.putExtra("STATION_BUNDLE",bundle);
                                // The serial number is followed by the weekday digit: slNo 12 on
                                // day 3 gives "123", which is 123, so each day's alarm keeps its
                                // own code.
                                String requestCode=""+alarmobj.getSlNo()+i;
                                PendingIntent alarmIntent=null;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                                    alarmIntent = PendingIntent.getBroadcast(ctx, Integer.parseInt(requestCode), intent,
                                            PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                                } else {
                                    alarmIntent = PendingIntent.getBroadcast(ctx,Integer.parseInt(requestCode), intent,
                                            PendingIntent.FLAG_UPDATE_CURRENT);
                                }
                                Calendar alarmCal = Calendar.getInstance();
                                alarmCal.setTimeInMillis(System.currentTimeMillis());
                                // The weekday is set on the current date's week; if that moment
                                // has already passed, one week is added, so a Monday 07:00 alarm
                                // set on a Wednesday lands on next Monday.
                                alarmCal.set(Calendar.DAY_OF_WEEK, i);
                                alarmCal.set(Calendar.HOUR_OF_DAY, alarmobj.getHour());
                                alarmCal.set(Calendar.MINUTE, alarmobj.getMinute());
                                alarmCal.set(Calendar.SECOND, 0);
                                alarmCal.set(Calendar.MILLISECOND, 0);
                                if (alarmCal.getTimeInMillis() < System.currentTimeMillis()) {
                                    alarmCal.setTimeInMillis(alarmCal.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 7);
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmCal.getTimeInMillis(), alarmIntent);

                                } else {
                                    // Below M the alarm repeats every 7 days from the first firing
                                    // time, while the branch above registers a single exact
                                    // firing.
                                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, alarmIntent);
                                }
                            }
                        }
                    }
                }

            }
            }

        }
    }
}
