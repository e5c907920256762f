package com.melmetor.cbnradio.models.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A stored alarm: slNo is the alarm's own number (not generated), alarm is the Alarm as Gson JSON.
 */
@Entity
public class AlarmDBItem {

    @PrimaryKey
    private int slNo;

    private String alarm;

    /**
     * Sort key: fetchAllData lists the largest createdTime first.
     */
    private long createdTime;

    public AlarmDBItem() {
    }

    public int getSlNo() {
        return slNo;
    }

    public void setSlNo(int slNo) {
        this.slNo = slNo;
    }

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }
}
