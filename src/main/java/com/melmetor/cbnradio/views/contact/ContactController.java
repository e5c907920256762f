/*
 * Sends the contact form to the feedback feed and loads the list of feedback topics, then passes
 * each result back to the contact screen. `fetchTopics` and `sendMessage` both pass this
 * controller to `Service` as the callback, so both responses arrive in `onSuccess`. The
 * `isFetchingTopics` flag is set just before each request and decides how `onSuccess` reads the
 * response: as a topic list to filter, or as confirmation that the message was sent. Only
 * `fetchTopics` shows the loader, but `onSuccess` hides it after either kind of response.
 */
package com.melmetor.cbnradio.views.contact;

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

public class ContactController extends BaseController implements IContactController {

    private final Context context;
    private final IBaseView view;

    /**
     * Tells `onSuccess` which request the response belongs to; the request methods overwrite it
     * right before each call.
     */
    private boolean isFetchingTopics;

    ContactController(IBaseView view, Context context) {
        super(view, context);
        this.context = context;
        this.view = view;
    }

    @Override
    public void onSuccess(String result) {
        // The analytics event is logged on every success, including topic fetches as well as
        // submissions.
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("ContactCBN success");

        CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(context, "Contact CBN", "Contact CBN",
                "Contact CBN", "Contact CBN", "Contact CBN", EventValues.Title, EventNames.ItemEvent, arrayList);

        Gson gson = new Gson();

        if(isFetchingTopics) {
            PrayerTopics topics = gson.fromJson(result, PrayerTopics.class);

            final List<PrayerTopics.Topic> list = new ArrayList<>();

            // Keeps only topics whose type is exactly "feedback"; for example, data typed
            // feedback, prayer, feedback yields a two-topic list for the fragment.
            for(int i = 0; i < topics.getData().size(); i++) {
                if(topics.getData().get(i).getType().equals("feedback")) {
                    list.add(topics.getData().get(i));
                }
            }
            ((IContactFragment) getView()).topicsFetched(list);
        } else {
            ((IContactFragment) getView()).messageSubmitted();
        }

        // Runs after either branch, closing the loader opened in `fetchTopics`.
        view.hideLoader();
    }

    @Override
    public void sendMessage(String fName, String lName, String email, String topic, String message, String appInfo, String phone) {
        // Must be cleared before the request starts so the response is reported as
        // `messageSubmitted` rather than parsed as topics.
        isFetchingTopics = false;
        // A failure while building the JSON or starting the request is only printed; the fragment
        // gets no callback and its send animation keeps running.
        try {
            JSONObject object = new JSONObject();
            object.put("fname", fName);
            object.put("lname", lName);
            object.put("email", email);
            object.put("type", "feedback");
            object.put("message", message);
            object.put("app_info", appInfo);
            object.put("topic", topic);
            object.put("phone", phone);

            // Sent as a POST, unlike the topic fetch; the JSON body carries the form fields.
            new Service(context).execute("Feeds/radio/feedback.aspx?key=YOUR_API_KEY&app=cbnradio", Request.Method.POST, object.toString(), this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fetchTopics() {
        // Set before the request so `onSuccess` parses the reply as `PrayerTopics`.
        isFetchingTopics = true;
        try {
            // The loader is hidden again in `onSuccess`.
            view.showLoader();
            // A GET with an empty JSON object as the body; the `app` query parameter selects the
            // topic set.
            new Service(context).execute("Feeds/radio/feedback.aspx?app=cbnradio", Request.Method.GET, "{}", this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
