/*
 * Every minute while the timer runs, this checks whether the wall-clock minute is a quarter-hour
 * mark and the player service reports playback state 2. If both hold, it builds a map of analytics
 * fields for the current track and channel. startQuartileThread and stopQuartileThread share the
 * static timer and ThreadStarted flag, so a start must be followed by a stop before another timer
 * can be created. The fields come from the player service's static song and station name, from the
 * login and last-station data in PreferenceManager, and from minuteFinder's quarter-hour rounding.
 */
package com.melmetor.cbnradio.components;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.services_new.AudioPlayerService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class AdobeAnalytics {

    /**
     * Shared by start and stop; it holds the most recent timer and is replaced on each start that
     * follows a stop.
     */
    public static Timer quartileTimer;
    /**
     * Cancels the timer's future runs and clears ThreadStarted, so the next startQuartileThread
     * schedules a fresh Timer. A cancelled Timer cannot be scheduled again, which is why start
     * always creates a new one.
     */
    public static void stopQuartileThread(Context ctx){

        if(quartileTimer != null){
            quartileTimer.cancel();
        }
        ThreadStarted = false;
    }
    public static boolean ThreadStarted = false;
    /**
     * Starts one timer at a time: ThreadStarted stays set until stopQuartileThread, after which a
     * later call schedules a new timer.
     */
    public static void startQuartileThread(Context ctx){

        if(!ThreadStarted){
            ThreadStarted = true;

            quartileTimer = new Timer();
            // The first run comes after one second, then one every 60 seconds at a fixed rate, so
            // the minute check below sees each wall-clock minute about once.
            quartileTimer.scheduleAtFixedRate(
                new TimerTask() {
                    @Override
                    public void run() {
                        Calendar now = Calendar.getInstance();
                        int minute = now.get(Calendar.MINUTE);

                        // Only minutes 0, 15, 30 and 45 pass: at 10:15 the call fires, at 10:16 it
                        // does not.
                        if (minute % 15 == 0) {
                            if(AudioPlayerService.playbackStateBackUp == 2){
                                CallAdobeActionQuartile(ctx, AudioPlayerService.MSong, "playing", AudioPlayerService.CurrentStationName );
                            }
                        }
                    }
                }, 1000, 1000 * 60);
        }
    }

    /**
     * Builds a fresh map on each call from the current time, the Android release, the app name
     * resource, the login state and the given song, player state and channel.
     */
    public static void CallAdobeActionQuartile(Context context, String Song1, String Playerstate, String Channel)
    {
        Map<String, Object> contextData = new HashMap<String, Object>();
        String version = Build.VERSION.RELEASE;
        Calendar cal = Calendar.getInstance(); // creates calendar
        int hour = cal.get(Calendar.HOUR_OF_DAY); // gets hour in 24h format
        int minute = cal.get(Calendar.MINUTE);
        // Minutes since midnight; at 14:37 this is 14 * 60 + 37 = 877.
        int MinuteofDay = hour * 60 + minute;
        int day = cal.get(Calendar.DAY_OF_YEAR);
        int date = cal.get(Calendar.DATE);
        // Calendar months start at zero, so January is sent as 0.
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);

        // The day name is taken in US English whatever the device locale, for example Monday.
        String dayOfWeekStr = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);

        Map<String, Object> data = new HashMap<>();
        // Hour and minute of the hour; at 14:37 this is "14:37".
        data.put("cbn.mediaScheduledTime", hour + ":" + String.format("%02d", minute));
        data.put("cbn.appName", context.getString(R.string.app_name) + " " + version);
        data.put("cbn.dayOfYear", day);

        // Logged out always gives the Live suffix. Logged in gives Live only for the station id
        // News and OnDemand otherwise. Logged in with no last station leaves the key unset, so the
        // log line prints null for it.
        if (PreferenceManager.getInstance(context).getLoggedInResponse() == null) {
            data.put("cbn.mediaChannel", Channel + " - Live");
        } else if (PreferenceManager.getInstance(context).getLastSelectedStation() != null){

            if(PreferenceManager.getInstance(context).getLastSelectedStation().getStationId().equalsIgnoreCase("News")){
                data.put("cbn.mediaChannel", Channel + " - Live");
            }else{
                data.put("cbn.mediaChannel", Channel + " - OnDemand");
            }
        }
        Log.d("adobe printing"  , "Song1---"+Song1+"--Playerstate--"+Playerstate+"--Channel--"+data.get("cbn.mediaChannel"));
        data.put("cbn.mediaType", "RADIO");

        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            data.put("cbn.weekend", "Weekend");
        } else
            data.put("cbn.weekend", "Weekday");

        data.put("cbn.year", year);

        data.put("cbn.buildVersion", version);
        data.put("cbn.dayOfWeek", dayOfWeekStr);
        data.put("cbn.platform", "Sample Android");
        data.put("cbn.dayOfMonth", date);
        data.put("cbn.hourOfDay", hour);

        Date c = new Date();
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:aa");
        String formattedDate = df.format(c);

        Calendar inst = Calendar.getInstance();
        // Device-local time with the minute floored to its quarter; at 14:37:09 this is 14:30:09.
        String quartileEST = String.format("%02d", inst.get(Calendar.HOUR_OF_DAY)) + ":" +
                String.format("%02d", minuteFinder(inst.get(Calendar.MINUTE))) + ":" +
                String.format("%02d", inst.get(Calendar.SECOND));

        data.put("cbn.quartile", quartileEST);

        // Same format at a fixed GMT-04:00 offset with no daylight-saving shift; at 18:37:09 UTC
        // it gives 14:30:09.
        Calendar instT = Calendar.getInstance(TimeZone.getTimeZone("GMT-04:00"));
        String quartileTimeZone = String.format("%02d", instT.get(Calendar.HOUR_OF_DAY)) + ":" +
                String.format("%02d", minuteFinder(instT.get(Calendar.MINUTE))) + ":" +
                String.format("%02d", instT.get(Calendar.SECOND));

        data.put("cbn.timezone", TimeZone.getDefault());
        data.put("cbn.device", "App - Android - " + version);
        data.put("cbn.platform", "Sample Android");
        data.put("cbn.minuteOfDay", MinuteofDay);
        data.put("cbn.quartileEST", quartileTimeZone);
        data.put("cbn.monthOfYear", month);
        data.put("cbn.videoInitType", "auto");

        // A new random id on every call, so no two quartile events share a session id.
        UUID uniqueKey = UUID.randomUUID();
        String heartbeatSessionId = uniqueKey.toString();

        data.put("cbn.heartbeatSessionID", heartbeatSessionId);
        data.put("cbn.contentName", Song1);
        data.put("cbn.playerState", Playerstate);
    }

    /**
     * Floors a minute to the start of its quarter hour: 37 gives 30, 14 gives 0 and 59 gives 45.
     * Any value of 60 or more gives 0, and so do negatives, through the below-15 branch.
     */
    public static int minuteFinder(int min) {
        int minute = 0;
        if (min == 0)
            minute = 0;
        else if (min < 15)
            minute = 0;
        else if (min < 30)
            minute = 15;
        else if (min < 45)
            minute = 30;
        else if (min < 60)
            minute = 45;
        else
            minute = 0;
        return minute;
    }
}
