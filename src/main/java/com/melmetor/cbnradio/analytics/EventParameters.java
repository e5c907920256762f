/*
 * Collects parameter-key strings used alongside the event names and values in this package. The
 * class has package-private access, so only code in the analytics package can refer to these
 * fields. The fields are mutable statics, and the key a consumer sees is the string value, so
 * changing a value renames that key everywhere it is read.
 */
package com.melmetor.cbnradio.analytics;

class EventParameters {
    //Dynamic Link
    public static String AppInstanceId = "appInstanceId";

    //Navigation
    public static String Pages = "pages";
    /**
     * Keys in this group are camelCase; editing their letter case yields a different key string.
     */
    public static String ScreenName = "screenName";
    public static String InteractionType = "interactionType";
    public static String Title = "title";
    public static String Label = "label";



    // ========================  Screen views ===================================================================
        public static String SiteSections="siteSections";
        /**
         * The field is named Subsection1 but its value has no digit, unlike Subsection2 and
         * Subsection3.
         */
        public static String Subsection1="subSection";
        public static String Subsection2="subSection2";
        public static String Subsection3="subSection3";
    // Heart Beat events media channels
        public static String MediaType="mediaType";
        public static String BrightCoveId="brightcoveId";
        public static String MediaChannel="mediaChannel";
        public static String Album="album";
        public static String Composer="composer";
        public static String Artist="artist";
    // Session based events
        public static String CurrentTime="currentTime";
        public static String UniquePlays="uniquePlays";
        public static String PlayTime="playTime";
        /**
         * ShareUrl uses a snake_case value, "share_url", while its neighbours here are camelCase.
         */
        public static String ShareUrl="share_url";
        public static String Quartile="quartile";
        public static String QuartileEST="quartileEST";

    // User related events
        public static String VisitorType="visitorType";
        public static String CbnPlatform="cbnPlatform";
        public static String AppType="appType";
        public static String BuildVersion="buildVersion";
        public static String CbnAppName="cbnAppName";
        public static String SetUserId="setUserId";
        public static String LoginStatus="loginStatus";



    //Content events
    public static String ItemName = "item_name";
    /**
     * Item_Category and Content_Type use snake_case values, but Item_Type further down maps to
     * camelCase "itemType".
     */
    public static String Item_Category = "item_category";
    public static String Content_Type= "content_type";

    /**
     * These keys name calendar and clock parts (day, month, year, hour, minute, weekend,
     * timezone); the code here only defines the key strings.
     */
    public static String DayOfWeek = "dayOfWeek";
    public static String DayOfMonth = "dayOfMonth";
    public static String DayOfYear = "dayOfYear";
    public static String MonthOfYear = "monthOfYear";
    public static String Year = "year";
    public static String Item_Type = "itemType";
    public static String HourOfDay = "hourOfDay";
    public static String Weekend = "weekend";
    public static String MinuteOfDay = "minuteOfDay";
    public static String Timezone = "timezone";

}
