/*
 * Gson fills stations from the feed's "stations" array. A response without that key leaves the
 * field null, not an empty list.
 */
package com.melmetor.cbnradio.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson target for the station list feed.
 */
public class StationArray {

    @SerializedName("stations")
    private ArrayList<Station> stations;

    public ArrayList<Station> getStations() {
        return stations;
    }

    public void setStations(ArrayList<Station> stations) {
        this.stations = stations;
    }
}
