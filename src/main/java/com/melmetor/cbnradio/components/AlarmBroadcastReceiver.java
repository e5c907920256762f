/*
 * Handles a fired alarm broadcast in two stages. First, a switched-on repeating alarm carried in
 * the intent is re-armed on each selected weekday, moved a week ahead where the time has passed;
 * otherwise a stored one-shot alarm is switched off in preferences. Then, with network, it sends
 * the in-app event_binding_needed broadcast and starts AudioPlayerService with the alarm's
 * station; without network it sends event_stop_service and starts DefaultAlarmService instead. In
 * both cases, logged-out users and the news station get a plain station start, while other
 * logged-in cases also get an on-demand URL.
 */
package com.melmetor.cbnradio.components;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.ConnectionDetector;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.services.DefaultAlarmService;
import com.melmetor.cbnradio.services_new.AudioPlayerService;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class AlarmBroadcastReceiver extends BroadcastReceiver implements CBNKeys {

    /**
     * Action set on the intent for AudioPlayerService when the network is up; the fallback action
     * below goes to DefaultAlarmService when it is not.
     */
    private static final String ACTION_START_JOB = "com.fingent.lib.action.ALARM";
    private static final String ACTION_START_FALLBACK_JOB = "com.fingent.lib.action.START";

    @Override
    public void onReceive(final Context context, Intent intentRecieved) {
        Log.d("adebugging", "reciever..some work1");
        PreferenceManager mPreferenceManager = PreferenceManager.getInstance(context);

        Bundle firedBundle = intentRecieved.getBundleExtra("STATION_BUNDLE");
        // A missing bundle or alarm skips the re-arm branch and falls through to the stored-alarm
        // check.
        Alarm firedAlarm = firedBundle != null ? firedBundle.getParcelable("ALARM") : null;
        if (firedAlarm != null && firedAlarm.isAlarmOn() && firedAlarm.isRepeatOn()) {

            Alarm alarmDetails = firedAlarm;

            // Days are used as Calendar.DAY_OF_WEEK values, Sunday 1 to Saturday 7, since each one
            // found is passed to calendar.set below.
            Set<Integer> selectedDays = new HashSet<Integer>(alarmDetails.getSelectedDays());
            int hour = alarmDetails.getHour();
            int minute = alarmDetails.getMinute();

            for (int i = 1; i <= 7; i++) {
                AlarmManager alarmManager = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
                Bundle bundle = new Bundle();

                bundle.putParcelable("ALARM", alarmDetails);

                Intent intent = new Intent(context, AlarmBroadcastReceiver.class);

                PendingIntent pendingIntent = null;
                if (alarmManager != null) {
                    if (selectedDays.contains(i)) {
                        intent.putExtra("STATION_BUNDLE", bundle);
                        // For slNo 12 and day 3 the digits join as "123", giving request code 123.
                        int requestCode = Integer.parseInt("" + alarmDetails.getSlNo() + i);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            // Request code slNo followed by the day, as the alarm list sets it, so
                            // each day's alarm replaces only its own slot. From Android S a
                            // mutability flag is required.
                            pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                        } else {
                            pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        // Setting DAY_OF_WEEK moves within the current calendar week, so the
                        // result can lie earlier than now.
                        calendar.set(Calendar.DAY_OF_WEEK, i);
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);

                        // A time already past moves one week on. With today Wednesday 10:00 and an
                        // alarm for Monday 07:00, this week's Monday is past, so next Monday 07:00
                        // is used. 604,800,000 ms fits in an int, so the product does not
                        // overflow.
                        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                            calendar.setTimeInMillis(calendar.getTimeInMillis() + 1000 * 60 * 60 * 24 * 7);
                        }

                        // setExactAndAllowWhileIdle exists from API 23; it fires at the exact
                        // time, even while the device is idle.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                                    calendar.getTimeInMillis(), pendingIntent);
                        }
                    }
                }
            }


        } else if (mPreferenceManager.getAlarmDetails() != null
                && mPreferenceManager.getAlarmDetails().isAlarmOn()
                && !mPreferenceManager.getAlarmDetails().isRepeatOn()) {
            // Reached only when the fired intent carries no switched-on repeating alarm; a stored
            // one-shot alarm that is on has now fired, so it is saved as off.
            Alarm alarmDetails = mPreferenceManager.getAlarmDetails();
            alarmDetails.setAlarmOn(false);
            mPreferenceManager.updateAlarmDetails(alarmDetails);
        }

        // The incoming bundle, forwarded unchanged to the service as its STATION_BUNDLE extra.
        Bundle bundle = intentRecieved.getBundleExtra("STATION_BUNDLE");
        Log.d("adebugging", "reciever..some work");

        // Network state picks the player: online goes to AudioPlayerService, offline to
        // DefaultAlarmService.
        if (ConnectionDetector.haveNetworkConnectivity(context)) {
            Intent intent = new Intent("event_binding_needed");
            // You can also include some extra data.
            intent.putExtra("message", "This is my message!");
            // LocalBroadcastManager delivers only to receivers inside this app's process.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            // The alarm is read from key "ALARM" inside the bundle, which the slots re-armed above
            // carry as well.
            if (intentRecieved.hasExtra("STATION_BUNDLE")) {
                Bundle bundle_alarm = intentRecieved.getBundleExtra("STATION_BUNDLE");
                Alarm alarm = bundle_alarm.getParcelable("ALARM");
                if (alarm != null) {
                    // Logged out, or the station named news in either login state, starts the
                    // station without an on-demand URL.
                    if (PreferenceManager.getInstance(context).getLoggedInResponse() == null
                            || alarm.getStation().getStationName().equalsIgnoreCase("news") ) {
                        Log.d("AlarmBroadcastReceiver", "onReceive");
                        Intent serviceIntent = new Intent(context, AudioPlayerService.class);

                        if (alarm != null && alarm.getStation() != null) {
                            serviceIntent.putExtra("STATION", alarm.getStation());
                        }
                        serviceIntent.putExtra("STATION_BUNDLE", bundle);
                        serviceIntent.setAction(ACTION_START_JOB);

                        // From Android O a background start must use startForegroundService; the
                        // service is started only when the alarm has a station.
                        if (alarm != null && alarm.getStation() != null) {
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(serviceIntent);
                            } else {
                                context.startService(serviceIntent);
                            }
                        }
                    } else {
                        Intent serviceIntent = new Intent(context, AudioPlayerService.class);

                        serviceIntent.putExtra("STATION_BUNDLE", bundle);
                        if (alarm != null && alarm.getStation() != null) {
                            serviceIntent.putExtra("STATION", alarm.getStation());
                            // The URL is the url_station_on_demand string formatted with the
                            // logged-in contact id and the station's on-demand station id.
                            serviceIntent.putExtra("ON_DEMAND_URL", context.getString(R.string.url_station_on_demand,
                                    PreferenceManager.getInstance(context).getLoggedInResponse().getContactId(), alarm.getStation().getsOnDemandStationID()));
                        }
                        serviceIntent.setAction(ACTION_START_JOB);

                        if (alarm != null && alarm.getStation() != null) {
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(serviceIntent);
                            } else {
                                context.startService(serviceIntent);
                            }
                        }
                    }
                }
            }
        } else {
            // Offline, event_stop_service is announced to in-app listeners before the fallback
            // service is started.
            Intent intent = new Intent("event_stop_service");
            intent.putExtra("message", "This is my message!");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            Intent serviceIntent = new Intent(context, DefaultAlarmService.class);
            Bundle alarmBundle = intentRecieved.getBundleExtra("STATION_BUNDLE");
            Alarm alarm = alarmBundle.getParcelable("ALARM");
            // A fresh bundle holding only the alarm, used unless the logged-in, non-news branch
            // below swaps in the incoming bundle.
            Bundle bundle1 = new Bundle();
            if (alarm != null) {
                bundle1.putParcelable("ALARM", alarm);
            }
            serviceIntent.putExtra("STATION_BUNDLE", bundle1);

            if (alarm != null) {
                if (PreferenceManager.getInstance(context).getLoggedInResponse() == null
                        || alarm.getStation().getStationName().equalsIgnoreCase("news")) {
                    if (alarm != null && alarm.getStation() != null) {
                        serviceIntent.putExtra("STATION", alarm.getStation());
                    }
                    serviceIntent.putExtra("STATION_BUNDLE", bundle1);
                } else {
                    // Here the incoming bundle replaces the fresh one, and the on-demand URL is
                    // added as in the online path.
                    serviceIntent.putExtra("STATION_BUNDLE", bundle);
                    if (alarm != null && alarm.getStation() != null) {
                        serviceIntent.putExtra("STATION", alarm.getStation());
                        serviceIntent.putExtra("ON_DEMAND_URL", context.getString(R.string.url_station_on_demand,
                                PreferenceManager.getInstance(context).getLoggedInResponse().getContactId(), alarm.getStation().getsOnDemandStationID()));
                    }

                }
            }
            // The start action tells the fallback service that this is the offline path.
            serviceIntent.setAction(ACTION_START_FALLBACK_JOB);

            if (alarm != null && alarm.getStation() != null) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            }
        }
    }

}
