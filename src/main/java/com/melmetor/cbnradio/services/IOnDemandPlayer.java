/*
 * Receives the result of a playlist fetch: either the parsed songs with both flags, or an error
 * signal.
 */
package com.melmetor.cbnradio.services;

import com.melmetor.cbnradio.models.OnDemandSong;

public interface IOnDemandPlayer {
    void playlistFetched(OnDemandSong[] onDemandSongs, boolean shouldLoadAd, boolean shouldResetRecentlyPlayed);

    void errorFetchingPlaylist();
}
