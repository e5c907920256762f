/*
 * Loads the recently played list for one station from its metadata URL and hands the parsed songs
 * to the fragment. fetchSongs starts the request and passes this controller as the callback, and
 * onSuccess parses the returned string. A missing URL, or an exception while starting the request,
 * goes to onError with one fixed message.
 */
package com.melmetor.cbnradio.views.more.recent;

import android.content.Context;

import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.models.StationMetaData;
import com.melmetor.cbnradio.models.StationMetaDataNew;
import com.melmetor.cbnradio.services.Service;
import com.melmetor.cbnradio.views.BaseController;
import com.google.gson.Gson;

public class RecentlyPlayedController extends BaseController implements IRecentlyPlayedController {

    private final Context context;
    private final IBaseView view;

    /**
     * The view must also implement IRecentlyPlayedFragment, because onSuccess casts it to deliver
     * songs.
     */
    public RecentlyPlayedController(IBaseView view, Context context) {
        super(view, context);
        this.context = context;
        this.view = view;
    }

    @Override
    public void onSuccess(String result) {
        // The response format is picked by a plain substring test. Text containing
        // "#cdata-section" is parsed as StationMetaDataNew; anything else is parsed as
        // StationMetaData and converted to songs.
        if(result.contains("#cdata-section")){
            StationMetaDataNew smdn = new Gson().fromJson(result, StationMetaDataNew.class);
            view.hideLoader();
        } else {
            StationMetaData smd = new Gson().fromJson(result, StationMetaData.class);
            ((IRecentlyPlayedFragment) getView()).songsFetched(Utilities.getRecentlyPlayed(smd));
            view.hideLoader();
        }

    }

    @Override
    public void fetchSongs(final Station station, boolean loader) {
        final String servicePath = station.getStationMetadataUrl();
        try {
            Service service = new Service(context);
            // A null or empty metadata URL means no request is made and the error path runs
            // instead.
            if(station.getStationMetadataUrl() != null && station.getStationMetadataUrl().length() > 0) {
                service.execute(0, servicePath, "{}", this);
            } else {
                com.melmetor.cbnradio.models.Error error = new com.melmetor.cbnradio.models.Error();
                error.setMessage("Recent playlist is not available for the selected station");
                onError(error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.melmetor.cbnradio.models.Error error = new com.melmetor.cbnradio.models.Error();
            error.setMessage("Recent playlist is not available for the selected station");
            onError(error);
        }
    }

    @Override
    public void fetchSongsJetAPI(Station station, boolean loader) {

    }
}
