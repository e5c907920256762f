/*
 * Defines fixed string values, as mutable public statics, for labels such as content types, screen
 * titles and registration or login progress.
 */
package com.melmetor.cbnradio.analytics;

public class EventValues {
    /**
     * Letter case and punctuation vary across values, for example "skip-ahead" and "streaming"
     * against "Article".
     */
    public static String SkipAhead = "skip-ahead";
    public static String Article = "Article";
    public static String Icon = "Icon";
    public static String Audio = "Audio";
    public static String Title = "Title";
    public static String Stations = "Stations";
    public static String Menu = "Menu";
    public static String Streaming="streaming";

    /**
     * Start, Success and Failed values share one prefix with spaces, so each must match character
     * for character.
     */
    public static String MyCBN_Registration_Start= "myCBN Registration - Start";
    public static String MyCBN_Registration_Success = "myCBN Registration - Success";
    public static String MyCBN_Registration_Failed = "myCBN Registration - Failed";
    public static String PageTitle_SignUp = "SignUp";

    public static String MyCBN_Login_Start= "myCBN Login - Start";
    public static String MyCBN_Login_Success = "myCBN Login - Success";
    public static String MyCBN_Login_Failed = "myCBN Login - Failed";
    public static String PageTitle_Login = "Login";
}
