/*
 * Home screen controller contract: IBaseController plus a request to load stations.
 */
package com.melmetor.cbnradio.views.home;

import com.melmetor.cbnradio.interfaces.IBaseController;

interface IHomeActivityController extends IBaseController {

    /**
     * Fetch Stations
     */
    void fetchStations();


}
