/*
 * Holds a snapshot of the prayer form that PrayerFragment writes in onPause and reads back in
 * onResume. SavePrayerViewModel sets every field at once, and the saved time stamp lets the reader
 * judge whether the snapshot is recent.
 */
package com.melmetor.cbnradio.views.prayer;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.melmetor.cbnradio.models.PrayerTopics;

public class PrayerViewModel extends AndroidViewModel {

   /**
    * Milliseconds from System.currentTimeMillis at the moment of the last save.
    */
   public long time;
   private String topicSelected;
   private String firstName;
    private String lastName;
    private String prayerRequest;
    private String email;
    private String phone;
    private PrayerTopics.Topic topicSelectedObject;
    /**
     * Static, so it is shared by every instance of this class in the process instead of belonging
     * to one ViewModel; PrayerFragment reads and clears it through its instance.
     */
    public static Boolean state=false;

    public PrayerViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Overwrites all fields together, storing each value as given, nulls included.
     */
    public void SavePrayerViewModel(Boolean State,String TopicSelected,String FirstName,String LastName,String PrayerRequest,String Email, String Phone,long Time,PrayerTopics.Topic TopicSelectedObject){
        state=State;
        topicSelected=TopicSelected;
        email=Email;
        firstName= FirstName;
        lastName= LastName;
        phone= Phone;
        prayerRequest=PrayerRequest;
        time=Time;
        topicSelectedObject =TopicSelectedObject;
    }

    public long getTime() {
        return time;
    }

    public String getTopicSelected() {
        return topicSelected;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPrayerRequest() {
        return prayerRequest;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public static Boolean getState() {
        return state;
    }

    public PrayerTopics.Topic getTopicSelectedObject() {
        return topicSelectedObject;
    }
}
