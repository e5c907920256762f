/*
 * Android view model that supplies station, favorite and info-feed LiveData from a
 * StationRepository and also acts as the service callback for station downloads.
 * retrieveStationsFromFeed passes this object to fetchStations, and the response comes back
 * through onSuccess: it is parsed with Gson, given IDs by Utilities.setStationID, and written to
 * the database. The feed list is taken once in the constructor, while the station and favorite
 * lists are requested from the repository again on every call.
 */
package com.melmetor.cbnradio.view_model;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.models.InfoFeedsResponse;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.models.StationArray;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.melmetor.cbnradio.models.db.FavoriteDbItem;
import com.melmetor.cbnradio.models.db.StationRepository;
import com.melmetor.cbnradio.services.IBaseService;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;

public class StationViewModel extends AndroidViewModel implements IBaseService {

    StationRepository stationRepository;
    LiveData<List<Station>> stationList;
    LiveData<List<FavoriteDbItem>> favoritesList;
    private CBNDatabase cbnDatabase;
    Application application;
    LiveData<List<InfoFeedsResponse.InfoFeed>> feedList;

    public StationViewModel(Application application) {
        super(application);
        this.application = application;
        stationRepository = new StationRepository(this.application);
        // Taken once up front, so getFeedList normally returns this same LiveData without asking
        // the repository again.
        feedList = stationRepository.getFeedList();
    }


    public void retrieveStationsFromFeed(){
        stationRepository.fetchStations(getApplication().getApplicationContext(),this);
    }

    public LiveData<List<InfoFeedsResponse.InfoFeed>> getFeedList() {
        // The repository is asked again only if it returned null at construction time.
        if(feedList == null){
            feedList = stationRepository.getFeedList();
        }
        return feedList;
    }

    public LiveData<List<Station>> getStationList(){
        // Each call replaces the field with whatever the repository returns now; callers observing
        // an earlier instance keep that one.
        stationList = stationRepository.getLiveStationList(getApplication().getApplicationContext());
        return stationList;
    }
    public LiveData<List<FavoriteDbItem>> getFavoritesLiveDataList(String filter){
        // The filter string is passed unchanged to the repository query; what it matches is
        // decided there.
        return stationRepository.fetchFavoitesLiveDataFromDb(getApplication().getApplicationContext(),filter);
    }

    /*
   IBaseservice implementation
    */

    @Override
    public void onError(com.melmetor.cbnradio.models.Error error) {}

    @Override
    public void onSuccess(String data) throws JSONException {
        // The JSON is expected to match the StationArray shape, for example an object holding the
        // stations list that getStations returns.
        StationArray arrStation = new Gson().fromJson(data, StationArray.class);
        // Runs before the save, so whatever setStationID changes on the stations is what gets
        // stored.
        Utilities.setStationID(arrStation);
        stationRepository.saveStationsInDB(arrStation.getStations(),getApplication().getApplicationContext());
    }

}
