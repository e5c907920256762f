/*
 * Holds a registration reply: caller, return code, request name, contact and child identifiers,
 * display and user names and a child flag, all as strings. Gson maps it from JSON through the
 * @SerializedName keys, and as a Parcelable it writes the eight strings in declaration order and
 * reads them back in that same order.
 */
package com.melmetor.cbnradio.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RegisteredUser implements Parcelable {
  @SerializedName("caller")
  private String caller;
  @SerializedName("returnCode")
  private String returnCode;
  @SerializedName("requestName")
  private String requestName;
  @SerializedName("contactId")
  private String contactId;
  @SerializedName("childId")
  private String childId;
  @SerializedName("contactDisplayName")
  private String contactDisplayName;
  @SerializedName("contactUserName")
  private String contactUserName;
  /**
   * Kept as received; no conversion to boolean happens here.
   */
  @SerializedName("isChild")
  private String isChild;

  public String getCaller() {
    return caller;
  }

  public void setCaller(String caller) {
    this.caller = caller;
  }

  public String getReturnCode() {
    return returnCode;
  }

  public void setReturnCode(String returnCode) {
    this.returnCode = returnCode;
  }

  public String getRequestName() {
    return requestName;
  }

  public void setRequestName(String requestName) {
    this.requestName = requestName;
  }

  public String getContactId() {
    return contactId;
  }

  public void setContactId(String contactId) {
    this.contactId = contactId;
  }

  public String getChildId() {
    return childId;
  }

  public void setChildId(String childId) {
    this.childId = childId;
  }

  public String getContactDisplayName() {
    return contactDisplayName;
  }

  public void setContactDisplayName(String contactDisplayName) {
    this.contactDisplayName = contactDisplayName;
  }

  public String getContactUserName() {
    return contactUserName;
  }

  public void setContactUserName(String contactUserName) {
    this.contactUserName = contactUserName;
  }

  public String getIsChild() {
    return isChild;
  }

  public void setIsChild(String isChild) {
    this.isChild = isChild;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.caller);
    dest.writeString(this.returnCode);
    dest.writeString(this.requestName);
    dest.writeString(this.contactId);
    dest.writeString(this.childId);
    dest.writeString(this.contactDisplayName);
    dest.writeString(this.contactUserName);
    dest.writeString(this.isChild);
  }

  /**
   * Public no-argument constructor for building instances in code and filling them with the
   * setters.
   */
  public RegisteredUser() {
  }

  /**
   * Reads in write order; null strings written by writeString come back as null.
   */
  protected RegisteredUser(Parcel in) {
    this.caller = in.readString();
    this.returnCode = in.readString();
    this.requestName = in.readString();
    this.contactId = in.readString();
    this.childId = in.readString();
    this.contactDisplayName = in.readString();
    this.contactUserName = in.readString();
    this.isChild = in.readString();
  }

  public static final Parcelable.Creator<RegisteredUser> CREATOR = new Parcelable.Creator<RegisteredUser>() {
    @Override
    public RegisteredUser createFromParcel(Parcel source) {
      return new RegisteredUser(source);
    }

    @Override
    public RegisteredUser[] newArray(int size) {
      return new RegisteredUser[size];
    }
  };
}
