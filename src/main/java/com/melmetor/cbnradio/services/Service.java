/*
 * Sends HTTP requests through a shared Volley queue and reports each outcome to an IBaseService
 * listener, as a string on success or as an Error on failure. Every public entry point stores its
 * arguments in instance fields and parses the body text as JSON. It then hands off to one of three
 * private builders, which make a JSON object, form-encoded string or JSON array request. The
 * builders and their callbacks read those fields, so a response is delivered to whatever listener
 * and headers are set when it arrives. Each request is queued under its URL argument as a tag.
 */
package com.melmetor.cbnradio.services;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for making all our network calls
 */

public class Service {

    private static final String REQUEST_BODY_CONTENT_TYPE = "application/json; charset=utf-8";
    private static final String REQUEST_BODY_CONTENT_TYPE_URL_ENCODED = "application/x-www-form-urlencoded; charset=UTF-8";
    private final Context mContext;
    private IBaseService mListener;
    private JSONObject mBodyParams;
    private String url;
    /**
     * Tag used for cancelling and queueing: the URL argument exactly as passed, without the base
     * address that the two url-first overloads prepend.
     */
    private String relativeUrl;
    /**
     * Every entry point overwrites this before building, so the POST default is never what a built
     * request uses.
     */
    private int mRequestMethod = Request.Method.POST;
    /**
     * Stays null until a header-taking entry point sets it and is never cleared, so later calls on
     * the same instance reuse it.
     */
    private HashMap<String, String> mHeaderParams;

    public Service(Context context) {
        mContext = context;
    }

    /**
     * Treats url as a full address. An invalid body throws JSONException from the parse before
     * anything is queued, and the body is logged only after queueing.
     */
    public void execute(int requestMethod,final String url, final String bodyParams, final IBaseService listener) throws JSONException {

        this.url = url;

        mBodyParams = new JSONObject(bodyParams);
        mListener = listener;
        this.relativeUrl = url;
        this.mRequestMethod = requestMethod;
        executeRequest();

        Log.d("Service_Request", bodyParams);

    }

    /**
     * headerParams ends up in the field that the form request's getParams override returns.
     */
    public void executeUrlEncoded(int requestMethod,final String url, final String bodyParams, HashMap<String, String> headerParams, final IBaseService listener) throws JSONException {

        this.url = url;

        mBodyParams = new JSONObject(bodyParams);
        mListener = listener;
        this.relativeUrl = url;
        this.mRequestMethod = requestMethod;
        this.mHeaderParams = headerParams;
        executeUrlEncodedRequest();

        Log.d("Service_Request", bodyParams);

    }

    /**
     * bodyParams must still parse as JSON here, even though the array builder sends a null body.
     */
    public void executeArrayReq(int requestMethod,final String url, final String bodyParams, final IBaseService listener) throws JSONException {

        this.url = url;

        mBodyParams = new JSONObject(bodyParams);
        mListener = listener;
        this.relativeUrl = url;
        this.mRequestMethod = requestMethod;
        executeJsonArrayRequest();

        Log.d("Service_Request", bodyParams);

    }

    public void execute(String url, int requestMethod, final String bodyParams, final IBaseService listener) throws JSONException {

        // Url-first overloads take a path relative to a fixed base; url "stations" is requested at
        // the base plus "stations", while the tag stays "stations".
        this.url = "https://services.broadcaster.example/"+url;

        mBodyParams = new JSONObject(bodyParams);
        mListener = listener;
        this.relativeUrl = url;
        this.mRequestMethod = requestMethod;
        executeRequest();

        Log.d("Service_Request", bodyParams);

    }

    /**
     * Like the overload above, but it also stores headers and does not log the body.
     */
    public void execute(String url, int requestMethod, final String bodyParams, HashMap<String, String> headerParams, final IBaseService listener) throws JSONException {

        this.url = "https://services.broadcaster.example/"+url;

        mBodyParams = new JSONObject(bodyParams);
        mListener = listener;
        this.relativeUrl = url;
        this.mHeaderParams = headerParams;
        this.mRequestMethod = requestMethod;
        executeRequest();
    }

    private void executeRequest() {


        // Uses the same tag that the new request is queued under at the end of this method.
        AppController.getInstance().cancelPendingRequests(relativeUrl);


        JsonObjectRequest mJsonReq = new JsonObjectRequest(mRequestMethod, url, mBodyParams, response -> {

            // The catch also covers exceptions thrown inside the listener's onSuccess; they become
            // an onError with a fixed message.
            try {
                // Parse the response
                mListener.onSuccess(response.toString());


            } catch (Exception e) {

                Log.d("Service_Exception", response.toString());
                // An unknown exception occurred during the request
                com.melmetor.cbnradio.models.Error error = new com.melmetor.cbnradio.models.Error();
                error.setMessage("Response was invalid");
                mListener.onError(error);
                e.printStackTrace();
            }
        }, error -> {
            com.melmetor.cbnradio.models.Error e = new com.melmetor.cbnradio.models.Error();
            NetworkResponse networkResponse = error.networkResponse;
            // Tested before the response check, so a lost connection always gets the localized
            // network message.
            if (error instanceof NoConnectionError) {
                e.setMessage(mContext.getResources().getString(R.string.service_error_network_error));
                mListener.onError(e);
            } else if (error.networkResponse != null) {

                int code = error.networkResponse.statusCode;

                // Decoded with the platform default charset; a 404, for example, yields code 404
                // together with the server's error body text.
                String resp = new String(networkResponse.data);

                Log.d("Service_networkResponse", resp);


                // Replaces the Error created above with one built from the raw body.
                e = new com.melmetor.cbnradio.models.Error(resp);
                e.setCode(code);
                mListener.onError(e);

            } else {
                // An unknown error occurred during the request
                e.setMessage(mContext.getResources().getString(R.string.service_error_unknown_error));
                mListener.onError(e);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return REQUEST_BODY_CONTENT_TYPE;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Custom headers replace Volley's defaults outright rather than being merged with
                // them.
                if (mHeaderParams != null) {
                    return mHeaderParams;
                }
                return super.getHeaders();

            }
        };


        // Volley policy of a 4000 ms first timeout, one retry and a multiplier of 1.0, so the
        // retry waits 4000 + 4000 × 1.0 = 8000 ms before the error callback runs.
        mJsonReq.setRetryPolicy(new DefaultRetryPolicy(4000, 1, 1.0f));

        // Add the request to the queue
        AppController.getInstance().addToRequestQueue(mJsonReq, this.relativeUrl);
    }

    private void executeUrlEncodedRequest() {

        AppController.getInstance().cancelPendingRequests(relativeUrl);

        // The raw response text is passed to onSuccess unchanged.
        StringRequest mStringRequest = new StringRequest(mRequestMethod, url, response -> { try {
            // Parse the response
            Log.d("Response", response);

            mListener.onSuccess(response);

        } catch (Exception e) {
            // An unknown exception occurred during the request
            com.melmetor.cbnradio.models.Error error = new com.melmetor.cbnradio.models.Error();
            error.setMessage("Response was invalid");
            mListener.onError(error);
            e.printStackTrace();
        }
    }, error -> {
            com.melmetor.cbnradio.models.Error e = new com.melmetor.cbnradio.models.Error();
            NetworkResponse networkResponse = error.networkResponse;
            if (error instanceof NoConnectionError) {
                e.setMessage(mContext.getResources().getString(R.string.service_error_network_error));
                mListener.onError(e);
            } else if (error.networkResponse != null) {

                int code = error.networkResponse.statusCode;

                String resp = new String(networkResponse.data);

                Log.d("Response", resp);


                // Unlike the JSON builders, the body is stored through setResponse along with the
                // code, and no message is set.
                e = new com.melmetor.cbnradio.models.Error();
                e.setResponse(resp);
                e.setCode(code);
                mListener.onError(e);


            } else {
                // An unknown error occurred during the request
                e.setMessage(mContext.getResources().getString(R.string.service_error_unknown_error));
                mListener.onError(e);
            }
        }) {

            @Override
            public String getBodyContentType() {
                return REQUEST_BODY_CONTENT_TYPE_URL_ENCODED;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes the map returned here as the request body, so the stored map
                // supplies form fields; mBodyParams is not sent.
                if (mHeaderParams != null) {
                    return mHeaderParams;
                }
                return super.getHeaders();

            }
        };



        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 1, 1.0f));

        // Add the request to the queue
        AppController.getInstance().addToRequestQueue(mStringRequest, this.relativeUrl);
    }

    private void executeJsonArrayRequest() {
        AppController.getInstance().cancelPendingRequests(relativeUrl);


        // A null body means only the URL and headers go out; the returned array is turned back
        // into text for onSuccess.
        JsonArrayRequest mArrayRequest = new JsonArrayRequest(mRequestMethod, url, null, response ->  {
            try {
                // Parse the response
                Log.d("Response", response.toString());

                mListener.onSuccess(response.toString());

            } catch (Exception e) {
                // An unknown exception occurred during the request
                com.melmetor.cbnradio.models.Error error = new com.melmetor.cbnradio.models.Error();
                error.setMessage("Response was invalid");
                mListener.onError(error);
                e.printStackTrace();
            }
        }, error -> {
            com.melmetor.cbnradio.models.Error e = new com.melmetor.cbnradio.models.Error();
            NetworkResponse networkResponse = error.networkResponse;
            if (error instanceof NoConnectionError) {
                e.setMessage(mContext.getResources().getString(R.string.service_error_network_error));
                mListener.onError(e);
            } else if (error.networkResponse != null) {

                int code = error.networkResponse.statusCode;

                String resp = new String(networkResponse.data);


                e = new com.melmetor.cbnradio.models.Error(resp);
                e.setCode(code);
                mListener.onError(e);


            } else {
                // An unknown error occurred during the request
                e.setMessage(mContext.getResources().getString(R.string.service_error_unknown_error));
                mListener.onError(e);
            }
        }) {

            @Override
            public String getBodyContentType() {
                return REQUEST_BODY_CONTENT_TYPE;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (mHeaderParams != null) {
                    return mHeaderParams;
                }
                return super.getHeaders();

            }
        };


        // Same timeout and retry settings as the other two builders.
        mArrayRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 1, 1.0f));

        // Add the request to the queue
        AppController.getInstance().addToRequestQueue(mArrayRequest, this.relativeUrl);
    }
}
