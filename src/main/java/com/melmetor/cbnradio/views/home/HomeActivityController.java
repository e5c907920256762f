/*
 * Asks Service to load the station list for the home screen, handing it this controller. onSuccess
 * receives a response string but does nothing with it. Failures are only printed, so callers of
 * fetchStations get no error.
 */
package com.melmetor.cbnradio.views.home;

import android.content.Context;

import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.services.Service;
import com.melmetor.cbnradio.views.BaseController;

import org.json.JSONException;

public class HomeActivityController extends BaseController implements IHomeActivityController {

    private final Context context;

    HomeActivityController(IBaseView view, Context context) {
        super(view, context);
        this.context = context;
    }

    /**
     * Fetch Stations
     */
    @Override
    public void fetchStations() {
        try {
            // The path is relative, and the other arguments are passed as they are.
            new Service(context).execute("feeds/radio/stationlist.aspx?app=cbnradio", 0, "{}", this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String response) throws JSONException {

    }
}
