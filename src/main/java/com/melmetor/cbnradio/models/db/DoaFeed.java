/*
 * Declares the info-feed operations on the InfoFeed table, which stores InfoFeedsResponse.InfoFeed
 * objects directly. They cover replace-on-conflict inserts of one or many feeds, a full wipe, and
 * reads as a list or as LiveData.
 */
package com.melmetor.cbnradio.models.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.melmetor.cbnradio.models.InfoFeedsResponse;

import java.util.List;

@Dao
public interface DoaFeed {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMultipleListRecord(List<InfoFeedsResponse.InfoFeed> infoFeed);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOnlySingleRecord(InfoFeedsResponse.InfoFeed infoFeed);

    @Query("DELETE FROM InfoFeed")
    void deleteAll();

    /**
     * No ORDER BY, so the query fixes no row order.
     */
    @Query("SELECT * FROM InfoFeed")
    List<InfoFeedsResponse.InfoFeed> fetchAllFeedFromDb();

    @Query("SELECT * FROM InfoFeed")
    LiveData<List<InfoFeedsResponse.InfoFeed>> fetchAllFeedLiveData();
}
