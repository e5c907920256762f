/*
 * Stand-in for the Iterable SDK (com.iterable:iterableapi), which no registry here serves. It
 * talks to no server: it keeps what the app gives it (the user's data fields, the push token and
 * the in-app messages that the registered handler chose to show) so that tests can see them.
 */
package com.iterable.iterableapi;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class IterableApi {

    private static final IterableApi sharedInstance = new IterableApi();

    private Context context;
    private IterableInAppHandler inAppHandler;
    private JSONObject userDataFields;
    private String deviceToken;
    private final List<IterableInAppMessage> inAppMessages = new ArrayList<>();

    public static IterableApi getInstance() {
        return sharedInstance;
    }

    public static void initialize(Context context, IterableInAppHandler inAppHandler) {
        sharedInstance.context = context.getApplicationContext();
        sharedInstance.inAppHandler = inAppHandler;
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
        if (inAppHandler != null
                && inAppHandler.onNewInApp(message) == IterableInAppHandler.InAppResponse.SHOW) {
            inAppMessages.add(message);
        }
    }
}
