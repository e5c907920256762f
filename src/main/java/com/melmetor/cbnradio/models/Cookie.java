/*
 * Wraps a list of cookie entries, each with a name, value and domain, mapped from JSON by Gson and
 * passed between Android components as a Parcel. The outer class parcels its list with
 * writeTypedList and rebuilds it with createTypedArrayList using CookieEntity.CREATOR, so each
 * entry writes and reads its own three strings.
 */
package com.melmetor.cbnradio.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Cookie implements Parcelable {

  @Expose
  @SerializedName("cookie")
  private List<CookieEntity> cookie;

  public List<CookieEntity> getCookie() {
    return cookie;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeTypedList(this.cookie);
  }

  /**
   * Private, so instances come from Gson or from CREATOR, not from outside code.
   */
  private Cookie(Parcel in) {
    this.cookie = in.createTypedArrayList(CookieEntity.CREATOR);
  }

  public static final Parcelable.Creator<Cookie> CREATOR = new Parcelable.Creator<Cookie>() {
    @Override
    public Cookie createFromParcel(Parcel source) {return new Cookie(source);}

    @Override
    public Cookie[] newArray(int size) {return new Cookie[size];}
  };

  @Override
  public int describeContents() {
    return 0;
  }

  public static class CookieEntity implements Parcelable {
    @Expose
    @SerializedName("value")
    private String value;
    /**
     * Domain has no getter or setter; it is filled only from JSON or a Parcel.
     */
    @Expose
    @SerializedName("domain")
    private String domain;

    public void setValue(String value) {
      this.value = value;
    }

    public void setName(String name) {
      this.name = name;
    }

    @Expose
    @SerializedName("name")
    private String name;

    public String getValue() {
      return value;
    }

    public String getName() {
      return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.value);
      dest.writeString(this.domain);
      dest.writeString(this.name);
    }

    CookieEntity(Parcel in) {
      this.value = in.readString();
      this.domain = in.readString();
      this.name = in.readString();
    }

    public static final Parcelable.Creator<CookieEntity> CREATOR = new Parcelable.Creator<CookieEntity>() {
      @Override
      public CookieEntity createFromParcel(Parcel source) {return new CookieEntity(source);}

      @Override
      public CookieEntity[] newArray(int size) {return new CookieEntity[size];}
    };

    @Override
    public int describeContents() {
      return 0;
    }
  }
}
