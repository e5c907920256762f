/*
 * Holds event-name strings as public static fields; each field's string value, not its name, is
 * the event name any caller passes along. The fields are not final, so any code can reassign one
 * at run time.
 */
package com.melmetor.cbnradio.analytics;

public class EventNames {
    /**
     * The name reads skip-ahead but the value is "on_demand_radio_play", so searches by value must
     * use that string.
     */
    public static String SkipAheadRadioEvent = "on_demand_radio_play";
    public static String StreamingRadioEvent = "streamingRadioEvent";
    public static String LoadScreenEvent = "loadScreen";
    public static String Share = "share";
    public static String Login = "login";
    public static String Sign_up = "sign_up";
    public static String Dynamic_link_app_open = "dynamic_link_app_open";
    public static String NavigationClick = "navigationClick";
    public static String NavigationMenuClick = "navigationMenuClick";
    public static String ItemEvent = "itemEvent";
    /**
     * Same value as ItemEvent, so either field yields one identical event name.
     */
    public static String Generic_itemEvent = "itemEvent";

    // Skip ahead stream
    public static String Skipahead_song_start = "skipahead_song_start";
    /**
     * Each playback group pairs with the streaming group below by suffix: start, play, pause,
     * progress, ended.
     */
    public static String Skipahead_song_play = "skipahead_song_play";
    public static String Skipahead_song_pause = "skipahead_song_pause";
    public static String Skipahead_song_progress = "skipahead_song_progress";
    public static String Skipahead_song_ended = "skipahead_song_ended";


    //Streaming song
    public static String Streaming_song_start = "streaming_song_start";
    public static String Streaming_song_play = "streaming_song_play";
    public static String Streaming_song_pause = "streaming_song_pause";
    public static String Streaming_song_progress = "streaming_song_progress";
    public static String Streaming_song_ended = "streaming_song_ended";
}
