package com.melmetor.cbnradio.models.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A feed one user has saved: slNo holds the feed's id and feed the InfoFeed as Gson JSON; id is the
 * row's own key, assigned by the database when left 0.
 */
@Entity
public class FeedsDBItem {

    @PrimaryKey(autoGenerate = true)
    private int id;

    /**
     * The saved feed's id. DoaSaveFeed matches it together with userId, so the same value may
     * appear once for each user who saved it.
     */
    private int slNo;

    private String userId;

    /**
     * The whole feed as JSON text; a null here is stored as NULL and read back as null.
     */
    private String feed;

    private long createdTime;

    public FeedsDBItem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSlNo() {
        return slNo;
    }

    public void setSlNo(int slNo) {
        this.slNo = slNo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFeed() {
        return feed;
    }

    public void setFeed(String feed) {
        this.feed = feed;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }
}
