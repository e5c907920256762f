/*
 * Stores the app's settings, login data, alarm, playback flags and cached lists in one private
 * SharedPreferences file behind a lazily created singleton. Simple values are written directly.
 * Model objects and lists are serialized to JSON with Gson and read back the same way, so an unset
 * or blanked key deserializes to null. Each setter opens a fresh editor and writes one or two
 * keys. Most setters use apply, which saves asynchronously, while the first-launch, show-again and
 * location flags use commit, which writes before returning.
 */
package com.melmetor.cbnradio.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.models.Cookie;
import com.melmetor.cbnradio.models.LoginResponseModel;
import com.melmetor.cbnradio.models.OnDemandSong;
import com.melmetor.cbnradio.models.Song;
import com.melmetor.cbnradio.models.Station;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressWarnings({"ConstantConditions", "ApplySharedPref", "UnusedReturnValue"})
public class PreferenceManager {
    // Key strings for the file. Renaming one leaves values saved under the old key unreachable.
    private static final String STATION_PREFERENCE_LIST = "stationPreferenceList";
    public static final String STATUS_CODES = "statusCodes";
    public static final String USER_DETAILS = "userDetails";
    public static final String USER_ID = "current_user_id"; //do not change the static key string
    public static final String SHOW_ME_AGAIN = "showmeagain";
    public static final String LOCATION_DENYED = "location_denyed";
    private static final String PROFILE_USER_NAME = "profileusername";
    private static final String LAST_SELECTED_STATION = "last_selected_station";
    private static final String PREFERENCE_FILE_NAME = "Preference_File";
    private static final String USER_NAME = "username";
    private static final String USER_PIC_PATH = "user_image_path";
    private static final String USER_EMAIL = "useremail";
    private static final String LINEAR_PLAYING = "linear_playing";
    private static final String ONDEMAND_PLAYING = "ondemand_playing";
    private static final String DEVICE_REG_ID = "deviceId";
    private static final String ALARM = "alarm";
    private static final String OnDemandStation = "ondemandstation";
    private static final String OnLinearStation = "onLinearstation";
    private static final String PLAYER_PLAY_BACK_STATE = "player_play_back_state";
    public static final String First_Run_Time = "first_run_time";
    public static final String Last_Run_Time = "last_run_time";
    public static final String Last_Use_Difference = "last_use_difference";
    public static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String RECENTLY_PLAYED = "recently_player";
    private static final String ACCESS_TOKEN = "accessToken";
    private static final String UNIQUE_TOKEN = "uniqueToken";
    private static final String LAST_SELECTED_STATION_ID = "last_selected_station_id";
    // Single instance, created on the first getInstance call and never replaced.
    private static PreferenceManager mPreferenceManager;
    private final SharedPreferences sharedPreferences;
    // Every setter replaces this with a fresh editor before writing, so nothing carries over
    // between calls.
    private SharedPreferences.Editor editor;

    //opens or creates preference file if its not created earlier
    private PreferenceManager(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        this.sharedPreferences = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
    }

    // The first call's context opens the file. Every later call returns that same instance and
    // ignores its context argument.
    public static PreferenceManager getInstance(Context context) {
        if (mPreferenceManager == null)
            mPreferenceManager = new PreferenceManager(context);
        return mPreferenceManager;
    }

    public Long getFirstUsedTime() {
        // When unset, this returns the current time instead of a stored value. On a fresh install,
        // comparing first and last use therefore gives a difference near zero.
        return sharedPreferences.getLong(First_Run_Time, Calendar.getInstance().getTimeInMillis());
    }

    public void setFirstUsedTime(Long time) {
        this.editor = sharedPreferences.edit();
        this.editor.putLong(First_Run_Time, time);
        this.editor.apply();
    }

    public String getUniqueCode() {
        // Returns "-1" until setUniqueCode has stored a value.
        return sharedPreferences.getString(UNIQUE_TOKEN, "-1");
    }

    public void setUniqueCode(String uniquecode) {
        this.editor = sharedPreferences.edit();
        this.editor.putString(UNIQUE_TOKEN, uniquecode);
        this.editor.apply();
    }

    public Long getLastUsedTime() {
        return sharedPreferences.getLong(Last_Run_Time, Calendar.getInstance().getTimeInMillis());
    }

    public void setLastUsedTime(Long time) {
        this.editor = sharedPreferences.edit();
        this.editor.putLong(Last_Run_Time, time);
        this.editor.apply();
    }

    public Long getLastUsedDifference() {
        // Defaults to the current time in milliseconds, not zero, when no difference has been
        // saved.
        return sharedPreferences.getLong(Last_Use_Difference, Calendar.getInstance().getTimeInMillis());
    }

    public void setLastUsedDifference(Long time) {
        this.editor = sharedPreferences.edit();
        this.editor.putLong(Last_Use_Difference, time);
        this.editor.apply();
    }

    // Removes every key in the file, including the user id, alarm, tokens and first-launch flag,
    // so isFirstTimeLaunch reads true again afterwards.
    public void clearUserPreferences() {
        this.editor = sharedPreferences.edit();
        this.editor.clear();
        this.editor.apply();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        this.editor = sharedPreferences.edit();
        this.editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit writes synchronously, so the flag is on disk before the caller continues.
        this.editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        return sharedPreferences.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setShowMeAgain(boolean showMeAgain) {
        this.editor = sharedPreferences.edit();
        this.editor.putBoolean(SHOW_ME_AGAIN, showMeAgain);
        this.editor.commit();
    }

    public boolean isShowMeAgain() {
        return sharedPreferences.getBoolean(SHOW_ME_AGAIN, false);
    }

    public void setLocationDenyed(boolean isdenyed) {
        this.editor = sharedPreferences.edit();
        this.editor.putBoolean(LOCATION_DENYED, isdenyed);
        this.editor.commit();
    }

    public boolean isLocationDenyed() {
        // Returns true until a value has been stored.
        return sharedPreferences.getBoolean(LOCATION_DENYED, true);
    }

    public void clearAccessToken() {
        this.editor = sharedPreferences.edit();
        // Blanking the key instead of removing it still makes getLoggedInResponse return null and
        // getCBNAuth return an empty string, because Gson reads empty input as null. The profile
        // image path is cleared at the same time.
        this.editor.putString(ACCESS_TOKEN, "");
        this.editor.putString(USER_PIC_PATH, "");
        this.editor.apply();
    }

    public void setAccessToken(LoginResponseModel loginResponseModel) {
        Gson gson = new Gson();
        this.editor = sharedPreferences.edit();
        // The whole login response, cookies included, is stored as JSON under the access-token
        // key. getLoggedInResponse and getCBNAuth parse it back.
        this.editor.putString(ACCESS_TOKEN, gson.toJson(loginResponseModel));
        this.editor.apply();
    }

    // Takes JSON that is already serialized. getRecentlyPlayed expects it to be an array of Song
    // objects.
    public void setRecentlyPlayed(String listSongs) {
        this.editor = sharedPreferences.edit();
        this.editor.putString(RECENTLY_PLAYED, listSongs);
        this.editor.apply();
    }

    public ArrayList<Song> getRecentlyPlayed() {
        Gson gson = new Gson();
        String json = sharedPreferences.getString(RECENTLY_PLAYED, "");
        Type listType = new TypeToken<List<Song>>() {
        }.getType();

        // Gson builds an ArrayList for a List type, which matches the declared return type. With
        // nothing stored it returns null, not an empty list.
        return gson.fromJson(json, listType);
    }

    public void setImagePath(String imagePath) {
        this.editor = sharedPreferences.edit();
        this.editor.putString(USER_PIC_PATH, imagePath);
        this.editor.apply();
    }

    public ArrayList<Station> getStationPreferenceList() {
        ArrayList<Station> stationList = new ArrayList<>();
        String json = sharedPreferences.getString(STATION_PREFERENCE_LIST, "");
        Type listType = new TypeToken<List<Station>>() {
        }.getType();
        Gson gson = new Gson();
        // Returns null when nothing was saved, or after clearStationPreferenceList blanked the
        // key, so callers must check before iterating.
        return gson.fromJson(json, listType);
    }

    public void setStationPreferenceList(ArrayList<Station> stationPreferenceList) {
        Gson gson = new GsonBuilder().create();
        // The list must be non-null: toJsonTree(null) yields JsonNull, and getAsJsonArray then
        // throws.
        JsonArray myCustomArray = gson.toJsonTree(stationPreferenceList).getAsJsonArray();
        this.editor = sharedPreferences.edit();
        this.editor.putString(STATION_PREFERENCE_LIST, myCustomArray.toString());
        this.editor.apply();
    }

    public void clearStationPreferenceList() {
        this.editor = sharedPreferences.edit();
        this.editor.putString(STATION_PREFERENCE_LIST, "");
        this.editor.apply();
    }

    public String getImagePath() {
        return sharedPreferences.getString(USER_PIC_PATH, "");
    }

    public String getUserName() {
        // Returns "1" until a user name is stored. getUserEmail and getLastSelectedStationId use
        // the same default.
        return sharedPreferences.getString(USER_NAME, "1");
    }

    public void setUserName(String userName) {
        this.editor = sharedPreferences.edit();
        this.editor.putString(USER_NAME, userName);
        this.editor.apply();
    }

    public String getUserEmail() {
        return sharedPreferences.getString(USER_EMAIL, "1");
    }

    public void setUserEmail(String userEmail) {
        this.editor = sharedPreferences.edit();
        this.editor.putString(USER_EMAIL, userEmail);
        this.editor.apply();
    }

    public String getLastSelectedStationId() {
        return sharedPreferences.getString(LAST_SELECTED_STATION_ID, "1");
    }

    public void setLastSelectedStationId(String lastSelectedStationId) {
        this.editor = sharedPreferences.edit();
        this.editor.putString(LAST_SELECTED_STATION_ID, lastSelectedStationId);
        this.editor.apply();
    }

    public Station getLastSelectedStation() {
        Gson gson = new Gson();
        String json = sharedPreferences.getString(LAST_SELECTED_STATION, "");
        // Returns null when no station has been saved.
        return gson.fromJson(json, Station.class);
    }

    public void setLastSelectedStation(Station station) {
        Gson gson = new Gson();
        String json = gson.toJson(station);
        this.editor = sharedPreferences.edit();
        this.editor.putString(LAST_SELECTED_STATION, json);
        this.editor.apply();
    }

    public void setPlayerPlayBackState(int playerPlayBackState) {
        this.editor = sharedPreferences.edit();
        // Stored as a string and parsed back by getPlayerPlayBackState. An unset key reads as 0.
        this.editor.putString(PLAYER_PLAY_BACK_STATE, Integer.toString(playerPlayBackState));
        this.editor.apply();
    }

    public int getPlayerPlayBackState() {
        // Integer.parseInt throws NumberFormatException if the key holds a non-numeric string. In
        // this class only setPlayerPlayBackState writes this key.
        return Integer.parseInt(sharedPreferences.getString(PLAYER_PLAY_BACK_STATE, "0"));
    }

    public void saveUserId(String cuurentUserId) {
        this.editor = sharedPreferences.edit();
        this.editor.putString(USER_ID, cuurentUserId);
        this.editor.apply();
    }

    public String getUserId() {
        return sharedPreferences.getString(USER_ID, "");
    }

    public void setProfileUserName(String userName) {
        this.editor = sharedPreferences.edit();
        this.editor.putString(PROFILE_USER_NAME, userName);
        this.editor.apply();
    }

    public String getProfileUserName() {
        return sharedPreferences.getString(PROFILE_USER_NAME, "");
    }

    public void setOndemandPlaying(boolean isPlaying) {
        this.editor = sharedPreferences.edit();
        this.editor.putBoolean(ONDEMAND_PLAYING, isPlaying);
        this.editor.apply();
    }

    public boolean isOndemandPlaying() {
        return sharedPreferences.getBoolean(ONDEMAND_PLAYING, false);
    }

    public void setLinearPlaying(boolean isPlaying) {
        this.editor = sharedPreferences.edit();
        this.editor.putBoolean(LINEAR_PLAYING, isPlaying);
        this.editor.apply();
    }

    public boolean isLinearPlaying() {
        return sharedPreferences.getBoolean(LINEAR_PLAYING, false);
    }

    public void clearImagePath() {
        this.editor = sharedPreferences.edit();
        this.editor.putString(USER_PIC_PATH, "");
        this.editor.apply();
    }

    public LoginResponseModel getLoggedInResponse() {
        Gson gson = new Gson();
        String json = sharedPreferences.getString(ACCESS_TOKEN, "");
        return gson.fromJson(json, LoginResponseModel.class);
    }

    public String getCBNAuth() {
        Gson gson = new Gson();
        String json = sharedPreferences.getString(ACCESS_TOKEN, "");
        // An empty or absent entry parses to null, which is handled just below.
        LoginResponseModel profileDetails = gson.fromJson(json, LoginResponseModel.class);
        // Returns the value of the first cookie named CBNAuth, or an empty string if no login is
        // stored or no cookie has that name.
        if (profileDetails == null) {
            return "";
        }
        List<Cookie.CookieEntity> cookieEntityList = profileDetails.getCookies().getCookie();
        for (int i = 0; i < cookieEntityList.size(); i++) {
            // The name comparison is case-sensitive, so a cookie named cbnauth does not match.
            if (cookieEntityList.get(i).getName().equals("CBNAuth")) {
                return cookieEntityList.get(i).getValue();
            }
        }
        return "";
    }

    public String getDeviceRegId() {
        return sharedPreferences.getString(DEVICE_REG_ID, "");
    }

    public void setDeviceRegId(String deviceRegId) {
        this.editor = sharedPreferences.edit();
        this.editor.putString(DEVICE_REG_ID, deviceRegId);
        this.editor.apply();
    }

    public void updateAlarmDetails(Alarm alarmDetails) {
        Gson gson = new Gson();
        this.editor = sharedPreferences.edit();
        this.editor.putString(ALARM, gson.toJson(alarmDetails));
        this.editor.apply();
    }

    public Alarm getAlarmDetails() {
        Gson gson = new Gson();
        String json = sharedPreferences.getString(ALARM, "");
        // Returns null until updateAlarmDetails has saved an alarm.
        return gson.fromJson(json, Alarm.class);
    }

    public void updateOnDemandStation(OnDemandSong[] onDemandStation) {
        Gson gson = new Gson();
        this.editor = sharedPreferences.edit();
        // Replaces the whole cached array. There is no per-song update.
        this.editor.putString(OnDemandStation, gson.toJson(onDemandStation));
        this.editor.apply();
    }

    public OnDemandSong[] getOnDemandStation() {
        Gson gson = new Gson();
        String json = sharedPreferences.getString(OnDemandStation, "");
        // Returns the saved array as written, or null if none was stored.
        return gson.fromJson(json, OnDemandSong[].class);
    }
}
