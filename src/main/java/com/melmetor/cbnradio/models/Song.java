/*
 * Gson model for one song's details, mapped from capitalised JSON keys such as Artist and Title;
 * unlike the other models it is not Parcelable.
 */
package com.melmetor.cbnradio.models;

import com.google.gson.annotations.SerializedName;

public class Song {
  @SerializedName("Artist")
  private String Artist;
  @SerializedName("Title")
  private String Title;
  @SerializedName("Album")
  private String Album;
  @SerializedName("Image")
  private String Image;
  @SerializedName("Purchase")
  private String Purchase;
  @SerializedName("Other")
  private String Other;
  @SerializedName("Conductor")
  private String Conductor;

  public String getArtist() {
    return Artist;
  }

  public void setArtist(String Artist) {
    this.Artist = Artist;
  }

  public String getTitle() {
    return Title;
  }

  public void setTitle(String Title) {
    this.Title = Title;
  }

  public String getAlbum() {
    return Album;
  }

  public void setAlbum(String Album) {
    this.Album = Album;
  }

  public String getImage() {
    return Image;
  }

  public void setImage(String Image) {
    this.Image = Image;
  }

  public String getPurchase() {
    return Purchase;
  }

  public void setPurchase(String Purchase) {
    this.Purchase = Purchase;
  }

  /**
   * Declared to return Object although the field is a String, so callers must cast or call
   * toString.
   */
  public Object getOther() {
    return Other;
  }

  public void setOther(String Other) {
    this.Other = Other;
  }

  /**
   * Likewise returns Object over a String field.
   */
  public Object getConductor() {
    return Conductor;
  }

  public void setConductor(String Conductor) {
    this.Conductor = Conductor;
  }
}
