package com.melmetor.cbnradio;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.melmetor.radio.christian.music.free.android.app";
  public static final String BASE_URL = "https://services.radio.example/";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "radiomobile";
  public static final String INFO_FEEDS = "Feeds/radio/infofeed.aspx?app=cbnradio";
  public static final String STATIONS = "feeds/radio/stationlist.aspx?app=cbnradio";
  public static final int VERSION_CODE = 376;
  public static final String VERSION_NAME = "3.76";
}
