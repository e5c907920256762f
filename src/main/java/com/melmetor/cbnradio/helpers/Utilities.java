/*
 * Static helpers shared across the app, with no state of their own. Alarms become database rows by
 * Gson-serialising the whole object. Station metadata is turned into recently played Song lists,
 * and pipe-delimited stream titles are parsed into Songs. Station IDs are tagged with on-demand
 * identifiers in place. The rest wrap platform services: running-service checks, a blocking Volley
 * GET through the shared AppController queue, Chrome custom tabs, keyboard hiding, a
 * restart-alarms job, and screen-size helpers.
 */
package com.melmetor.cbnradio.helpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.browser.customtabs.CustomTabsIntent;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.models.RecentlyPlayed;
import com.melmetor.cbnradio.models.Song;
import com.melmetor.cbnradio.models.StationArray;
import com.melmetor.cbnradio.models.StationMetaData;
import com.melmetor.cbnradio.models.StationMetaDataNew;
import com.melmetor.cbnradio.models.db.AlarmDBItem;
import com.melmetor.cbnradio.views.alarm.RestartAlarmsService;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utilities {


    /**
     * Convert an Alarm object to an AlarmDBItem object for database saving
     */
    public static AlarmDBItem alarmToDb(Alarm alarm) {
        AlarmDBItem alarmDBItem = new AlarmDBItem();
        Gson gson = new Gson();
        alarmDBItem.setCreatedTime(alarm.getCreatedTime());
        alarmDBItem.setSlNo(alarm.getSlNo());
        // The whole Alarm goes into one JSON string. Created time and serial number are also
        // copied into their own fields beside the JSON.
        alarmDBItem.setAlarm(gson.toJson(alarm));
        return alarmDBItem;

    }

    /**
     * Returns the position of the item in the array list, or 10000 if it is not there
     */

    public static int alarmPosition(List<Alarm> alarmDBItems, Alarm alarm) {   //finds the position of each item in the alarm list from the reference from the Top

        int totalLength = alarmDBItems.size();

        for (int i = 0; i < totalLength; i++) {
            if (alarm.getSlNo() == (alarmDBItems.get(i).getSlNo())) {
                return i;
            }

        }
        // Sentinel for "not found" instead of a negative index. For example, a serial number
        // absent from a three-item list returns 10000, so callers must compare against this exact
        // value.
        return 10000;
    }

    public static boolean isEmailValid(String email) {
        // An empty string is rejected before the platform pattern runs. A null email throws
        // NullPointerException here, so callers must pass a non-null string.
        if (email.length() == 0) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isEmailValid1(String email) {
        // Looser than isEmailValid: any text, an @, then any text. The greedy groups let "a@b@c"
        // match, while "@b" fails because each side needs at least one character.
        String regex = "^(.+)@(.+)$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public static ArrayList<Song> getRecentlyPlayed(StationMetaData stationMetaData) {
        ArrayList<Song> recentlyPlayedList = new ArrayList<>();
        // Always returns nine entries in Last1 to Last9 order, and empty slots are added as null
        // elements.
        recentlyPlayedList.add(stationMetaData.getNowPlaying().getLast1());
        recentlyPlayedList.add(stationMetaData.getNowPlaying().getLast2());
        recentlyPlayedList.add(stationMetaData.getNowPlaying().getLast3());
        recentlyPlayedList.add(stationMetaData.getNowPlaying().getLast4());
        recentlyPlayedList.add(stationMetaData.getNowPlaying().getLast5());
        recentlyPlayedList.add(stationMetaData.getNowPlaying().getLast6());
        recentlyPlayedList.add(stationMetaData.getNowPlaying().getLast7());
        recentlyPlayedList.add(stationMetaData.getNowPlaying().getLast8());
        recentlyPlayedList.add(stationMetaData.getNowPlaying().getLast9());

        return recentlyPlayedList;
    }

    public static Song convertRecentPlayedToSongArray(RecentlyPlayed recentlyPlayed) {
        Song song = new Song();
        String streamTitle = recentlyPlayed.getStreamTitle();

        if (streamTitle != null) {
            // stream title fields: artist|title|album|conductor|image
            String[] values = streamTitle.split("\\|", -1);
            song.setAlbum(values[2]);
            song.setArtist(values[0]);
            // Only the image field is trimmed. For example, "A|T|Al|C| pic.jpg " gives the image
            // "pic.jpg". A null stream title returns an empty Song with no fields set.
            song.setImage(values[4].trim());
            song.setConductor(values[3]);
            song.setPurchase("");
            song.setTitle(values[1]);

        }
        return song;


    }

    public static ArrayList<Song> getRecentlyPlayedNew(StationMetaDataNew stationMetaData) {
        ArrayList<Song> recentlyPlayedList = new ArrayList<>();
        // Unlike getRecentlyPlayed, null slots are skipped. The list holds zero to nine songs and
        // keeps the Last1 to Last9 order.
        if (stationMetaData.getNowPlaying().getLast1() != null) {
            recentlyPlayedList.add(stationMetaData.getNowPlaying().getLast1());
        }
        if (stationMetaData.getNowPlaying().getLast2() != null) {
            recentlyPlayedList.add(stationMetaData.getNowPlaying().getLast2());
        }
        if (stationMetaData.getNowPlaying().getLast3() != null) {
            recentlyPlayedList.add(stationMetaData.getNowPlaying().getLast3());
        }
        if (stationMetaData.getNowPlaying().getLast4() != null) {
            recentlyPlayedList.add(stationMetaData.getNowPlaying().getLast4());
        }
        if (stationMetaData.getNowPlaying().getLast5() != null) {
            recentlyPlayedList.add(stationMetaData.getNowPlaying().getLast5());
        }
        if (stationMetaData.getNowPlaying().getLast6() != null) {
            recentlyPlayedList.add(stationMetaData.getNowPlaying().getLast6());
        }
        if (stationMetaData.getNowPlaying().getLast7() != null) {
            recentlyPlayedList.add(stationMetaData.getNowPlaying().getLast7());
        }
        if (stationMetaData.getNowPlaying().getLast8() != null) {
            recentlyPlayedList.add(stationMetaData.getNowPlaying().getLast8());
        }
        if (stationMetaData.getNowPlaying().getLast9() != null) {
            recentlyPlayedList.add(stationMetaData.getNowPlaying().getLast9());
        }

        return recentlyPlayedList;
    }

    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    public static String capitailizeWord(String str) {
        StringBuffer s = new StringBuffer();

        // Declare a character of space
        // To identify that the next character is the starting
        // of a new word
        char ch = ' ';
        for (int i = 0; i < str.length(); i++) {

            // If previous character is space and current
            // character is not space then it shows that
            // current letter is the starting of the word
            if (ch == ' ' && str.charAt(i) != ' ')
                s.append(Character.toUpperCase(str.charAt(i)));
            else
                s.append(str.charAt(i));
            ch = str.charAt(i);
        }

        // Trimming runs after the loop. Tracing "  hello world": both leading spaces are copied,
        // the h after a space becomes H, the w after a space becomes W, and the trim gives "Hello
        // World".
        return s.toString().trim();

    }

    public static void setStationID(StationArray stationArrayList) {
        // Rewrites each matching station in place, and stations with no match keep their current
        // value. The checks are independent ifs, and the last one matches on the station name
        // rather than the ID. A station that matches an ID and is also named "Classic Christian"
        // ends up with "classic_christian".
        for (int i = 0; i < stationArrayList.getStations().size(); i++) {
            if (stationArrayList.getStations().get(i).getStationId().equals("CBNRadio5")) {
                stationArrayList.getStations().get(i).setSOnDemandStationID("country");
            }
            if (stationArrayList.getStations().get(i).getStationId().equals("CBNRadio1")) {
                stationArrayList.getStations().get(i).setSOnDemandStationID("contemporary");
            }
            if (stationArrayList.getStations().get(i).getStationId().equals("CBNRadio2")) {
                stationArrayList.getStations().get(i).setSOnDemandStationID("cbn_praise");
            }
            if (stationArrayList.getStations().get(i).getStationId().equals("CBNRadio9")) {
                stationArrayList.getStations().get(i).setSOnDemandStationID("selah");
            }
            if (stationArrayList.getStations().get(i).getStationId().equals("CBNRadio3")) {
                stationArrayList.getStations().get(i).setSOnDemandStationID("gospel");
            }
            if (stationArrayList.getStations().get(i).getStationId().equals("CBNRadio6")) {
                stationArrayList.getStations().get(i).setSOnDemandStationID("christmas");
            }
            if (stationArrayList.getStations().get(i).getStationId().equals("CBNRadio8")) {
                stationArrayList.getStations().get(i).setSOnDemandStationID("country_christmas");
            }
            if (stationArrayList.getStations().get(i).getStationId().equals("CBNRadio7")) {
                stationArrayList.getStations().get(i).setSOnDemandStationID("hoy");
            }
            if (stationArrayList.getStations().get(i).getStationId().equals("CBNRadio4")) {
                stationArrayList.getStations().get(i).setSOnDemandStationID("superbook");
            }
            if (stationArrayList.getStations().get(i).getStationId().equals("SouthernGospelRadio")) {
                stationArrayList.getStations().get(i).setSOnDemandStationID("southern_gospel");
            }
            if (stationArrayList.getStations().get(i).getStationName().equals("Classic Christian")) {
                stationArrayList.getStations().get(i).setSOnDemandStationID("classic_christian");
            }

        }
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches on the fully qualified class name against every running service the
            // ActivityManager reports.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits for the response, which Volley delivers on the main thread, so call this off the main
     * thread. Returns "error" when the request fails.
     */
    public static String getStringFromAddTag(String requestURL, Context ctx) {

        // Request a string response from the provided URL.
        RequestFuture<String> future = RequestFuture.newFuture();
        // The future is both the success and the error listener. get() then either returns the
        // body or throws ExecutionException wrapping the Volley error.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, requestURL, future, future);

        // The app's shared queue, so no call starts its own set of request threads.
        AppController.getInstance().getRequestQueuenew().add(stringRequest);
        try {
            return future.get();
        } catch (InterruptedException | ExecutionException e) {
            // An interrupt while waiting and a failed request both return the same literal "error"
            // string.
            return "error";
        }
    }

    public static boolean CheckChromeAvail(Context ctx) {
        boolean app_installed_chrome = false;
        try {
            // Scans the installed packages for the exact name "com.android.chrome". Any exception
            // during the lookup counts as Chrome not being available.
            List<PackageInfo> packinfo = ctx.getPackageManager().getInstalledPackages(PackageManager.MATCH_DEFAULT_ONLY);
            if (packinfo != null && packinfo.size() > 0) {
                for (PackageInfo pinfo : packinfo) {
                    if ("com.android.chrome".equals(pinfo.packageName)) {
                        app_installed_chrome = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            app_installed_chrome = false;
        }
        return app_installed_chrome;
    }

    /**
     * Opens the url in a Chrome custom tab
     */
    public static void callCustomTabWIthChrome(Context ctx, String infoURL) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .addDefaultShareMenuItem()
                .setToolbarColor(ctx.getResources().getColor(R.color.colorPrimary))
                .setShowTitle(true)
                .build();
        // Pinning the package forces Chrome to open the tab, so callers should check
        // CheckChromeAvail first. Without Chrome installed, the launch cannot find a handler.
        customTabsIntent.intent.setPackage("com.android.chrome");
        customTabsIntent.launchUrl(ctx, Uri.parse(infoURL));

    }

    public static void callCustomTabWIthOutChrome(Context ctx, String infoURL) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .addDefaultShareMenuItem()
                .setToolbarColor(ctx.getResources().getColor(R.color.colorPrimary))
                .setShowTitle(true)
                .build();

        // Same tab styling as callCustomTabWIthChrome, but no package is set, so the system picks
        // which browser handles the URL.
        customTabsIntent.launchUrl(ctx, Uri.parse(infoURL));

    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        // With no focused view there is no window token to hand to the input method, so the method
        // returns quietly.
        if (currentFocus == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    public static void scheduleJob(Context context) {
        ComponentName serviceComponent = new ComponentName(context, RestartAlarmsService.class);
        // Job ID 0 is fixed, so scheduling again replaces any pending job with the same ID rather
        // than adding a second one.
        JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
        // The job becomes eligible after one second and must run within two seconds.
        builder.setMinimumLatency(1 * 1000); // wait at least
        builder.setOverrideDeadline(2 * 1000); // maximum delay
        Log.d("boot completed", "bootcompleted1.00");
        // getSystemService(Class) needs API 23. On older versions the builder is made but nothing
        // is scheduled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
            jobScheduler.schedule(builder.build());
        }
    }

    public static int getCardWidth(Context ctx) {

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) ctx.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Divides before multiplying, giving about 40% of the width rounded down to a multiple of
        // four. For example, 1080 px gives 108 * 4 = 432, and 1085 px gives 432 as well.
        return (((screenWidth/10))*4);
    }
    public static int getScreenWidth(Context ctx) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The context must be an Activity, or this cast throws ClassCastException. The result is
        // the display width in pixels.
        Activity activity = (Activity) ctx;
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        return screenWidth;
    }
    public static boolean isTablet(Context context) {
        // The resource system resolves this boolean for the current device configuration.
        return context.getResources().getBoolean(R.bool.isTablet);
    }
}
