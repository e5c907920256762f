/*
 * Callbacks a host implements: station updates with a bitmap, alarm start and error, playlist
 * fetch failure, no network for a station, being killed, plus supplying an ExoPlayer PlayerView.
 */
package com.melmetor.cbnradio.services_new;

import android.graphics.Bitmap;

import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.models.Station;
import com.google.android.exoplayer2.ui.PlayerView;

public interface IAudioPlayerService {


    void OnAudioServiceAlarmError();
    PlayerView OnAudioServicegetPlayerView();
    void OnAudioServiceStationUpdated(Station station,Bitmap bitmap);
    void OnAudioServiceAlarmStarted(Alarm alarm);
    void OnAudioServicePlaylistFetchError(Station station);
    void OnAudioServiceNoNetwork(Station station,Bitmap bitmap);
    void OnAudioServiceAGetKilled();
}
