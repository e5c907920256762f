/*
 * Holds one radio station for three uses: Gson fills it from JSON through the SerializedName keys,
 * Room stores it as a table row, and Android passes it between components as a Parcelable. Fields
 * marked @Ignore are live now-playing and playback state that Room never stores, but they still
 * travel through the Parcel. writeToParcel and the Parcel constructor must keep the same field
 * order. Equality and hashing depend only on stationId, so two instances with the same id match in
 * collections even when their now-playing data differs.
 */
package com.melmetor.cbnradio.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

@Entity
public class Station implements Parcelable {

    /**
     * Room requires the primary key to be non-null. It is also the only field that equals and
     * hashCode read.
     */
    @PrimaryKey
    @NonNull
    @SerializedName("station_id")
    private String stationId;

    @SerializedName("station_name")
    private String stationName;

    @SerializedName("station_description")
    private String stationDescription;

    @SerializedName("station_logo")
    private String stationLogo;

    @SerializedName("station_16x9_image")
    private String station16x9Image;

    @SerializedName("station_4x3_image")
    private String station4x3Image;

    @SerializedName("station_album_art")
    private String stationAlbumArt;

    @SerializedName("station_primary_stream")
    private String stationPrimaryStream;

    @SerializedName("station_backup_stream")
    private String stationBackupStream;

    @SerializedName("station_metadata_url")
    private String stationMetadataUrl;

    @Ignore
    private String sCurrentArtist;
    @Ignore
    private String sCurrentSong;
    @Ignore
    private String sCurrentAlbum;
    @Ignore
    private String sNextSong;
    @Ignore
    private String sMetadata;
    @Ignore
    private String sCurrentPlayingImage;
    @Ignore
    private String sSongPurchaseLink;
    @Ignore
    private boolean isPlayingAd;
    @Ignore
    private boolean isPlayingNews;
    /**
     * A stored column, unlike the ignored fields around it. Two accessor pairs below read and
     * write it.
     */
    private String sOnDemandStationID;

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    /**
     * Declared after its accessors, but Room still stores it as a column.
     */
    private boolean isFavorite;
    /**
     * Starts at 3 from the no-arg constructor. Only the Parcel constructor and the setter change
     * it.
     */
    @Ignore
    private int playbackState;

    @Ignore
    private String sTargeting;
    @Ignore
    private boolean isPlayingVideoAd;

    @Ignore
    private String sCurrentBcId;
    @Ignore
    private String sCurrentComposer;
    @Ignore
    private String sCurrentLabel;

    /**
     * Stored by Room and written last to the Parcel.
     */
    private int stationFeedPosition;

    public Station() {
        this.playbackState = 3;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getStationDescription() {
        return stationDescription;
    }

    public void setStationDescription(String stationDescription) {
        this.stationDescription = stationDescription;
    }

    public String getStationLogo() {
        return stationLogo;
    }

    public void setStationLogo(String stationLogo) {
        this.stationLogo = stationLogo;
    }

    public String getStation16x9Image() {
        return station16x9Image;
    }

    public void setStation16x9Image(String station16x9Image) {
        this.station16x9Image = station16x9Image;
    }

    public String getStation4x3Image() {
        return station4x3Image;
    }

    public void setStation4x3Image(String station4x3Image) {
        this.station4x3Image = station4x3Image;
    }

    public String getStationAlbumArt() {
        return stationAlbumArt;
    }

    public void setStationAlbumArt(String stationAlbumArt) {
        this.stationAlbumArt = stationAlbumArt;
    }

    public String getStationPrimaryStream() {
        return stationPrimaryStream;
    }

    public void setStationPrimaryStream(String stationPrimaryStream) {
        this.stationPrimaryStream = stationPrimaryStream;
    }

    public String getStationBackupStream() {
        return stationBackupStream;
    }

    public void setStationBackupStream(String stationBackupStream) {
        this.stationBackupStream = stationBackupStream;
    }

    public String getStationMetadataUrl() {
        return stationMetadataUrl;
    }

    public void setStationMetadataUrl(String stationMetadataUrl) {
        this.stationMetadataUrl = stationMetadataUrl;
    }

    public String getsCurrentBcId() {
        return sCurrentBcId;
    }

    public void setsCurrentBcId(String sCurrentBcId) {
        this.sCurrentBcId = sCurrentBcId;
    }

    public String getsCurrentComposer() {
        return sCurrentComposer;
    }

    public void setsCurrentComposer(String sCurrentComposer) {
        this.sCurrentComposer = sCurrentComposer;
    }

    public String getsCurrentLabel() {
        return sCurrentLabel;
    }

    public void setsCurrentLabel(String sCurrentLabel) {
        this.sCurrentLabel = sCurrentLabel;
    }

    public boolean isPlayingVideoAd() {
        return isPlayingVideoAd;
    }

    public void setPlayingVideoAd(boolean playingVideoAd) {
        isPlayingVideoAd = playingVideoAd;
    }

    public String getsTargeting() {
        return sTargeting;
    }

    public void setsTargeting(String sTargeting) {
        this.sTargeting = sTargeting;
    }

    /**
     * This pair and the getsOnDemandStationID/setsOnDemandStationID pair share the same field. A
     * value set through one is read back through the other.
     */
    public String getSOnDemandStationID() {
        return sOnDemandStationID;
    }

    public void setSOnDemandStationID(String SOnDemandStationID) {
        this.sOnDemandStationID = SOnDemandStationID;
    }

    public String getsOnDemandStationID() {
        return sOnDemandStationID;
    }

    public void setsOnDemandStationID(String sOnDemandStationID) {
        this.sOnDemandStationID = sOnDemandStationID;
    }

    public boolean isPlayingAd() {
        return isPlayingAd;
    }

    public void setPlayingAd(boolean playingAd) {
        isPlayingAd = playingAd;
    }

    public boolean isPlayingNews() {
        return isPlayingNews;
    }

    public void setPlayingNews(boolean playingNews) {
        isPlayingNews = playingNews;
    }

    public String getsNextSong() {
        return sNextSong;
    }

    public void setsNextSong(String sNextSong) {
        this.sNextSong = sNextSong;
    }

    public String getsSongPurchaseLink() {
        return sSongPurchaseLink;
    }

    public void setsSongPurchaseLink(String sSongPurchaseLink) {
        this.sSongPurchaseLink = sSongPurchaseLink;
    }

    public int getStationFeedPosition() {
        return stationFeedPosition;
    }

    public void setStationFeedPosition(int stationFeedPosition) {
        this.stationFeedPosition = stationFeedPosition;
    }

    public String getsCurrentArtist() {
        return sCurrentArtist;
    }

    public void setsCurrentArtist(String sCurrentArtist) {
        this.sCurrentArtist = sCurrentArtist;
    }

    public String getsCurrentSong() {
        return sCurrentSong;
    }

    public void setsCurrentSong(String sCurrentSong) {
        this.sCurrentSong = sCurrentSong;
    }

    public String getsCurrentAlbum() {
        return sCurrentAlbum;
    }

    public void setsCurrentAlbum(String sCurrentAlbum) {
        this.sCurrentAlbum = sCurrentAlbum;
    }

    public String getsMetadata() {
        return sMetadata;
    }

    public void setsMetadata(String sMetadata) {
        this.sMetadata = sMetadata;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(int playbackState) {
        this.playbackState = playbackState;
    }

    public String getsCurrentPlayingImage() {
        return sCurrentPlayingImage;
    }

    public void setsCurrentPlayingImage(String sCurrentPlayingImage) {
        this.sCurrentPlayingImage = sCurrentPlayingImage;
    }

    /**
     * The write order is a contract with Station(Parcel), which reads values back by position. If
     * a new field goes between stationName and stationDescription here, it must go in the same
     * place there too; otherwise each later read picks up its neighbour's value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.stationId);
        dest.writeString(this.stationName);
        dest.writeString(this.stationDescription);
        dest.writeString(this.stationLogo);
        dest.writeString(this.station16x9Image);
        dest.writeString(this.station4x3Image);
        dest.writeString(this.stationAlbumArt);
        dest.writeString(this.stationPrimaryStream);
        dest.writeString(this.stationBackupStream);
        dest.writeString(this.stationMetadataUrl);
        dest.writeString(this.sMetadata);
        dest.writeInt(this.playbackState);
        dest.writeString(this.sCurrentPlayingImage);

        dest.writeString(this.sCurrentArtist);
        dest.writeString(this.sCurrentSong);
        dest.writeString(this.sCurrentAlbum);
        dest.writeString(this.sNextSong);
        dest.writeString(this.sSongPurchaseLink);

        // Booleans are written as one byte, 1 or 0. The reader turns any non-zero byte back into
        // true.
        dest.writeByte((byte) (this.isPlayingAd ? 1 : 0));
        dest.writeByte((byte) (this.isPlayingNews ? 1 : 0));

        dest.writeString(this.sOnDemandStationID);

        dest.writeString(this.sTargeting);
        dest.writeByte((byte) (this.isPlayingVideoAd ? 1 : 0));

        dest.writeString(this.sCurrentBcId);
        dest.writeString(this.sCurrentComposer);
        dest.writeString(this.sCurrentLabel);
        dest.writeInt(this.stationFeedPosition);
    }

    @Ignore
    protected Station(Parcel in) {
        this.stationId = in.readString();
        this.stationName = in.readString();
        this.stationDescription = in.readString();
        this.stationLogo = in.readString();
        this.station16x9Image = in.readString();
        this.station4x3Image = in.readString();
        this.stationAlbumArt = in.readString();
        this.stationPrimaryStream = in.readString();
        this.stationBackupStream = in.readString();
        this.stationMetadataUrl = in.readString();
        this.sMetadata = in.readString();
        // Replaces the default of 3 set by the no-arg constructor with the value that was
        // parceled.
        this.playbackState = in.readInt();
        this.sCurrentPlayingImage = in.readString();
        this.sCurrentArtist = in.readString();
        this.sCurrentSong = in.readString();
        this.sCurrentAlbum = in.readString();
        this.sNextSong = in.readString();
        this.sSongPurchaseLink = in.readString();
        this.isPlayingAd = in.readByte() != 0;
        this.isPlayingNews = in.readByte() != 0;
        this.sOnDemandStationID = in.readString();
        this.sTargeting = in.readString();
        this.isPlayingVideoAd = in.readByte() != 0;
        this.sCurrentBcId = in.readString();
        this.sCurrentComposer = in.readString();
        this.sCurrentLabel = in.readString();
        this.stationFeedPosition = in.readInt();
    }

    /**
     * Android looks up this static CREATOR to rebuild Station objects from a Parcel.
     * createFromParcel hands off to the protected constructor.
     */
    public static final Creator<Station> CREATOR = new Creator<Station>() {
        @Override
        public Station createFromParcel(Parcel source) {
            return new Station(source);
        }

        @Override
        public Station[] newArray(int size) {
            return new Station[size];
        }
    };

    /**
     * Zero means the parceled data carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Stations are equal when their stationId strings are equal; no other field is compared. A
     * fetched Station therefore equals a stored one with the same id.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof Station)) {
            return false;
        }
        Station station = (Station) o;
        return stationId.equals(station.getStationId());
    }

    /**
     * Goes by stationId alone, as equals does.
     */
    @Override
    public int hashCode() {
        return Objects.hash(stationId);
    }
}
