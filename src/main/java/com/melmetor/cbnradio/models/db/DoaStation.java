/*
 * Room data access for the Station table. It offers a strict insert that throws on an existing
 * key, a bulk insert that skips stations already stored, an update that replaces the matching row,
 * and two reads in feed position order.
 */
package com.melmetor.cbnradio.models.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.melmetor.cbnradio.models.Station;

import java.util.List;

/**
 * Stations are keyed by stationId and read back in feed order.
 */
@Dao
public interface DoaStation {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertOnlySingleRecord(Station station);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertMultipleListRecord(List<Station> mStationTableItems);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateSingleRecord(Station station);

    @Query("SELECT * FROM Station ORDER BY stationFeedPosition")
    List<Station> fetchAllStationFromDb();

    /**
     * The LiveData form runs its query off the caller's thread and emits again whenever the
     * Station table changes.
     */
    @Query("SELECT * FROM Station ORDER BY  stationFeedPosition")
    LiveData<List<Station>> fetchAllStationFromDbForViewModel();
}
