/*
 * Startup steps the splash controller runs: update check, alarm fetch and alarm update.
 */
package com.melmetor.cbnradio.views.splash;

import com.melmetor.cbnradio.interfaces.IBaseController;
import com.melmetor.cbnradio.models.Alarm;

import java.util.List;

interface ISplashController extends IBaseController {
    void checkForUpdates();

    void fetchAlarms();

    void updateAlarms(List<Alarm> alarms);
}
