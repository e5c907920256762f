/*
 * Callbacks that give the options sheet a toggle result and the full favorites list.
 */
package com.melmetor.cbnradio.views.more;

import com.melmetor.cbnradio.models.db.FavoriteDbItem;

import java.util.List;

public interface IMoreFragment {

    boolean stationIsFavorite(boolean removed);

    void fetchAllFavorites(List<FavoriteDbItem> favoriteDbItems);
}
