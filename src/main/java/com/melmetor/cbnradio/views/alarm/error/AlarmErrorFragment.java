package com.melmetor.cbnradio.views.alarm.error;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.services.DefaultAlarmService;
import com.melmetor.cbnradio.views.BaseFragment;

/**
 * Shown by HomeActivity while the offline default alarm sounds, because the alarm's station could
 * not be played. The stop button sends STOP_ALARM to DefaultAlarmService; the service then calls
 * HomeActivity.onAlarmStopped, which replaces this page with home.
 */
public class AlarmErrorFragment extends BaseFragment {

    public AlarmErrorFragment() {
    }

    /**
     * Takes no arguments; the empty Bundle only gives getArguments a non-null value.
     */
    public static AlarmErrorFragment newInstance() {
        AlarmErrorFragment fragment = new AlarmErrorFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_error, container, false);
        Button btnStop = view.findViewById(R.id.btn_stop_alarm);
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAlarm();
            }
        });
        return view;
    }

    /**
     * A plain startService is used: the service is already running in the foreground, and this
     * page is visible, so the app is in the foreground too.
     */
    private void stopAlarm() {
        // Skipped once the fragment is detached, since the Intent needs a Context.
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), DefaultAlarmService.class);
            // Must equal the action string that DefaultAlarmService treats as stop.
            intent.setAction("com.fingent.lib.action.STOP_ALARM");
            getActivity().startService(intent);
        }
    }

    @Override
    public void onAlertDialogClickListener(boolean action) {

    }
}
