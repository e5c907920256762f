/*
 * Contract for a controller that schedules one alarm from station, time, weekday set and switch
 * flags.
 */
package com.melmetor.cbnradio.views.alarm;

import com.melmetor.cbnradio.interfaces.IBaseController;
import com.melmetor.cbnradio.models.Station;

import java.util.Set;

interface IAlarmController extends IBaseController {
    void setAlarm(Station station, int hour, int min, Set<Integer> selectedDays, boolean isSwitchChecked, boolean isAlarmOn, int alarmId);
}
