/*
 * Holds one on-demand track as Gson fills it from the playlist JSON, each annotated field taken
 * from the key named in its @SerializedName. Gson creates the object through the empty constructor
 * and then sets the fields directly. A key missing from the JSON leaves its field null. src and
 * dur have no setters, so parsing is the only way they get a value.
 */
package com.melmetor.cbnradio.models;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of an on-demand playlist, parsed by Gson. playBackState and playingAd are not in the
 * feed; the players set them while the song plays.
 */
public class OnDemandSong {

    @SerializedName("title")
    private String title;

    @SerializedName("artist")
    private String artist;

    @SerializedName("album")
    private String album;

    @SerializedName("art")
    private String art;

    /**
     * The HLS stream URL.
     */
    @SerializedName("src")
    private String src;

    @SerializedName("bcid")
    private String bcid;

    /**
     * The duration in seconds, as text.
     */
    @SerializedName("dur")
    private String dur;

    @SerializedName("composer")
    private String composer;

    @SerializedName("label")
    private String label;

    /**
     * Starts at 0 for every parsed song, because no JSON key maps to it.
     */
    private int playBackState;
    /**
     * Starts false for every parsed song, for the same reason as playBackState.
     */
    private boolean playingAd;

    /**
     * Gson calls this no-arg constructor before it fills the fields, so the two player-state
     * fields keep their Java defaults.
     */
    public OnDemandSong() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArt() {
        return art;
    }

    public void setArt(String art) {
        this.art = art;
    }

    public String getSrc() {
        return src;
    }

    public String getBcid() {
        return bcid;
    }

    public void setBcid(String bcid) {
        this.bcid = bcid;
    }

    /**
     * Returned as raw text, so each caller parses the number itself and must handle null when the
     * key is absent.
     */
    public String getDur() {
        return dur;
    }

    public String getComposer() {
        return composer;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getPlayBackState() {
        return playBackState;
    }

    public void setPlayBackState(int playBackState) {
        this.playBackState = playBackState;
    }

    public boolean isPlayingAd() {
        return playingAd;
    }

    public void setPlayingAd(boolean playingAd) {
        this.playingAd = playingAd;
    }
}
