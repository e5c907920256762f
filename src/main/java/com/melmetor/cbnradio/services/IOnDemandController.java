/*
 * Controller contract for fetching an on-demand playlist, passing two flags along.
 */
package com.melmetor.cbnradio.services;

import com.melmetor.cbnradio.interfaces.IBaseController;

interface IOnDemandController extends IBaseController {
    void fetchPlaylist(String onDemandURL, boolean loadAd, boolean shouldResetRecentlyPlayed);
}
