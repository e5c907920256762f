/*
 * Sends playback events to the Brightcove metrics tracker as fire-and-forget Volley requests. A
 * caller builds an instance with an event name and a content id, plus session and timing values
 * for engagement events, then calls CallBrightCovAPIService. That method picks a tracker URL by
 * event name and queues a POST on the app-wide request queue. Both outcomes of the request are
 * only logged.
 */
package com.melmetor.cbnradio.services;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melmetor.cbnradio.helpers.AppController;

public class BrightCovAPIService  {
    Context ctx;
    /**
     * Every event is sent as a POST, even though all of its data travels in the query string.
     */
    private int mRequestMethod = com.android.volley.Request.Method.POST;
    private String mUrl;
    /**
     * Only the engagement URL reads session, range, time, duration and video_seconds_viewed, and
     * only the eight-argument constructor sets them.
     */
    String domain,source,destination,playerStatus,ContentId,Brightcoveid,session,range,time,duration,video_seconds_viewed,catalog_url;
    /**
     * Holds false only when the eight-argument constructor built the instance.
     */
    boolean type=true;

    public BrightCovAPIService(Context ctx, String playerStatus,String ContentId ) {
        this.ctx = ctx;
        this.playerStatus = playerStatus;
        this.ContentId=ContentId;
    }
    public BrightCovAPIService(Context ctx, String playerStatus,String ContentId, String session,String time,String duration,String range,String video_seconds_viewed ) {
        type=false;
        this.ctx = ctx;
        this.playerStatus = playerStatus;
        this.ContentId=ContentId;
        this.session=session;
        this.range=range;
        this.time=time;
        this.duration=duration;
        this.video_seconds_viewed=video_seconds_viewed;
    }

    /**
     * The event names are matched ignoring case. The matching runs outside the try block, so a
     * null playerStatus throws to the caller. Any other event name leaves mUrl unchanged, so the
     * request uses its previous value, or null on the first call.
     */
    public void CallBrightCovAPIService() {

        domain="videocloud";
      if(playerStatus.equalsIgnoreCase("video_view")) {
          mUrl = "https://metrics.brightcove.com/v2/tracker?event=" + playerStatus + "&domain=videocloud&destination=app://cbnradioapp&account=YOUR_BRIGHTCOVE_ACCOUNT_ID&video=" + ContentId + "&device_os=android";
      }
      else if(playerStatus.equalsIgnoreCase("video_engagement")){
          // Adds the playback details from the long constructor. After the three-argument
          // constructor, string concatenation writes these as the text null, for example
          // "&session=null".
          mUrl="https://metrics.brightcove.com/v2/tracker?event="+playerStatus+"&domain=videocloud&destination=app://cbnradioapp&account=YOUR_BRIGHTCOVE_ACCOUNT_ID&video="+ContentId+"&domain="+domain+"&session="+session+"&time="+time+"&range="+range+"&video_duration="+duration+"&device_os=android&video_seconds_viewed="+video_seconds_viewed;
          Log.d("brightcoveApicalling","firing APi----"+mUrl);
      }
      else if(playerStatus.equalsIgnoreCase("error")){
            // Error and ad_mode_complete hits use the tracker path without /v2 and carry no video
            // id. Their session is the current time in milliseconds, so each call sends a fresh
            // session value.
            mUrl="http://metrics.brightcove.com/tracker?event="+playerStatus+"&session="+System.currentTimeMillis()+"&destination=app://cbnradioapp&domain=videocloud&account=YOUR_BRIGHTCOVE_ACCOUNT_ID&device_os=android";
      }
      else if(playerStatus.equalsIgnoreCase("ad_mode_complete")){
            mUrl="http://metrics.brightcove.com/tracker?event="+playerStatus+"&session="+System.currentTimeMillis()+"&destination=app://cbnradioapp&domain=videocloud&account=YOUR_BRIGHTCOVE_ACCOUNT_ID&device_os=android";
      }else if(playerStatus.equalsIgnoreCase("video_impression")){
            // Impression and play_request hits also use a time-based session, and they add the
            // video id.
            mUrl="http://metrics.brightcove.com/tracker?event=video_impression&session="+System.currentTimeMillis()+"&destination=app://cbnradioapp&video="+ContentId+"&domain=videocloud&account=YOUR_BRIGHTCOVE_ACCOUNT_ID&device_os=android";
     }
      else if(playerStatus.equalsIgnoreCase("play_request")){
            mUrl="http://metrics.brightcove.com/tracker?event=play_request&session="+System.currentTimeMillis()+"&destination=app://cbnradioapp&video="+ContentId+"&domain=videocloud&account=YOUR_BRIGHTCOVE_ACCOUNT_ID&device_os=android";
        }

        try {

            //Creating a string request
            StringRequest stringRequest = new StringRequest(mRequestMethod, mUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            // The response body is ignored, and only success is logged.
                            Log.d("brightcoveApicalling", "firing APi----Successs----");
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.d("brightcoveApicalling", "firing APi----failed----");

                        }
                    });

            //adding our stringrequest to queue---------------

            AppController.getInstance().getRequestQueuenew()
                    .add(stringRequest);

        } catch (Exception e) {
            // Only failures while building or queueing the request end up here. Network and HTTP
            // failures reach the error listener instead.
            Log.d("servcie error",e.getMessage());
        }
    }

}
