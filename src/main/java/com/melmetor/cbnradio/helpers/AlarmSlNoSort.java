package com.melmetor.cbnradio.helpers;

import com.melmetor.cbnradio.models.Alarm;

import java.util.Comparator;

/**
 * Orders alarms by serial number, smallest first.
 */
public class AlarmSlNoSort implements Comparator<Alarm> {

    @Override
    public int compare(Alarm a1, Alarm a2) {
        // Integer.compare cannot overflow, unlike subtracting two far-apart serial numbers.
        return Integer.compare(a1.getSlNo(), a2.getSlNo());
    }
}
