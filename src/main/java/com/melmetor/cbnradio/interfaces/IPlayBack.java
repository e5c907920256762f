/*
 * Playback control contract: play, pause, stop, query playing state and set volume.
 */
package com.melmetor.cbnradio.interfaces;

public interface IPlayBack {
  void play();

  void pause();

  void stop();

  boolean isPlaying();

  void setVolume(float volume);
}
