/*
 * Controller contract for the station options sheet: read the user's favorites, and toggle a
 * station's favorite state with the result reported to an IMoreFragment.
 */
package com.melmetor.cbnradio.views.more;

import com.melmetor.cbnradio.interfaces.IBaseController;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.models.db.FavoriteDbItem;

import java.util.List;

interface IMoreController extends IBaseController {

    List<FavoriteDbItem> fetchAllFavorites();

    void checkStationIsFavorite(IMoreFragment iMoreFragment, Station station);
}
