/*
 * Declares the favorites operations on FavoriteDbItem. Each read and delete is scoped to one user.
 * They cover adding, removing a station, counting matches, and reading a user's list either once
 * or as an observable LiveData stream.
 */
package com.melmetor.cbnradio.models.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface DoaFavorite {

    /**
     * ABORT makes an insert that violates a uniqueness constraint throw instead of replacing the
     * existing row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertOnlySingleRecord(FavoriteDbItem favorite);

    @Query("DELETE FROM FavoriteDbItem WHERE stationId=:stationId AND user=:user")
    void removeFavorite(String stationId, String user);

    @Query("SELECT COUNT(id) FROM FavoriteDbItem WHERE stationId = :stationId AND user=:user")
    int recordExists(String stationId, String user);

    @Query("SELECT * FROM FavoriteDbItem WHERE user=:user ORDER BY id ASC")
    List<FavoriteDbItem> fetchAllData(String user);

    @Query("SELECT * FROM FavoriteDbItem WHERE user=:user ORDER BY id ASC")
    LiveData<List<FavoriteDbItem>> fetchFavoriteLiveData(String user);

}
