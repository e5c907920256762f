package com.melmetor.cbnradio.helpers;

import android.media.AudioTrack;

/**
 * Interfaces where each methods are helpful to get the any update from ICEcast player service..
 */
public interface PlayerCallback {

    void playerStarted();

    /**
     * Reports whether audio is playing, the audio session id and how many milliseconds of audio
     * are buffered.
     */
    void playerPCMFeedBuffer(boolean isPlaying, int audioSessionId, int bufferedms);

    void playerStopped(int perf);

    void playerException(Throwable t);

    void playerMetadata(String metaDataKey, String metaDataValue);

    void playerAudioTrackCreated(AudioTrack audioTrack);
}
