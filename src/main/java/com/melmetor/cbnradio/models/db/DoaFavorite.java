package com.melmetor.cbnradio.models.db;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Favorites are scoped per user: every lookup and removal matches both stationId and user.
 */
public interface DoaFavorite {

    void insertOnlySingleRecord(FavoriteDbItem favorite);

    void removeFavorite(String stationId, String user);

    int recordExists(String stationId, String user);

    List<FavoriteDbItem> fetchAllData(String user);

    LiveData<List<FavoriteDbItem>> fetchFavoriteLiveData(String user);

}
