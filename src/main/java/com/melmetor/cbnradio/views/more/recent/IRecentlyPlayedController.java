/*
 * Contract for loading a station's recently played songs, with a flag for whether to show a
 * loader.
 */
package com.melmetor.cbnradio.views.more.recent;

import com.melmetor.cbnradio.interfaces.IBaseController;
import com.melmetor.cbnradio.models.Station;

interface IRecentlyPlayedController extends IBaseController {

    void fetchSongs(final Station station, boolean loader);

    void fetchSongsJetAPI(final Station station, boolean loader);
}
