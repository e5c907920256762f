/*
 * Callbacks a stations view receives: fetched stations, stored favorites, the result of saving a
 * feed, and fetched info feeds. InfoFeedsController casts its view to this type to deliver them.
 */
package com.melmetor.cbnradio.views.stations;

import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.InfoFeedsResponse;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.models.db.FavoriteDbItem;

import java.util.ArrayList;
import java.util.List;

interface IStationsFragment extends IBaseView {
    void stationsFetched(ArrayList<Station> stations);
    void fetchAllFavorites(List<FavoriteDbItem> favorites);
    void feedSaved(boolean success);
    void feedsFetched(List<InfoFeedsResponse.InfoFeed> data);
}
