/*
 * Declares controller calls for loading stations and for returning stored favorites to a stations
 * fragment.
 */
package com.melmetor.cbnradio.views.stations;

import com.melmetor.cbnradio.interfaces.IBaseController;

interface IStationsController extends IBaseController {

    void fetchStations(boolean showLoader);
    void fetchAllFavorites(IStationsFragment iStationsFragment);
}
