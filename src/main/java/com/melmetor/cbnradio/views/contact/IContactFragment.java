/*
 * Callbacks through which `ContactController` delivers the filtered topics and confirms a
 * successful submission.
 */
package com.melmetor.cbnradio.views.contact;

import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.PrayerTopics;

import java.util.List;

interface IContactFragment extends IBaseView {

    void topicsFetched(List<PrayerTopics.Topic> liveTopics);

    void messageSubmitted();

}
