/*
 * Holds one alarm's time, on/off and repeat flags, target station and chosen weekdays, and moves
 * it through Gson JSON or an Android Parcel. The weekday list and the display string in days are
 * kept in step only by the two day setters, which rebuild days from Calendar day constants;
 * setDays and the Parcel constructor set days directly. writeToParcel and the Parcel constructor
 * must handle fields in the same order.
 */
package com.melmetor.cbnradio.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

public class Alarm implements Parcelable {
  @SerializedName("slNo")
  private int slNo;
  @SerializedName("hour")
  private int hour;
  @SerializedName("minute")
  private int minute;
  @SerializedName("isAlarmOn")
  private boolean isAlarmOn;
  @SerializedName("isRepeatOn")
  private boolean isRepeatOn;
  @SerializedName("station")
  private Station station;
  /**
   * Holds Calendar day constants, Calendar.SUNDAY through Calendar.SATURDAY.
   */
  @SerializedName("selectedDays")
  private List<Integer> selectedDays;
  /**
   * Display text derived from the selected days, such as "Everyday", "Monday" or "Sun,Wed".
   */
  @SerializedName("days")
  private String days;
  @SerializedName("createdTime")
  private long createdTime;
  @SerializedName("ringingTime")
  private long ringingTime;

  public long getRingingTime() {
    return ringingTime;
  }

  public void setRingingTime(long ringingTime) {
    this.ringingTime = ringingTime;
  }

  public long getCreatedTime() {
    return createdTime;
  }

  public void setCreatedTime(long createdTime) {
    this.createdTime = createdTime;
  }

  public String getDays() {
    return days;
  }

  public void setDays(String days) {
    this.days = days;
  }

  public int getHour() {
    return hour;
  }

  public void setHour(int hour) {
    this.hour = hour;
  }

  public int getMinute() {
    return minute;
  }

  public void setMinute(int minute) {
    this.minute = minute;
  }

  public boolean isAlarmOn() {
    return isAlarmOn;
  }

  public void setAlarmOn(boolean alarmOn) {
    isAlarmOn = alarmOn;
  }

  public boolean isRepeatOn() {
    return isRepeatOn;
  }

  public void setRepeatOn(boolean repeatOn) {
    isRepeatOn = repeatOn;
  }

  public Station getStation() {
    return station;
  }

  public void setStation(Station station) {
    this.station = station;
  }

  public List<Integer> getSelectedDays() {
    return selectedDays;
  }

  /**
   * Stores the list and rebuilds days by count: seven entries give "Everyday" (contents
   * unchecked), one gives the full day name, any other count gives abbreviations joined by commas.
   * The list must not be null because size() is called on it.
   */
  public void setSelectedDays(List<Integer> selectedDays) {
    this.selectedDays = selectedDays;

    if (selectedDays.size() == 7) {
      days = "Everyday";
    } else if (selectedDays.size() == 1) {
      // With one entry, the weekday constant it matches sets the full name; an entry matching no
      // constant leaves days as it was.
      if (selectedDays.contains(Calendar.SUNDAY)) {

        days = "Sunday";
      }
      if (selectedDays.contains(Calendar.MONDAY)) {

        days = "Monday";
      }

      if (selectedDays.contains(Calendar.TUESDAY)) {

        days = "Tuesday";
      }

      if (selectedDays.contains(Calendar.WEDNESDAY)) {

        days = "Wednesday";
      }

      if (selectedDays.contains(Calendar.THURSDAY)) {

        days = "Thursday";
      }

      if (selectedDays.contains(Calendar.FRIDAY)) {

        days = "Friday";
      }
      if (selectedDays.contains(Calendar.SATURDAY)) {
        days = "Saturday";
      }
    } else {
      // Abbreviations are appended in Sunday-to-Saturday order, not list order, each followed by a
      // comma; for example [FRIDAY, MONDAY] builds "Mon,Fri," and the trim below gives "Mon,Fri".
      days = "";
      if (selectedDays.contains(Calendar.SUNDAY)) {
        days = "Sun,";
      }
      if (selectedDays.contains(Calendar.MONDAY)) {
        days = days.concat("Mon,");
      }

      if (selectedDays.contains(Calendar.TUESDAY)) {

        days = days.concat("Tue,");
      }

      if (selectedDays.contains(Calendar.WEDNESDAY)) {

        days = days.concat("Wed,");
      }

      if (selectedDays.contains(Calendar.THURSDAY)) {

        days = days.concat("Thu,");
      }

      if (selectedDays.contains(Calendar.FRIDAY)) {

        days = days.concat("Fri,");
      }
      if (selectedDays.contains(Calendar.SATURDAY)) {
        days = days.concat("Sat,");
      }

      // Drops the trailing comma; an empty list leaves days as the empty string.
      if (days.length() > 1) {
        days = days.substring(0, days.length() - 1);
      }
    }
  }

  /**
   * Copies the set into a new list and always uses the abbreviated form, so all seven days give
   * "Sun,Mon,Tue,Wed,Thu,Fri,Sat" rather than "Everyday", and a single day gives "Tue" rather than
   * "Tuesday".
   */
  public void setSelectedDaysFromSet(Set<Integer> selectedDays) {
    days = "";
    this.selectedDays = new ArrayList<>(selectedDays);
    if (selectedDays.contains(Calendar.SUNDAY)) {

      days = "Sun,";
    }
    if (selectedDays.contains(Calendar.MONDAY)) {

      days = days.concat("Mon,");
    }

    if (selectedDays.contains(Calendar.TUESDAY)) {

      days = days.concat("Tue,");
    }

    if (selectedDays.contains(Calendar.WEDNESDAY)) {

      days = days.concat("Wed,");
    }

    if (selectedDays.contains(Calendar.THURSDAY)) {

      days = days.concat("Thu,");
    }

    if (selectedDays.contains(Calendar.FRIDAY)) {

      days = days.concat("Fri,");
    }
    if (selectedDays.contains(Calendar.SATURDAY)) {

      days = days.concat("Sat,");
    }
    // Removes the trailing comma; an empty set yields an empty string.
    if (days != null && days.length() > 1) {
      days = days.substring(0, days.length() - 1);
    }
  }

  public int getSlNo() {
    return slNo;
  }

  public void setSlNo(int slNo) {
    this.slNo = slNo;
  }

  public Alarm() {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.slNo);
    dest.writeInt(this.hour);
    dest.writeInt(this.minute);
    dest.writeByte(this.isAlarmOn ? (byte) 1 : (byte) 0);
    dest.writeByte(this.isRepeatOn ? (byte) 1 : (byte) 0);
    dest.writeParcelable(this.station, flags);
    dest.writeList(this.selectedDays);
    dest.writeString(this.days);
    dest.writeLong(this.createdTime);
    dest.writeLong(this.ringingTime);
  }

  /**
   * Reads in exactly the write order; any nonzero byte means true. Days go into a fresh ArrayList,
   * and days is restored as written rather than rebuilt.
   */
  protected Alarm(Parcel in) {
    this.slNo = in.readInt();
    this.hour = in.readInt();
    this.minute = in.readInt();
    this.isAlarmOn = in.readByte() != 0;
    this.isRepeatOn = in.readByte() != 0;
    this.station = in.readParcelable(Station.class.getClassLoader());
    this.selectedDays = new ArrayList<Integer>();
    in.readList(this.selectedDays, Integer.class.getClassLoader());
    this.days = in.readString();
    this.createdTime = in.readLong();
    this.ringingTime = in.readLong();
  }

  public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
    @Override
    public Alarm createFromParcel(Parcel source) {
      return new Alarm(source);
    }

    @Override
    public Alarm[] newArray(int size) {
      return new Alarm[size];
    }
  };
}
