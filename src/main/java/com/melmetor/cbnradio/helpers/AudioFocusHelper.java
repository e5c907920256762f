/*
 * Wraps the AudioManager focus calls for both API paths: requestAudioFocus and abandonAudioFocus
 * use the AudioFocusRequest form from API 26 and the listener-plus-stream form before it.
 * getListenerForPlayer builds the listener a caller places in the AudioFocusRequestCompat, so
 * later focus changes steer the given IPlayBack. The pre-26 abandon releases focus by the
 * request's listener, so it takes the same request that was used to gain focus.
 */
package com.melmetor.cbnradio.helpers;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.melmetor.cbnradio.interfaces.IPlayBack;

/**
 * Requests and abandons audio focus for an AudioFocusRequestCompat, and gives each player a focus
 * listener that ducks, pauses and resumes it.
 */
public class AudioFocusHelper {

    /**
     * Full volume is restored on regaining focus, and the 20% level is used while another app
     * ducks this one.
     */
    private static final float MEDIA_VOLUME_DEFAULT = 1.0f;
    private static final float MEDIA_VOLUME_DUCK = 0.2f;

    private final AudioManager mAudioManager;

    public AudioFocusHelper(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean requestAudioFocus(AudioFocusRequestCompat audioFocusRequestCompat) {
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            result = mAudioManager.requestAudioFocus(audioFocusRequestCompat.getAudioFocusRequest());
        } else {
            // Before API 26 only the listener, the stream type derived from the attributes and the
            // gain are used; the pause-on-duck and delayed-gain flags have no effect here.
            result = mAudioManager.requestAudioFocus(
                    audioFocusRequestCompat.getOnAudioFocusChangeListener(),
                    audioFocusRequestCompat.getAudioAttributesCompat().getLegacyStreamType(),
                    audioFocusRequestCompat.getFocusGain());
        }
        // A delayed answer and a refusal both give false.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonAudioFocus(AudioFocusRequestCompat audioFocusRequestCompat) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mAudioManager.abandonAudioFocusRequest(audioFocusRequestCompat.getAudioFocusRequest());
        } else {
            mAudioManager.abandonAudioFocus(audioFocusRequestCompat.getOnAudioFocusChangeListener());
        }
    }

    public AudioManager.OnAudioFocusChangeListener getListenerForPlayer(IPlayBack player) {
        return new DefaultAudioFocusListener(player);
    }

    /**
     * Ducks on a "can duck" loss, pauses on any other loss, and on regaining focus restores the
     * volume and resumes only what a transient loss paused.
     */
    private static class DefaultAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        private final IPlayBack mPlayer;
        /**
         * True only while a transient loss is what paused the player. It is cleared on permanent
         * loss, so a later gain does not restart playback the user lost.
         */
        private boolean mResumeOnFocusGain;

        DefaultAudioFocusListener(IPlayBack player) {
            mPlayer = player;
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            // Example: a transient loss while playing pauses and sets the flag, and the following
            // gain restores volume 1.0 and calls play(). If the player was already paused, the
            // gain only restores volume. Focus values not listed are ignored.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    mPlayer.setVolume(MEDIA_VOLUME_DEFAULT);
                    if (mResumeOnFocusGain) {
                        mResumeOnFocusGain = false;
                        mPlayer.play();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    mPlayer.setVolume(MEDIA_VOLUME_DUCK);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (mPlayer.isPlaying()) {
                        mResumeOnFocusGain = true;
                        mPlayer.pause();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    mResumeOnFocusGain = false;
                    mPlayer.pause();
                    break;
            }
        }
    }
}
