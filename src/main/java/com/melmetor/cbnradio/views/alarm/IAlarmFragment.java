/*
 * Callback telling a view that an alarm has been added.
 */
package com.melmetor.cbnradio.views.alarm;

import com.melmetor.cbnradio.interfaces.IBaseView;

interface IAlarmFragment extends IBaseView {
    void alarmAdded();
}
