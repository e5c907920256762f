/*
 * Stand-in for the Iterable SDK (com.iterable:iterableapi), which no registry here serves. It
 * talks to no server: it keeps what the app gives it (the user's data fields, the push token and
 * the in-app messages that the registered handler chose to show) so that tests can see them.
 * openMessageLink stands for the listener tapping a link in a message: it hands the link to the
 * registered URL handler.
 */
package com.iterable.iterableapi;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class IterableApi {

    private static final IterableApi sharedInstance = new IterableApi();

    private Context context;
    private IterableInAppHandler inAppHandler;
    private IterableUrlHandler urlHandler;
    private JSONObject userDataFields;
    private String deviceToken;
    private final List<IterableInAppMessage> inAppMessages = new ArrayList<>();

    public static IterableApi getInstance() {
        return sharedInstance;
    }

    public static void initialize(Context context, IterableInAppHandler inAppHandler,
                                  IterableUrlHandler urlHandler) {
        sharedInstance.context = context.getApplicationContext();
        sharedInstance.inAppHandler = inAppHandler;
        sharedInstance.urlHandler = urlHandler;
    }

    /** The listener opens a link in a message; true when the app's URL handler took it. */
    public boolean openMessageLink(Uri link) {
        return urlHandler != null && urlHandler.handleIterableURL(link, new IterableActionContext());
    }

    public void updateUser(JSONObject dataFields) {
        userDataFields = dataFields;
    }

    public JSONObject getUserDataFields() {
        return userDataFields;
    }

    public IterableInAppHandler getInAppHandler() {
        return inAppHandler;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    /** The messages the in-app handler answered with SHOW. */
    public List<IterableInAppMessage> getInAppMessages() {
        return inAppMessages;
    }

    void onNewInApp(IterableInAppMessage message) {
        // With no handler set, the message is dropped here; the SDK instead falls back to a
        // default handler that shows it.
        if (inAppHandler != null
                && inAppHandler.onNewInApp(message) == IterableInAppHandler.InAppResponse.SHOW) {
            inAppMessages.add(message);
        }
    }
}
