package com.melmetor.cbnradio.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson target for the info feed; each InfoFeed is also cached in the InfoFeed table (DoaFeed) and
 * stored as JSON in FeedsDBItem.feed when a user saves it.
 */
public class InfoFeedsResponse {

    /**
     * Null, not an empty list, when the response has no "data" key, because Gson leaves a field
     * unset when its key is missing.
     */
    @SerializedName("data")
    private List<InfoFeed> data;

    public List<InfoFeed> getData() {
        return data;
    }

    public void setData(List<InfoFeed> data) {
        this.data = data;
    }

    @Entity
    public static class InfoFeed {

        /**
         * Primary key of the cached table, and NOT NULL there. Inserting a feed whose id is
         * already cached replaces the older row.
         */
        @PrimaryKey
        @NonNull
        @SerializedName("id")
        private String id;

        /**
         * This field and the three after it may be null, both in the JSON and in their table
         * columns.
         */
        @SerializedName("title")
        private String title;

        @SerializedName("description")
        private String description;

        @SerializedName("linkUrl")
        private String linkUrl;

        @SerializedName("image")
        private String image;

        /**
         * The id is numeric text; callers parse it with Integer.parseInt.
         */
        @NonNull
        public String getId() {
            return id;
        }

        public void setId(@NonNull String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
