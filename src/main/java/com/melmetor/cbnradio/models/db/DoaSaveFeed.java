/*
 * Room data access for saved feeds, scoped per user: a count to test whether a feed is saved, a
 * single insert, a per-user list in id order, and deletes by feed or of every row.
 */
package com.melmetor.cbnradio.models.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Saved feeds are scoped per user; the feed id is matched against slNo.
 */
@Dao
public interface DoaSaveFeed {

    /**
     * Returns 0 when the user has not saved the feed, and a count above 1 is returned as is.
     */
    @Query("SELECT COUNT(id) FROM FeedsDBItem WHERE slNo = :feedId AND userId = :userId")
    int recordExists(int feedId, String userId);

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertOnlySingleRecord(FeedsDBItem feed);

    @Query("SELECT * FROM FeedsDBItem WHERE userId = :userId ORDER BY id ASC")
    List<FeedsDBItem> fetchAllDataByUserId(String userId);

    @Query("DELETE FROM FeedsDBItem WHERE slNo = :id AND userId = :userId")
    void deleteRecordWithId(int id, String userId);

    @Query("DELETE FROM FeedsDBItem")
    void deleteAll();
}
