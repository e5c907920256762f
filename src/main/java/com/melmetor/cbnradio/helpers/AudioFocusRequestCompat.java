/*
 * Holds the five settings of one focus request as immutable fields filled by its Builder.
 * AudioFocusHelper reads the getters on older devices and calls getAudioFocusRequest from API 26.
 * That method turns the same settings into a framework request, adding the audio attributes only
 * when some were set. The request is built with the player's focus listener before it is handed to
 * AudioFocusHelper.
 */
package com.melmetor.cbnradio.helpers;

import android.annotation.TargetApi;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import androidx.media.AudioAttributesCompat;

/**
 * An audio focus request that works on every API level: from API 26 it becomes a framework
 * AudioFocusRequest (built through ApiCompat); before that, AudioFocusHelper uses its fields with
 * the older AudioManager calls.
 */
public class AudioFocusRequestCompat {

    /**
     * Fixed at build time; changing the gain or listener means building a new request through the
     * Builder.
     */
    private final int mFocusGain;
    private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener;
    private final AudioAttributesCompat mAudioAttributesCompat;
    private final boolean mPauseOnDuck;
    private final boolean mAcceptsDelayedFocusGain;

    private AudioFocusRequestCompat(int focusGain,
                                    AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener,
                                    AudioAttributesCompat audioAttributesCompat,
                                    boolean pauseOnDuck,
                                    boolean acceptsDelayedFocusGain) {
        mFocusGain = focusGain;
        mOnAudioFocusChangeListener = onAudioFocusChangeListener;
        mAudioAttributesCompat = audioAttributesCompat;
        mPauseOnDuck = pauseOnDuck;
        mAcceptsDelayedFocusGain = acceptsDelayedFocusGain;
    }

    public int getFocusGain() {
        return mFocusGain;
    }

    public AudioManager.OnAudioFocusChangeListener getOnAudioFocusChangeListener() {
        return mOnAudioFocusChangeListener;
    }

    public AudioAttributesCompat getAudioAttributesCompat() {
        return mAudioAttributesCompat;
    }

    public boolean willPauseWhenDucked() {
        return mPauseOnDuck;
    }

    public boolean acceptsDelayedFocusGain() {
        return mAcceptsDelayedFocusGain;
    }

    /**
     * Package-private and API 26+ only, since AudioFocusRequest does not exist before it. Each
     * call builds a fresh framework object from the stored fields.
     */
    @TargetApi(Build.VERSION_CODES.O)
    AudioFocusRequest getAudioFocusRequest() {
        AudioFocusRequest.Builder builder = ApiCompat.newAudioFocusRequestBuilder(mFocusGain)
                .setOnAudioFocusChangeListener(mOnAudioFocusChangeListener)
                .setWillPauseWhenDucked(mPauseOnDuck)
                .setAcceptsDelayedFocusGain(mAcceptsDelayedFocusGain);
        // Without attributes the framework builder keeps its default ones. unwrap() returns the
        // underlying AudioAttributes as an Object, hence the cast.
        if (mAudioAttributesCompat != null) {
            builder.setAudioAttributes((AudioAttributes) mAudioAttributesCompat.unwrap());
        }
        return builder.build();
    }

    /**
     * The focus gain is required in the constructor; the listener and attributes default to null
     * and both flags to false until set. Each setter returns the builder for chaining. build()
     * copies the current values, so setting fields afterwards does not change a request already
     * built.
     */
    public static final class Builder {
        private int mFocusGain;
        private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener;
        private AudioAttributesCompat mAudioAttributesCompat;
        private boolean mPauseOnDuck;
        private boolean mAcceptsDelayedFocusGain;

        public Builder(int focusGain) {
            mFocusGain = focusGain;
        }

        public Builder setFocusGain(int focusGain) {
            mFocusGain = focusGain;
            return this;
        }

        public Builder setOnAudioFocusChangeListener(AudioManager.OnAudioFocusChangeListener listener) {
            mOnAudioFocusChangeListener = listener;
            return this;
        }

        public Builder setAudioAttributes(AudioAttributesCompat attributes) {
            mAudioAttributesCompat = attributes;
            return this;
        }

        public Builder setWillPauseWhenDucked(boolean pauseOnDuck) {
            mPauseOnDuck = pauseOnDuck;
            return this;
        }

        public Builder setAcceptsDelayedFocusGain(boolean acceptsDelayedFocusGain) {
            mAcceptsDelayedFocusGain = acceptsDelayedFocusGain;
            return this;
        }

        public AudioFocusRequestCompat build() {
            return new AudioFocusRequestCompat(mFocusGain, mOnAudioFocusChangeListener,
                    mAudioAttributesCompat, mPauseOnDuck, mAcceptsDelayedFocusGain);
        }
    }
}
