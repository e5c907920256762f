/*
 * Receives numeric playback state codes and audio-change signals from LinearPlayerStateListener.
 */
package com.melmetor.cbnradio.services;

interface IPlayerStateListener {

    void playerStateChanged(int playerState);

    void audioChanged();

}
