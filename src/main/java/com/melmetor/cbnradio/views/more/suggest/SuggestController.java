/*
 * Sends a song suggestion to the server and turns the reply into what the user sees. suggest
 * URL-encodes the typed song, artist and email, formats them with the station id and subscription
 * flag into the request URL, shows the loader and posts with this controller as the callback.
 * onSuccess hides the loader, tells the fragment and logs an analytics event. onError logs the
 * same kind of event, then shows one message chosen from the reply's return code or, without one,
 * from the network state.
 */
package com.melmetor.cbnradio.views.more.suggest;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.analytics.CBNFireBaseAnalytics;
import com.melmetor.cbnradio.analytics.EventNames;
import com.melmetor.cbnradio.analytics.EventValues;
import com.melmetor.cbnradio.helpers.ConnectionDetector;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.ApiError;
import com.melmetor.cbnradio.services.Service;
import com.melmetor.cbnradio.views.BaseController;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;

public class SuggestController extends BaseController implements ISuggestController {

    private final IBaseView view;
    private final Context context;

    /**
     * Keeps its own copies of the view and context: onSuccess uses the view field, while onError
     * goes through the base class getView().
     */
    SuggestController(IBaseView view, Context context) {
        super(view, context);
        this.context = context;
        this.view = view;
    }


    /**
     * Analytics is logged before the error body is parsed.
     */
    @Override
    public void onError(com.melmetor.cbnradio.models.Error result) {

        ArrayList<String> logs = new ArrayList<>();
        logs.add("SuggestSong error");

        String screen = context.getString(R.string.screen_Player);
        // Builds the sub-section label by formatting screen_sub_sec with the Player and
        // SuggestSong screen names; onSuccess builds the same label.
        String screenLabel = context.getString(R.string.screen_sub_sec, context.getString(R.string.screen_Player),
                context.getString(R.string.screen_SuggestSong));

        CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(context,context.getString(R.string.screen_SuggestSong), screen, screenLabel,
                screenLabel, screenLabel,
                EventValues.Title, EventNames.ItemEvent, logs);

        ApiError error;
        try {
            // A null or empty response leaves error null, which falls through to the connectivity
            // check below.
            error = new Gson().fromJson(result.getResponse(), ApiError.class);
        } catch (JsonSyntaxException e) {
            // An HTML or plain-text error page is no ApiError: it counts as no body.
            error = null;
        }
        // Each known return code maps to its own string resource; any other code shows
        // COMMON_ERROR.
        if (error != null && error.getReturnCode() != null) {
            if ("FAILED_REQUIRES_CONFIRMATION".equals(error.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_REQUIRES_CONFIRMATION));
            } else if ("FAILED_INVALID_USERNAME".equals(error.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_USERNAME_INVALID));
            } else if ("FAILED_INVALID_PASSWORD".equals(error.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_INVALID_PASSWORD));
            } else if ("FAILED_PASSWORD_LENGTH".equals(error.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_PASSWORD_LENGTH));
            } else if ("FAILED_DUPLICATE_EMAIL".equals(error.getReturnCode())) {
                getView().onError(context.getString(R.string.FAILED_DUPLICATE_EMAIL));
            } else {
                getView().onError(context.getString(R.string.COMMON_ERROR));
            }
        } else {
            // With no parseable code, connectivity decides the message: CONNECTION_ERROR when
            // offline, COMMON_ERROR otherwise.
            if (!ConnectionDetector.haveNetworkConnectivity(context)) {
                getView().onError(context.getString(R.string.CONNECTION_ERROR));
            } else {
                getView().onError(context.getString(R.string.COMMON_ERROR));
            }
        }
    }

    @Override
    public void onSuccess(String response) {
        Gson gson = new Gson();

        // Hides the loader shown in suggest. The cast below works because the view given to the
        // constructor, SuggestFragment, also implements ISuggestFragment.
        view.hideLoader();
        ((ISuggestFragment)view).onSongSuggested();

        ArrayList<String> logs = new ArrayList<>();
        logs.add("SuggestSong success");

        String screen = context.getString(R.string.screen_Player);
        String screenLabel = context.getString(R.string.screen_sub_sec, context.getString(R.string.screen_Player),
                context.getString(R.string.screen_SuggestSong));

        CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(context,context.getString(R.string.screen_SuggestSong), screen, screenLabel,
                screenLabel, screenLabel,
                EventValues.Title, EventNames.ItemEvent, logs);

    }

    @Override
    public void suggest(String song, String artist, String email, String stationId, String emailSubscription) {
        try {
            // The typed values go into the query string, so they are URL-encoded first.
            song = Uri.encode(song);
            artist = Uri.encode(artist);
            email = Uri.encode(email);
            // The same URL is formatted twice, once for the debug log and once for the request.
            // stationId and emailSubscription go in unencoded; the fragment passes only fixed
            // words or null for them.
            Log.d("suggest",context.getString(R.string.suggest_song, artist, song, stationId, email, emailSubscription));
            HashMap<String, String> map = new HashMap<>();
            view.showLoader();
            // POSTs to the formatted URL with a literal {} body and an empty map, passing this
            // controller as the callback object.
            new Service(this.context).executeUrlEncoded(Request.Method.POST,
                    context.getString(R.string.suggest_song, artist, song, stationId, email, emailSubscription),
                    "{}", map, this);
        } catch (Exception e) {
            // An exception here is only printed; no view callback follows it.
            e.printStackTrace();
        }
    }
}
