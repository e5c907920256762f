/*
 * Callbacks the alarm list controller makes after its database tasks or station fetch finish;
 * stationsFetched passes back the flags given to fetchStations.
 */
package com.melmetor.cbnradio.views.alarm;

import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.models.Station;

import java.util.List;

interface IAlarmListFragment extends IBaseView {
    void alarmsFetched(List<Alarm> alarms);

    void alarmsDeleted();

    void alarmsEdited(int pos);

    void alarmsAdded(Alarm alarm);

    void stationsFetched(List<Station> stations, boolean isAddAlarm, boolean isSelectStation, int iSelectStationPos);
}
