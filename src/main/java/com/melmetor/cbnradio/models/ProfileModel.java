/*
 * Holds a profile reply: caller, return code and request name, plus a nested contact whose
 * extended part carries a contact id and user name. Gson fills all three levels from JSON, and
 * each level is Parcelable, writing its nested object first through writeParcelable and reading it
 * back with the nested class's loader. Only the contact and its email, first and last name have
 * getters; the other fields pass through JSON and parcels untouched.
 */
package com.melmetor.cbnradio.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProfileModel implements Parcelable {
  @SerializedName("caller")
  private String caller;
  @SerializedName("returnCode")
  private String returnCode;
  @SerializedName("requestName")
  private String requestName;
  /**
   * Left null when the JSON has no contact key, in which case getContact returns null.
   */
  @SerializedName("contact")
  private ContactBean contact;

  public ContactBean getContact() {
    return contact;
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
    dest.writeParcelable(this.contact, flags);
  }

  /**
   * Private constructor used by CREATOR; there is no public way to build an empty profile.
   */
  private ProfileModel(Parcel in) {
    this.caller = in.readString();
    this.returnCode = in.readString();
    this.requestName = in.readString();
    this.contact = in.readParcelable(ContactBean.class.getClassLoader());
  }

  public static final Parcelable.Creator<ProfileModel> CREATOR = new Parcelable.Creator<ProfileModel>() {
    @Override
    public ProfileModel createFromParcel(Parcel source) {
      return new ProfileModel(source);
    }

    @Override
    public ProfileModel[] newArray(int size) {
      return new ProfileModel[size];
    }
  };

  /**
   * Contact details kept as strings; yes/no style values such as isActive stay text as received.
   */
  public static class ContactBean implements Parcelable {
    @SerializedName("extended")
    private ExtendedBean extended;
    @SerializedName("requiresRegistrationEmailConfirmation")
    private String requiresRegistrationEmailConfirmation;
    @SerializedName("contactId")
    private String contactId;
    @SerializedName("bounceStatus")
    private String bounceStatus;
    @SerializedName("email")
    private String email;
    @SerializedName("displayName")
    private String displayName;
    @SerializedName("isEmailVerified")
    private String isEmailVerified;
    @SerializedName("isActive")
    private String isActive;
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("country")
    private String country;

    public String getEmail() {
      return email;
    }

    /**
     * The only setter in this model, so email is the one contact field that can change after
     * deserialization.
     */
    public void setEmail(String email) {
      this.email = email;
    }

    public String getFirstName() {
      return firstName;
    }

    public String getLastName() {
      return lastName;
    }

    public static class ExtendedBean implements Parcelable {
      @SerializedName("contactIdEx")
      private String contactIdEx;
      @SerializedName("userName")
      private String userName;

      @Override
      public int describeContents() {
        return 0;
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.contactIdEx);
        dest.writeString(this.userName);
      }

      /**
       * Reads contactIdEx then userName, matching writeToParcel above.
       */
      ExtendedBean(Parcel in) {
        this.contactIdEx = in.readString();
        this.userName = in.readString();
      }

      public static final Parcelable.Creator<ExtendedBean> CREATOR = new Parcelable.Creator<ExtendedBean>() {
        @Override
        public ExtendedBean createFromParcel(Parcel source) {
          return new ExtendedBean(source);
        }

        @Override
        public ExtendedBean[] newArray(int size) {
          return new ExtendedBean[size];
        }
      };
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeParcelable(this.extended, flags);
      dest.writeString(this.requiresRegistrationEmailConfirmation);
      dest.writeString(this.contactId);
      dest.writeString(this.bounceStatus);
      dest.writeString(this.email);
      dest.writeString(this.displayName);
      dest.writeString(this.isEmailVerified);
      dest.writeString(this.isActive);
      dest.writeString(this.firstName);
      dest.writeString(this.lastName);
      dest.writeString(this.country);
    }

    /**
     * Reads the extended object first, then the ten strings in write order; any shift would put
     * one field's value into the next, such as the email into displayName.
     */
    ContactBean(Parcel in) {
      this.extended = in.readParcelable(ExtendedBean.class.getClassLoader());
      this.requiresRegistrationEmailConfirmation = in.readString();
      this.contactId = in.readString();
      this.bounceStatus = in.readString();
      this.email = in.readString();
      this.displayName = in.readString();
      this.isEmailVerified = in.readString();
      this.isActive = in.readString();
      this.firstName = in.readString();
      this.lastName = in.readString();
      this.country = in.readString();
    }

    /**
     * Found by ProfileModel's Parcel constructor through ContactBean's class loader to rebuild the
     * contact.
     */
    public static final Parcelable.Creator<ContactBean> CREATOR = new Parcelable.Creator<ContactBean>() {
      @Override
      public ContactBean createFromParcel(Parcel source) {
        return new ContactBean(source);
      }

      @Override
      public ContactBean[] newArray(int size) {
        return new ContactBean[size];
      }
    };
  }
}
