/*
 * Keeps a snapshot of the contact form so it survives the fragment being recreated.
 * `ContactFragment` writes every field and a timestamp through `SaveContactViewModel` in
 * `onPause`, and reads them back in `onResume`. The fragment restores the snapshot only if `state`
 * is true and the timestamp is under 1500 ms old. `state` is static and shared, while the other
 * fields belong to the instance scoped to the activity.
 */
package com.melmetor.cbnradio.views.contact;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.melmetor.cbnradio.models.PrayerTopics;

public class ContactViweModel extends AndroidViewModel {

    /**
     * Static, so the flag is shared by every instance and survives the view model itself; only
     * SaveContactViewModel sets it.
     */
    public static Boolean state = false;
    /**
     * Milliseconds from `System.currentTimeMillis()` at save time; the fragment checks that less
     * than 1500 ms have passed since then.
     */
    public long time;
    private String topicSelcted, firstName, lastName, comments, email, phone;
    /**
     * Kept alongside the label text because the fragment's validity check needs the topic object.
     */
    PrayerTopics.Topic topicSelectedObject;

    public ContactViweModel(Application application) {
        super(application);
    }

    /**
     * Overwrites every saved field at once, including setting the static flag.
     */
    public void SaveContactViewModel(Boolean state, String topicSelcted, String firstName, String lastName,
                                     String comments, String email, String phone, long time, PrayerTopics.Topic topicSelectedObject) {
        ContactViweModel.state = state;
        this.topicSelcted = topicSelcted;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.comments = comments;
        this.time = time;
        this.topicSelectedObject = topicSelectedObject;
    }

    public long getTime(){
        return time;
    }

    public String getTopicSelcted() {
        return topicSelcted;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getComments() {
        return comments;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Reads the static flag, so it reflects the last save made through any instance.
     */
    public Boolean getState() {
        return state;
    }

    public PrayerTopics.Topic getTopicSelectedObject() { return topicSelectedObject; }

    public void setTopicSelectedObject(PrayerTopics.Topic topicSelectedObject) { this.topicSelectedObject = topicSelectedObject; }
}
