package com.melmetor.cbnradio.views.prayer;

import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.PrayerTopics;

import java.util.List;

/**
 * Callbacks the controller uses to hand results back to the prayer screen.
 */
interface IPrayerFragment extends IBaseView {

    /**
     * Receives only the topics of type "prayer", already filtered by PrayerController.
     */
    void topicsFetched(List<PrayerTopics.Topic> topics);

    void prayerSubmitted();

}
