/*
 * Fetches an on-demand playlist over the network and hands the parsed songs to an IOnDemandPlayer.
 * fetchPlaylist stores the two flags and posts an empty JSON body to the given URL, with this
 * controller as the callback. onSuccess parses the JSON array with Gson, gives jingles the artwork
 * of the song before them, and returns the array with the stored flags. onError tells the player
 * that the fetch failed.
 */
package com.melmetor.cbnradio.services;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.melmetor.cbnradio.models.OnDemandSong;
import com.melmetor.cbnradio.views.BaseController;
import com.google.gson.Gson;

import org.json.JSONException;

public class OnDemandController extends BaseController implements IOnDemandController {
    private final Context context;
    private IOnDemandPlayer iOnDemandPlayer;

    private boolean shouldLoadAd;

    private boolean shouldResetRecentlyPlayed;

    public OnDemandController(Context context, IOnDemandPlayer iOnDemandPlayer) {
        super(null, context);
        this.context = context;
        this.iOnDemandPlayer = iOnDemandPlayer;
    }

    @Override
    public void fetchPlaylist(String onDemandURL, boolean shouldLoadAd, boolean shouldResetRecentlyPlayed) {
        Log.d("CBN_PLAYER", " play list fecthing begin ");
        try {
            // The flags are kept in fields because onSuccess reads them later. A second fetch
            // before the first one answers overwrites them for both results.
            this.shouldResetRecentlyPlayed = shouldResetRecentlyPlayed;
            this.shouldLoadAd = shouldLoadAd;

            // The request body is the literal "{}". The response reaches onSuccess or onError on
            // this instance.
            new Service(context).executeArrayReq(Request.Method.POST, onDemandURL, "{}", this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {

    }


    @Override
    public void onError(com.melmetor.cbnradio.models.Error error) {
        iOnDemandPlayer.errorFetchingPlaylist();
        // The player is told about the failure before the error is logged.
        Log.d("OnDemandController", error.toString());
    }

    @Override
    public void onSuccess(String result) throws JSONException {
        Log.d("CBN_PLAYER", " play list fecthing sucess");
        Gson gson = new Gson();
        OnDemandSong[] onDemandSongs = gson.fromJson(result, OnDemandSong[].class);
        for (int i = 0; i < onDemandSongs.length; i++) {
            // Jingles copy the art from the entry just before them, and the loop runs forward, so
            // a run of jingles passes art down the run. For example, [A, jingle, jingle] gives
            // both jingles A's art, while a jingle at index 0 keeps its own art.
            if (onDemandSongs[i].getAlbum().equalsIgnoreCase("Jingle")) {
                if (i != 0) {
                    onDemandSongs[i].setArt(onDemandSongs[i - 1].getArt());
                }
            }
        }

        iOnDemandPlayer.playlistFetched(onDemandSongs, shouldLoadAd, shouldResetRecentlyPlayed);
    }
}
