/*
 * Sends the prayer screen's two requests through Service with itself as the callback, and routes
 * each reply back to the view. Whichever of fetchTopics or sendPrayer ran last sets
 * isFetchingTopics, and onSuccess reads that flag to decide between parsing a topic list and
 * reporting a submitted prayer.
 */
package com.melmetor.cbnradio.views.prayer;

import android.content.Context;

import com.android.volley.Request;
import com.melmetor.cbnradio.analytics.CBNFireBaseAnalytics;
import com.melmetor.cbnradio.analytics.EventNames;
import com.melmetor.cbnradio.analytics.EventValues;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.PrayerTopics;
import com.melmetor.cbnradio.services.Service;
import com.melmetor.cbnradio.views.BaseController;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Drives both requests of the prayer screen, topic list and prayer submit, on the same feedback
 * feed as ContactController; the isFetchingTopics flag tells the two replies apart.
 */
public class PrayerController extends BaseController {

    private final Context context;
    private final IBaseView view;

    /**
     * True after fetchTopics and false after sendPrayer; when both requests are in flight, each
     * reply is read as the kind sent last.
     */
    private boolean isFetchingTopics;

    PrayerController(IBaseView view, Context context) {
        super(view, context);
        this.context = context;
        this.view = view;
    }

    @Override
    public void onSuccess(String result) {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("GetPrayer success");

        // The same analytics event is logged for either reply, before any parsing.
        CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(context, "Get Prayer", "Get Prayer",
                "Get Prayer", "Get Prayer", "Get Prayer", EventValues.Title, EventNames.ItemEvent, arrayList);

        Gson gson = new Gson();

        if (isFetchingTopics) {
            // For example, a reply with three topics, one of them typed prayer, hands a one-item
            // list to the view.
            PrayerTopics topics = gson.fromJson(result, PrayerTopics.class);

            final List<PrayerTopics.Topic> list = new ArrayList<>();

            // Only topics whose type is "prayer" reach the picker.
            for (int i = 0; i < topics.getData().size(); i++) {
                if (topics.getData().get(i).getType().equals("prayer")) {
                    list.add(topics.getData().get(i));
                }
            }
            ((IPrayerFragment) getView()).topicsFetched(list);
        } else {
            ((IPrayerFragment) getView()).prayerSubmitted();
        }

        // The loader is hidden only after the view has been given the result, for both kinds of
        // reply.
        view.hideLoader();
    }

    public void sendPrayer(String fName, String lName, String email, String type, String message, String appInfo, String phone) {
        // Set before the request goes out, so the reply is handled as a submit.
        isFetchingTopics = false;
        try {
            JSONObject object = new JSONObject();
            object.put("fname", fName);
            object.put("lname", lName);
            object.put("email", email);
            object.put("type", type);
            object.put("message", message);
            object.put("app_info", appInfo);
            object.put("phone", phone);

            new Service(context).execute("Feeds/radio/feedback.aspx?key=YOUR_API_KEY&app=cbnradio", Request.Method.POST, object.toString(), this);

        } catch (Exception e) {
            // Any exception here is only printed; no request goes out and the view is not told.
            e.printStackTrace();
        }
    }

    public void fetchTopics() {
        isFetchingTopics = true;
        try {
            // The loader is shown only for the topic fetch, and onSuccess hides it.
            view.showLoader();
            new Service(context).execute("Feeds/radio/feedback.aspx?app=cbnradio", Request.Method.GET, "{}", this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
