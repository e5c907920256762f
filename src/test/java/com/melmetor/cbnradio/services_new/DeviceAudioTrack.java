package com.melmetor.cbnradio.services_new;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The device's audio output: Robolectric's AudioTrack counts every written frame as played at
 * once, so a player would run through its buffer, even while paused. Here the playback head moves
 * in real time while the track plays and stops while it is paused, never past what was written.
 */
@Implements(AudioTrack.class)
public class DeviceAudioTrack extends ShadowAudioTrack {

    @RealObject
    private AudioTrack track;
    private double played;
    private long lastNanos;
    private boolean wasPlaying;

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        long now = System.nanoTime();
        boolean playing = track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
        // A span counts only when the track played at both this call and the previous one. Time
        // before a pause, or time spent paused, never moves the head.
        if (wasPlaying && playing) {
            // Frames equal elapsed nanoseconds times the sample rate. For example, 0.5 s at 44100
            // Hz adds 22050 frames, and the double keeps fractions between calls.
            played += (now - lastNanos) * track.getSampleRate() / 1e9;
        }
        wasPlaying = playing;
        lastNanos = now;
        // The head is capped at the frames actually written, as the parent shadow counts them.
        played = Math.min(played, super.getPlaybackHeadPosition());
        return (int) played;
    }
}
