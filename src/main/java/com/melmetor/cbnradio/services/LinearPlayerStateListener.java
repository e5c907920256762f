/*
 * Adapts ExoPlayer's event callbacks into the app's small IPlayerStateListener contract. Playback
 * states become integer codes: buffering is 1, playing is 2, ready but paused is 4, idle is 5,
 * ended is 6, and any player error is 90. Position discontinuities are passed on as audioChanged.
 * Every other event is only logged or left to the interface default.
 */
package com.melmetor.cbnradio.services;

import android.util.Log;

import com.melmetor.cbnradio.helpers.CBNKeys;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

class LinearPlayerStateListener implements Player.EventListener, CBNKeys {

    /**
     * Every forwarding callback calls this without a null check, so it must be non-null from
     * construction on.
     */
    private IPlayerStateListener iPlayerStateListener;

    LinearPlayerStateListener(IPlayerStateListener iPlayerStateListener) {
        this.iPlayerStateListener = iPlayerStateListener;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Player.TimelineChangeReason int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Log.d("StationLinearPlayer", "onTracksChanged");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d("StationLinearPlayer", "onLoadingChanged");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The code depends on the playback state and, in the ready state only, on playWhenReady.
        // For example, a stream that has buffered while the user has paused it arrives as READY
        // with playWhenReady false and is reported as 4.
        switch (playbackState) {

            case Player.STATE_READY:
                Log.d("StationLinearPlayer", "PLAYBACK_STATE_STARTED");
                Log.d("CBN_PLAYER", " main player ready");
                if (playWhenReady)
                    iPlayerStateListener.playerStateChanged(2);
                else
                    iPlayerStateListener.playerStateChanged(4);
                break;

            case Player.STATE_ENDED:
                Log.d("CBN_PLAYER", " main player ended");
                Log.d("StationLinearPlayer", "PLAYBACK_STATE_STOPPED");
                // Ended is reported once, as 6. Nothing else is sent here, such as an audio
                // change.
                iPlayerStateListener.playerStateChanged(6);
                break;

            case Player.STATE_BUFFERING:
                Log.d("StationLinearPlayer", "PLAYBACK_STATE_LOADING");
                // Buffering is reported as 1, whatever playWhenReady is.
                iPlayerStateListener.playerStateChanged(1);
                Log.d("CBN_PLAYER", " main player buffering");
                break;

            case Player.STATE_IDLE:
                Log.d("CBN_PLAYER", " main player idle");
                Log.d("StationLinearPlayer", "STATE_IDLE");
                iPlayerStateListener.playerStateChanged(5);
                break;

            // Any state outside the four known values is ignored, with no callback.
            default:
                break;
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Log.d("StationLinearPlayer", "onRepeatModeChanged");
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Log.d("StationLinearPlayer", "onShuffleModeEnabledChanged");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Player.EventListener.super.onPlayerError(error);
        Log.d("StationLinearPlayer", "onPlayerError");
        // Any error, of any kind, is reduced to the single code 90. The exception itself is not
        // passed on.
        iPlayerStateListener.playerStateChanged(90);

    }

    @Override
    public void onPositionDiscontinuity(@Player.DiscontinuityReason int reason) {
        Log.d("StationLinearPlayer", "onPositionDiscontinuity");

        // Any position jump, for example a seek or a move to the next media item, is reported to
        // the listener as an audio change.
        iPlayerStateListener.audioChanged();
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.d("StationLinearPlayer", "onPlaybackParametersChanged");
    }

    @Override
    public void onSeekProcessed() {
        Log.d("StationLinearPlayer", "onSeekProcessed");
    }
}
