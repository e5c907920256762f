/*
 * Operations requested by the alarm list screen; results come back later through
 * IAlarmListFragment, not as return values. addAlarm's first argument becomes the new alarm's
 * serial number.
 */
package com.melmetor.cbnradio.views.alarm;

import com.melmetor.cbnradio.interfaces.IBaseController;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.models.db.AlarmDBItem;

interface IAlarmListController extends IBaseController {

    void fetchAlarms();

    void updateAlarm(AlarmDBItem alarmDBItem, int pos);

    void deleteAlarm(AlarmDBItem alarmDBItem);

    void addAlarm(int lastRowId, Station station);

    void fetchStations(boolean addAlarm, boolean selectStation, int pos);
}
