/*
 * Callbacks a player screen implements: it receives the login result with its server response, the
 * fetched station list and logout, handles navigation such as opening the drawer, home or profile,
 * answers queries like the current song image, and exposes station switching plus play, pause and
 * skip controls.
 */
package com.melmetor.cbnradio.interfaces;

import android.graphics.Bitmap;

import com.melmetor.cbnradio.models.LoginResponseModel;
import com.melmetor.cbnradio.models.Station;

import java.util.ArrayList;

public interface IPlayerView {
  void loggedIn(boolean isSuggestSong, LoginResponseModel response);

  void stationsFetched(ArrayList<Station> stations);

  void loggedOut();

  void openDrawer();

  void showHome();

  void openProfile();

  Bitmap getCurrentSongImage();

  boolean canLoadMore();

  void hideKeyBoard();

  void suggestSong();

  void loginrequired();

  void setPlayerViewState(int state);

  void playStation(Station selectedStation, boolean played, boolean clearStation, boolean clearSong);

  String getPreviousStationSong();

  void showRecentlyPlayed(Station station);

  void play();

  void skip();

  void pause();
}
