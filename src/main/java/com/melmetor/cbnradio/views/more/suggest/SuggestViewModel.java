/*
 * Holds the suggestion form's last saved values across the fragment's pause and resume.
 * SaveSuggestViewModel writes all fields at once, and the time stamp lets the fragment ignore
 * values that are too old.
 */
package com.melmetor.cbnradio.views.more.suggest;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

public class SuggestViewModel extends AndroidViewModel{
    /**
     * Static, so it is one flag shared by every instance, and it stays true once any save has
     * passed true.
     */
    public static Boolean state = false;
    private String songName;
    private String artistName;
    private String email;
    private boolean subscribe;

    public long time;
    public SuggestViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Overwrites every stored value in one call; the caller supplies the time in milliseconds.
     */
    public void SaveSuggestViewModel(Boolean state, String song, String artist, String email,long time,
                                     boolean subscribe){

        SuggestViewModel.state = state;
        this.email = email;
        this.songName = song;
        this.artistName = artist;
        this.time = time;
        this.subscribe = subscribe;
    }

    public long getTime(){
        return time;
    }

    public  String getSongName(){
        return songName;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getEmail() {
        return email;
    }

    public boolean isSubscribe() {
        return subscribe;
    }



    public static Boolean getState(){
        return state;
    }
}
