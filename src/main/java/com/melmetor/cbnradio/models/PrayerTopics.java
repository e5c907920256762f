package com.melmetor.cbnradio.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson target for the topic list shared by the contact and prayer forms; the type tells which form
 * a topic belongs to.
 */
public class PrayerTopics {

    /**
     * Null, not an empty list, when the response has no "data" key.
     */
    @SerializedName("data")
    private List<Topic> data;

    public List<Topic> getData() {
        return data;
    }

    public void setData(List<Topic> data) {
        this.data = data;
    }

    /**
     * Parcelable so a topic list can travel in fragment arguments and a picked topic in a result
     * intent.
     */
    public static class Topic implements Parcelable {

        @SerializedName("type")
        private String type;

        @SerializedName("label")
        private String label;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        /**
         * Gson builds topics through this constructor. The Parcel constructor below is used only
         * by CREATOR.
         */
        public Topic() {
        }

        /**
         * Reads must follow writeToParcel's order, type and then label. Changing the order on only
         * one side swaps the two values.
         */
        protected Topic(Parcel in) {
            this.type = in.readString();
            this.label = in.readString();
        }

        @Override
        public int describeContents() {
            // 0 because the parcel holds only two strings and no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.type);
            dest.writeString(this.label);
        }

        /**
         * Android finds the creator through this exact public static field name.
         */
        public static final Creator<Topic> CREATOR = new Creator<Topic>() {
            @Override
            public Topic createFromParcel(Parcel source) {
                return new Topic(source);
            }

            @Override
            public Topic[] newArray(int size) {
                return new Topic[size];
            }
        };
    }
}
