/*
 * Callback through which a listener receives an updated Station.
 */
package com.melmetor.cbnradio.services;

import com.melmetor.cbnradio.models.Station;

public interface IHomeActivityLinearPlayBackManager {

    void onStationUpdate(Station station);
}
