/*
 * Gson model for an API error reply, holding the caller, return code, request name and contact and
 * child identifiers, all as strings.
 */
package com.melmetor.cbnradio.models;

import com.google.gson.annotations.SerializedName;

public class ApiError {
  @SerializedName("caller")
  private String caller;
  /**
   * Return code text as sent by the server; no parsing happens here.
   */
  @SerializedName("returnCode")
  private String returnCode;
  @SerializedName("requestName")
  private String requestName;
  @SerializedName("contactId")
  private String contactId;
  @SerializedName("childId")
  private String childId;
  /**
   * Kept as a string, not a boolean, exactly as received in the JSON.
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

  public String getIsChild() {
    return isChild;
  }

  public void setIsChild(String isChild) {
    this.isChild = isChild;
  }
}
