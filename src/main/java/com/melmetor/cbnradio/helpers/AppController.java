package com.melmetor.cbnradio.helpers;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.iterable.iterableapi.IterableApi;
import com.melmetor.cbnradio.analytics.MyInAppHandler;

/**
 * The Application class: holds the app-wide Volley request queue and the flags the player
 * screens share, and registers the in-app message handler with Iterable, and a URL handler that
 * hands a message's link to the open home screen through the "push_handling" broadcast.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    /**
     * This is set in onCreate, so getInstance returns null before Application.onCreate has run.
     */
    private static AppController mInstance;

    private RequestQueue mRequestQueue;

    // Set by AudioPlayerService while it runs; HomeActivity reads it to decide whether to bind.
    public boolean audioServiceRunning;

    private int mBottumsheetState;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Initializing here means in-app messages and message links are handled from the moment
        // the process starts.
        IterableApi.initialize(this, new MyInAppHandler(), (uri, actionContext) -> {
            // This is a local broadcast, so only receivers registered in this process get the
            // link. If none is registered, the link is dropped.
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    new Intent("push_handling").putExtra("uri", uri.toString()));
            // Returning true tells Iterable that the link was handled, so it does not open the
            // link itself.
            return true;
        });
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * The queue is created on first use with the application context, so it never holds on to an
     * activity.
     */
    public RequestQueue getRequestQueuenew() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // An empty tag falls back to the class tag, so cancelPendingRequests can still find it.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueuenew().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // If nothing has been queued yet, there is nothing to cancel and no queue is created.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public void setMbottumsheetState(int mBottumsheetState) {
        this.mBottumsheetState = mBottumsheetState;
    }
}
