/*
 * Declares the alarm table's Room operations. Delete and update match rows by slNo, the primary
 * key.
 */
package com.melmetor.cbnradio.models.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Alarms are keyed by slNo; inserting an existing slNo replaces that alarm.
 */
@Dao
public interface DoaAlarm {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOnlySingleRecord(AlarmDBItem alarm);

    @Delete
    void deleteRecord(AlarmDBItem alarm);

    @Update
    void updateRecord(AlarmDBItem alarm);

    @Update
    void updateRecords(List<AlarmDBItem> alarmDBItems);

    /**
     * Newest alarms come first by createdTime, and alarms with equal times come back in no set
     * order.
     */
    @Query("SELECT * FROM AlarmDBItem ORDER BY createdTime DESC")
    List<AlarmDBItem> fetchAllData();

    /**
     * Returns null when no alarm has that slNo.
     */
    @Query("SELECT * FROM AlarmDBItem WHERE slNo =:id")
    AlarmDBItem getSingleRecord(int id);
}
