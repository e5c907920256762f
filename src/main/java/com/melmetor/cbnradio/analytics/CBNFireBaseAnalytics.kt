/*
 * Builds and sends Firebase Analytics events and user properties from one stateless object. Screen
 * and interaction events carry section names, local calendar fields (minute of day, a 12-hour
 * label, weekday or weekend, day, month, year), the UTC offset from getCurrentTimezoneOffset and
 * epoch seconds. Event-specific items are added according to the event name. The user-property
 * methods set login status, user id and fixed app and device attributes. Radio tracking replaces
 * blank track metadata with "Unknown" and picks one of two event names by whether a stored login
 * response exists. Each event bundle gets a fresh random uppercase UUID.
 */
package com.melmetor.cbnradio.analytics

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log

import com.melmetor.cbnradio.helpers.PreferenceManager
import com.melmetor.cbnradio.helpers.Utilities
import com.google.firebase.analytics.FirebaseAnalytics

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

object CBNFireBaseAnalytics {

    /**
     * Sign-up, login, share, dynamic-link and generic-item events read index 0 of
     * event_SpecialParams1, and both navigation click events also read index 1, so a shorter list
     * throws IndexOutOfBoundsException. Load-screen events and unmatched names never read the
     * list. A null ctx throws at the final logEvent call.
     */
    @JvmStatic
    fun updateScreenNameToAnalyticsNew(
        ctx: Context?,
        screenName: String,
        siteSections1: String,
        subsection: String,
        subsection2: String,
        subsection3: String,
        content_type: String,
        eventType: String,
        event_SpecialParams1: ArrayList<String>,
    ) {
        val osVersion = Build.VERSION.RELEASE
        var minuteofTheDay = 0
        var hourofTheDay: String =
            ""
        var visibleHourOfDay = 0
        val c = Calendar.getInstance()
        val hourOfDay = c[Calendar.HOUR_OF_DAY]
        val minute = c[Calendar.MINUTE]
        visibleHourOfDay = c[Calendar.HOUR_OF_DAY]
        // Minutes are dropped and the hour is converted to 12-hour form, so hour 0 gives "0:00AM",
        // hour 12 gives "12:00PM" and hour 15 gives "3:00PM".
        hourofTheDay = if (visibleHourOfDay <= 11) {
            "$visibleHourOfDay:00AM"
        } else if (visibleHourOfDay == 12) {
            "$visibleHourOfDay:00PM"
        } else {
            "${visibleHourOfDay - 12}:00PM"
        }

        val dateOfTheYear = c[Calendar.DAY_OF_YEAR]
        val dateOfTheMonth = c[Calendar.DAY_OF_MONTH]
        val dateOfTheWeek = c[Calendar.DAY_OF_WEEK]
        // This name is in the device's default locale, so the DayOfWeek parameter it feeds is
        // localized, while the weekend test below compares Calendar constants and does not depend
        // on locale.
        val dayofTheWeek = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())
        val monthOfTheYear = c[Calendar.MONTH]
        val year = c[Calendar.YEAR]

        // Gives the minute within the day, from 0 to 1439; for example, 14:35 gives 14*60+35 =
        // 875.
        minuteofTheDay = hourOfDay * 60 + minute

        val dayofTheWeek_US = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US)
        val weekendWidkday: String = if (c[Calendar.DAY_OF_WEEK] == Calendar.SATURDAY || c[Calendar.DAY_OF_WEEK] == Calendar.SUNDAY) {
            "Weekend"
        } else {
            "Weekday"
        }
        val timeZone = TimeZone.getDefault()
        val sdf = SimpleDateFormat("ZZZZ", Locale.getDefault())
        val sdf2 = SimpleDateFormat("HH:mm:ss ZZZZ", Locale.getDefault())
        val currentCentral_sdfLocalTime =
            sdf.format(Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.getDefault()).time)

        val currentTimeZone = getCurrentTimezoneOffset()
        val cal = Calendar.getInstance()
        val date = cal.time
        val timeStamp_set = date.time
        // Integer division truncates to whole seconds since the epoch, and this value is sent as
        // CurrentTime.
        val currentTimeStamp_set = System.currentTimeMillis() / 1000

        val date2 = Date()
        val currentLocalTime2 =
            sdf2.format(date2)
        val sdfLocalTime = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        val currentCentral_sdfLocalTime2 =
            sdfLocalTime.format(Calendar.getInstance(TimeZone.getTimeZone("MDT"), Locale.getDefault()).time)

        val bundle = Bundle()
        bundle.putString("cbn_event_unique_id", UUID.randomUUID().toString().uppercase(Locale.getDefault()))
        bundle.putString(EventParameters.SiteSections, siteSections1)
        bundle.putString(EventParameters.Subsection1, subsection)
        bundle.putString(EventParameters.Subsection2, subsection2)
        bundle.putString(EventParameters.Subsection3, subsection3)
        bundle.putString(EventParameters.MinuteOfDay, minuteofTheDay.toString())
        bundle.putString(EventParameters.HourOfDay, hourofTheDay.toString())
        bundle.putString(EventParameters.DayOfWeek, dayofTheWeek.toString())
        bundle.putString(EventParameters.DayOfMonth, dateOfTheMonth.toString())
        bundle.putString(EventParameters.Weekend, weekendWidkday)
        bundle.putString(EventParameters.DayOfYear, dateOfTheYear.toString())
        // Calendar.MONTH counts from zero, so adding one yields 1–12, with January sent as "1".
        bundle.putString(EventParameters.MonthOfYear, (monthOfTheYear + 1).toString())
        bundle.putString(EventParameters.Year, year.toString())
        bundle.putString(EventParameters.Timezone, currentTimeZone.toString())
        bundle.putString(EventParameters.CurrentTime, currentTimeStamp_set.toString())

        // The same screenName is sent under both Pages and ScreenName.
        bundle.putString(EventParameters.Pages, screenName)
        bundle.putString(EventParameters.Content_Type, content_type)
        bundle.putString(EventParameters.ScreenName, screenName)

        // Event names are compared ignoring case, but the event is logged under eventType exactly
        // as given. A load-screen event carries only the common parameters above.
        if (!eventType.equals(EventNames.LoadScreenEvent, ignoreCase = true)) {
            if (eventType.equals(EventNames.Sign_up, ignoreCase = true) || eventType.equals(EventNames.Login, ignoreCase = true)) {
                bundle.putString(EventParameters.ItemName, event_SpecialParams1[0])
            } else if (eventType.equals(EventNames.Share, ignoreCase = true)) {
                bundle.putString(EventParameters.ShareUrl, event_SpecialParams1[0])
            } else if (eventType.equals(EventNames.NavigationMenuClick, ignoreCase = true)) {
                bundle.putString(EventParameters.ItemName, event_SpecialParams1[0])
                bundle.putString(EventParameters.Item_Category, event_SpecialParams1[1])
            } else if (eventType.equals(EventNames.NavigationClick, ignoreCase = true)) {
                bundle.putString(EventParameters.ItemName, event_SpecialParams1[0])
                bundle.putString(EventParameters.Item_Category, event_SpecialParams1[1])
            } else if (eventType.equals(EventNames.Dynamic_link_app_open, ignoreCase = true)) {
                bundle.putString(EventParameters.ItemName, event_SpecialParams1[0])
            } else if (eventType.equals(EventNames.Generic_itemEvent, ignoreCase = true)) {
                bundle.putString(EventParameters.Item_Type, event_SpecialParams1[0])
            }
        }
        FirebaseAnalytics.getInstance(ctx!!).logEvent(eventType, bundle)

    }

    /**
     * Uses getOffset at the current instant, so daylight saving is included. The sign comes from
     * the whole offset and each part is made absolute. For example, -18000000 ms gives "-05:00",
     * 19800000 ms gives "+05:30", and -9000000 ms gives -2 hours and -150 % 60 = -30 minutes,
     * which is "-02:30".
     */
    @JvmStatic
    fun getCurrentTimezoneOffset(): String {

        val tz: TimeZone = TimeZone.getDefault()
        val cal: Calendar = GregorianCalendar.getInstance(tz)
        val offsetInMillis: Int = tz.getOffset(cal.timeInMillis)

        var offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs(offsetInMillis / 60000 % 60))
        offset = (if (offsetInMillis >= 0) "+" else "-") + offset

        return offset
    }

    /**
     * Sets the "loginStatus" property and the Firebase user id. Unlike setUserPropertyAnalytics,
     * nothing here is caught, so a null ctx throws to the caller.
     */
    @JvmStatic
    fun setUserPropertyLoginStatusAnalytics(ctx: Context?, loginStatus: String, userid: String) {

        val osVersion = Build.VERSION.RELEASE
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx!!)


        mFirebaseAnalytics.setUserProperty("loginStatus", loginStatus)

        mFirebaseAnalytics.setUserId(userid)

    }

    @JvmStatic
    fun setUserPropertyAnalytics(ctx: Context?, visitorType: String?, loggedin: String?) {
            // Any exception inside, including the NullPointerException from ctx!!, is logged and
            // swallowed. Properties set before the failure stay set.
            try {
            var userId = PreferenceManager.getInstance(ctx).getUserId()
            // A null or empty stored id is reported as "Unknown" in the user_id property.
            if(userId == null || userId.isEmpty()) userId = "Unknown"

            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx!!)
            mFirebaseAnalytics.setUserProperty("app_store_platform", "Google")
            mFirebaseAnalytics.setUserProperty("cbn_app_build_number", "3.76")
            mFirebaseAnalytics.setUserProperty("cbn_app_name", "Example Radio")
            mFirebaseAnalytics.setUserProperty("cbn_app_version", "3.76")
            mFirebaseAnalytics.setUserProperty("cbn_device_model", Build.MODEL)
            // The device type comes from Utilities.isTablet, which yields "tablet" or "phone".
            mFirebaseAnalytics.setUserProperty("cbn_device_type", if (Utilities.isTablet(ctx)) "tablet" else "phone")
            mFirebaseAnalytics.setUserProperty("cbn_platform", "mobile")
            mFirebaseAnalytics.setUserProperty("login_status", loggedin)
            mFirebaseAnalytics.setUserProperty("user_id", userId)

        }
        catch (ex: Exception){
             Log.e("Analytics Exception",  ex.toString());
        }
    }


    /**
     * Sends a radio playback event whose bundle holds the title, artist, album, media channel,
     * composer and label. The event name depends on the stored login response.
     */
    @JvmStatic
    fun radioPlayerTrackingAnalytics(
        ctx: Context,
        song: String?,
        artist: String?,
        album: String?,
        playTime: Long?,
        mediaChannel: String?,
        mediaType: String?,
        uniquePlays: Int,
        interactionType: String?,
        brightcoveId: String?,
        composer: String?,
        label: String?,
    )
    {
        // These local copies shadow the parameters so the blank checks below can reassign them.
        var composer: String? = composer
        var lable: String? = label
        var song: String? = song
        var artist: String? = artist
        var album: String? = album

        // Only null, empty or a single space becomes "Unknown"; other whitespace such as two
        // spaces is sent unchanged. The same rule applies to label, song, artist and album.
        if (composer.isNullOrEmpty() || composer == " "){
            composer = "Unknown"

        }
        if (lable.isNullOrEmpty()  || lable == " "){
            lable = "Unknown"
        }

        if (song.isNullOrEmpty() || song == " "){
            song = "Unknown"

        }
        if(artist.isNullOrEmpty() || artist == " "){
            artist = "Unknown"

        }

        if(album.isNullOrEmpty() || album == " "){
            album = "Unknown"

        }
        Log.d("checking", "checking-"+lable + "--"+ album)

        Log.d("checking", "checking- label-/-" + lable + " - " )
        Log.d("checking", "checking- composer-/-" + composer + " - " )

        val bundle = Bundle()
        bundle.putString("cbn_event_unique_id", UUID.randomUUID().toString().uppercase(Locale.getDefault()))
        bundle.putString(EventParameters.Title, song)
        bundle.putString(EventParameters.Artist, artist)
        bundle.putString(EventParameters.Album, album)
        // mediaChannel is not normalized and may be put as null.
        bundle.putString(EventParameters.MediaChannel, mediaChannel)
        bundle.putString(EventParameters.Composer, composer)
        bundle.putString(EventParameters.Label, lable)


        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx)

        // Any stored login response selects SkipAheadRadioEvent; without one, the event is
        // StreamingRadioEvent.
        if(PreferenceManager.getInstance(ctx).getLoggedInResponse() != null){
            mFirebaseAnalytics?.logEvent(EventNames.SkipAheadRadioEvent, bundle)
        }
        else{
            mFirebaseAnalytics?.logEvent(EventNames.StreamingRadioEvent, bundle)
        }

    }

    
}
