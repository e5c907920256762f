/*
 * Callbacks the splash screen receives as the update check and alarm steps complete.
 */
package com.melmetor.cbnradio.views.splash;

import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.models.UpdateCheckResponse;

import java.util.List;

interface ISplashActivity extends IBaseView {
    void updateChecked(UpdateCheckResponse response);

    void alarmsFetched(List<Alarm> alarms);

    void alarmsUpdated();
}
