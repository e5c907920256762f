/*
 * Room entity for one user's favourite station; Room reads and fills each column through the
 * getters and setters.
 */
package com.melmetor.cbnradio.models.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A station one user has marked as favourite; an id of 0 lets the database assign one.
 */
@Entity
public class FavoriteDbItem {

    /**
     * Row key; Room sets it through setId when it reads rows back.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    /**
     * Stored as a text column; a null is kept as SQL NULL.
     */
    private String stationId;

    private String user;

    /**
     * Stored as an integer column and filled back through setCreatedTime.
     */
    private long createdTime;

    public FavoriteDbItem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }
}
