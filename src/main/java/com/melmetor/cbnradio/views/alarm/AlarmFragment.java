/*
 * Lets the user edit one alarm slot, holding the saved details in an Alarm named union, and on Set
 * passes time, station, days and switch states to AlarmController.setAlarm. onAttach loads union
 * from PreferenceManager, or defaults it to the current time, and onCreate relies on that to pick
 * the station and restore days, reading the station list and slot id from the arguments.
 * onCreateView binds the widgets and fills them from union before attaching listeners. The
 * listeners then keep iHour, iMinutes, selectedDays and union in step. After the controller's
 * background save, alarmAdded shows a toast and leaves the screen.
 */
package com.melmetor.cbnradio.views.alarm;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.interfaces.IPlayerView;
import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.views.BaseFragment;
import com.github.leandroborgesferreira.loadingbutton.customViews.CircularProgressButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class AlarmFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, CBNKeys, IAlarmFragment {

    /**
     * Station choices from the arguments; the first entry is the default, and the whole list is
     * offered by StationSelector.
     */
    private ArrayList<Station> stations;
    private SwitchCompat swAlarmOn;
    private SwitchCompat swRepeat;
    private TextView tvTime;
    private TextView tvRepeat;
    private TextView tvSetStation;
    private TextView tvStation;
    private TextView tvAmPm;
    private CheckBox cbSunday;
    private CheckBox cbMonday;
    private CheckBox cbTuesday;
    private CheckBox cbWednesday;
    private CheckBox cbThursday;
    private CheckBox cbFriday;
    private CheckBox cbSaturday;
    private Group groupDays;

    /**
     * Host activity cast in onAttach; used here only to open the drawer.
     */
    private IPlayerView mCallback;

    private Station stationSelected;
    /**
     * Weekdays chosen for repeat, as Calendar day constants; this live set is what Set passes to
     * the controller.
     */
    private Set<Integer> selectedDays;
    /**
     * Slot id from the arguments; the controller builds the broadcast request codes and the
     * database key from it.
     */
    private int iAlarmID;
    /**
     * Alarm hour in 24-hour form, 0 to 23; together with iMinutes it is what Set schedules.
     */
    private int iHour;
    private int iMinutes;
    /**
     * In-memory copy of the alarm details, kept in step with the controls. Set does not pass it;
     * the controller builds its own record from the separate fields.
     */
    private Alarm union;
    private AlarmController alarmController;


    /**
     * Packs the station list and slot id into the arguments that onCreate reads. When no station
     * is saved the list must hold at least one entry, since onCreate falls back to the first.
     */
    public static AlarmFragment newInstance(ArrayList<Station> stations, int iId) {
        AlarmFragment alarmFragment = new AlarmFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("STATION_ARRAY", stations);
        bundle.putInt("EXTRA_ID", iId);
        alarmFragment.setArguments(bundle);
        return alarmFragment;
    }


    /**
     * When saved details exist, iHour and iMinutes stay 0 here and are set only when
     * onCreateView's updateAlarmView copies the saved time. The controller gets this fragment as
     * its view so its save callback can reach alarmAdded. The catch is for the IPlayerView cast.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            PreferenceManager preferenceManager = PreferenceManager.getInstance(context);
            union = preferenceManager.getAlarmDetails();
            if (union == null) {
                union = new Alarm();
                Calendar calendar = Calendar.getInstance();
                iHour = calendar.get(Calendar.HOUR_OF_DAY);
                iMinutes = calendar.get(Calendar.MINUTE);
                union.setHour(iHour);
                union.setMinute(iMinutes);
            }
            alarmController = new AlarmController(this, getActivity());
            mCallback = (IPlayerView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    /**
     * selectedDays starts empty and takes the saved days only when a saved station exists. With no
     * saved station, the first list entry is used and recorded in union.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedDays = new HashSet<>();
        if (getArguments() != null) {
            stations = getArguments().getParcelableArrayList("STATION_ARRAY");
            iAlarmID = getArguments().getInt("EXTRA_ID");
            if (union.getStation() != null) {
                stationSelected = union.getStation();
                selectedDays.addAll(union.getSelectedDays());
            } else {
                stationSelected = stations.get(0);
                union.setStation(stationSelected);


            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_alarm, container, false);

        ImageView ivBack = rootView.findViewById(R.id.iv_back);
        CircularProgressButton btnSet = rootView.findViewById(R.id.btn_set);
        swAlarmOn = rootView.findViewById(R.id.switch_alarm_turn_on);
        swRepeat = rootView.findViewById(R.id.switch_repeat);
        tvTime = rootView.findViewById(R.id.tv_time);
        tvAmPm = rootView.findViewById(R.id.tv_am_pm);
        tvSetStation = rootView.findViewById(R.id.tv_alarm_set_station);
        tvStation = rootView.findViewById(R.id.tv_station);
        tvRepeat = rootView.findViewById(R.id.tv_alarm_repeat);
        cbSunday = rootView.findViewById(R.id.cb_sunday);
        cbMonday = rootView.findViewById(R.id.cb_monday);
        cbTuesday = rootView.findViewById(R.id.cb_tuesday);
        cbWednesday = rootView.findViewById(R.id.cb_wednesday);
        cbThursday = rootView.findViewById(R.id.cb_thursday);
        cbFriday = rootView.findViewById(R.id.cb_friday);
        cbSaturday = rootView.findViewById(R.id.cb_saturday);
        groupDays = rootView.findViewById(R.id.group_days);

        tvStation.setText(stationSelected.getStationName());

        ivBack.setOnClickListener(v -> {
            requireActivity().onBackPressed();
        });

        if (getActivity() != null)
            setFont(getActivity());

        if (union != null) {
            updateAlarmView(union);
        } else {
            updateAlarmView(iHour, iMinutes);
        }


        // Listeners are attached only after the views are filled from union, so the setChecked
        // calls in updateAlarmView do not run onCheckedChanged.
        btnSet.setOnClickListener(this);
        swAlarmOn.setOnCheckedChangeListener(this);
        swRepeat.setOnCheckedChangeListener(this);
        cbSunday.setOnCheckedChangeListener(this);
        cbMonday.setOnCheckedChangeListener(this);
        cbTuesday.setOnCheckedChangeListener(this);
        cbWednesday.setOnCheckedChangeListener(this);
        cbThursday.setOnCheckedChangeListener(this);
        cbFriday.setOnCheckedChangeListener(this);
        cbSaturday.setOnCheckedChangeListener(this);
        tvTime.setOnClickListener(this);
        tvAmPm.setOnClickListener(this);
        tvStation.setOnClickListener(this);

        return rootView;
    }

    /**
     * Called from DatabaseAsync.onPostExecute once the record is stored; it confirms with a toast,
     * then goes back unless the fragment has no activity.
     */
    @Override
    public void alarmAdded() {
        Toast.makeText(getContext(), "Alarm added successfully", Toast.LENGTH_LONG).show();
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_menu) {
            mCallback.openDrawer();
        } else if (view.getId() == R.id.tv_time || view.getId() == R.id.tv_am_pm) {

            // The picker opens at the current clock time, not the stored alarm time. The chosen
            // 24-hour values go through updateAlarmView into iHour and iMinutes, and the dialog
            // shows a 12-hour clock.
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

// Launch Time Picker Dialog
            boolean is24HourFormat = false;
            TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), R.style.TimePickerDialogTheme,
                    (view1, hourOfDay, minute1) -> updateAlarmView(hourOfDay, minute1), hour, minute, is24HourFormat);
            timePickerDialog.show();
        } else if (view.getId() == R.id.tv_station) {
            if (getActivity() != null) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // setTargetFragment routes the selector's result back to onActivityResult here
                // under StationSelector.REQUEST_CODE.
                StationSelector stationSelector = StationSelector.newInstance(stations, 0);
                stationSelector.setTargetFragment(this, StationSelector.REQUEST_CODE);
                stationSelector.show(fragmentManager, "TopicFragment");
            }
        } else if (view.getId() == R.id.btn_set) {
            // Repeat mode and on/off are read from the switches at press time; an empty day set
            // with repeat on schedules nothing but is still saved.
            alarmController.setAlarm(stationSelected, iHour, iMinutes, selectedDays, swRepeat.isChecked(), swAlarmOn.isChecked(), iAlarmID);
        }
    }

    /**
     * The repeat switch shows or hides the day group and sets union's repeat flag. Each day
     * checkbox adds or removes its Calendar constant, Sunday 1 to Saturday 7, in the set; removing
     * an absent day does nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Turning the main switch off only disables the controls; the alarm is cancelled when Set
        // is pressed.
        if (compoundButton.getId() == R.id.switch_alarm_turn_on) {
            tvTime.setEnabled(b);
            tvAmPm.setEnabled(b);
            tvRepeat.setEnabled(b);
            tvSetStation.setEnabled(b);
            tvStation.setEnabled(b);
            tvStation.setEnabled(b);
            swRepeat.setEnabled(b);
            cbSunday.setEnabled(b);
            cbMonday.setEnabled(b);
            cbTuesday.setEnabled(b);
            cbWednesday.setEnabled(b);
            cbThursday.setEnabled(b);
            cbFriday.setEnabled(b);
            cbSaturday.setEnabled(b);
        } else if (compoundButton.getId() == R.id.switch_repeat) {
            if (b) {
                groupDays.setVisibility(View.VISIBLE);
            } else {
                groupDays.setVisibility(View.GONE);
            }
            union.setRepeatOn(b);
        } else if (compoundButton.getId() == R.id.cb_sunday) {
            if (b) {
                selectedDays.add(Calendar.SUNDAY);
            } else {
                selectedDays.remove(Calendar.SUNDAY);
            }
        } else if (compoundButton.getId() == R.id.cb_monday) {
            if (b) {
                selectedDays.add(Calendar.MONDAY);
            } else {
                selectedDays.remove(Calendar.MONDAY);
            }
        } else if (compoundButton.getId() == R.id.cb_tuesday) {
            if (b) {
                selectedDays.add(Calendar.TUESDAY);
            } else {
                selectedDays.remove(Calendar.TUESDAY);
            }
        } else if (compoundButton.getId() == R.id.cb_wednesday) {
            if (b) {
                selectedDays.add(Calendar.WEDNESDAY);
            } else {
                selectedDays.remove(Calendar.WEDNESDAY);
            }
        } else if (compoundButton.getId() == R.id.cb_thursday) {
            if (b) {
                selectedDays.add(Calendar.THURSDAY);
            } else {
                selectedDays.remove(Calendar.THURSDAY);
            }
        } else if (compoundButton.getId() == R.id.cb_friday) {
            if (b) {
                selectedDays.add(Calendar.FRIDAY);
            } else {
                selectedDays.remove(Calendar.FRIDAY);
            }
        } else if (compoundButton.getId() == R.id.cb_saturday) {
            if (b) {
                selectedDays.add(Calendar.SATURDAY);
            } else {
                selectedDays.remove(Calendar.SATURDAY);
            }
        }
        // Runs after every branch, even the on/off switch, so union's day list is rebuilt as a
        // copy of selectedDays on each change.
        union.setSelectedDays(new ArrayList<>(selectedDays));
        Log.d("selected", selectedDays.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == StationSelector.REQUEST_CODE && data.hasExtra("TOPIC")) {
            // The new station goes to stationSelected, which Set uses, and to union, which fills a
            // recreated view.
            stationSelected = data.getParcelableExtra("TOPIC");
            union.setStation(stationSelected);
            tvStation.setText(stationSelected.getStationName());
        }
    }

    /**
     * Gives each weekday checkbox the same bundled font, so it needs the checkboxes already bound
     * by findViewById.
     */
    private void setFont(Context context) {
        cbSunday.setTypeface(ResourcesCompat.getFont(context, R.font.figtree_semibold));
        cbMonday.setTypeface(ResourcesCompat.getFont(context, R.font.figtree_semibold));
        cbTuesday.setTypeface(ResourcesCompat.getFont(context, R.font.figtree_semibold));
        cbWednesday.setTypeface(ResourcesCompat.getFont(context, R.font.figtree_semibold));
        cbThursday.setTypeface(ResourcesCompat.getFont(context, R.font.figtree_semibold));
        cbFriday.setTypeface(ResourcesCompat.getFont(context, R.font.figtree_semibold));
        cbSaturday.setTypeface(ResourcesCompat.getFont(context, R.font.figtree_semibold));
    }

    /**
     * Examples: 0:05 shows 12:05 AM, 9:30 shows 9:30 AM, 12:00 shows 12:00 PM and 15:07 shows 3:07
     * PM.
     */
    private void updateAlarmView(int hour, int minute) {
        String amPm = "PM";
        iHour = hour;
        iMinutes = minute;
        // iHour keeps the 24-hour value for scheduling; only the shown hour is 12-hour
        int displayHour = hour;
        if (hour > 12) {
            displayHour = hour - 12;
        } else if (hour == 0) {
            displayHour = hour + 12;
            amPm = "AM";
        } else if (hour == 12) {
            displayHour = hour;
        } else {
            amPm = "AM";
        }
        String minutes = String.valueOf(minute);
        // Minutes below ten get a leading zero, e.g. 7 shows as 07; iMinutes equals minute here
        // because it was just assigned.
        if (minute < 10)
            minutes = "0" + iMinutes;
        tvTime.setText(String.valueOf(displayHour) + ":" + minutes);
        tvAmPm.setText(amPm);
    }

    /**
     * Fills every control from a saved Alarm: time, enabled state following isAlarmOn, repeat
     * switch, checked days and station name. Checkboxes are only ever set to checked here, so a
     * day absent from the list keeps its current state. The Alarm's station must be non-null,
     * which onCreate ensures when arguments were given.
     */
    private void updateAlarmView(Alarm union) {
        updateAlarmView(union.getHour(), union.getMinute());
        if (union.isAlarmOn()) {
            swAlarmOn.setChecked(true);
            tvTime.setEnabled(true);
            tvAmPm.setEnabled(true);
            tvRepeat.setEnabled(true);
            tvSetStation.setEnabled(true);
            tvStation.setEnabled(true);
            tvStation.setEnabled(true);
            swRepeat.setEnabled(true);
            cbSunday.setEnabled(true);
            cbMonday.setEnabled(true);
            cbTuesday.setEnabled(true);
            cbWednesday.setEnabled(true);
            cbThursday.setEnabled(true);
            cbFriday.setEnabled(true);
            cbSaturday.setEnabled(true);
        } else {
            tvTime.setEnabled(false);
            tvAmPm.setEnabled(false);
            tvRepeat.setEnabled(false);
            tvSetStation.setEnabled(false);
            tvStation.setEnabled(false);
            tvStation.setEnabled(false);
            swRepeat.setEnabled(false);
            cbSunday.setEnabled(false);
            cbMonday.setEnabled(false);
            cbTuesday.setEnabled(false);
            cbWednesday.setEnabled(false);
            cbThursday.setEnabled(false);
            cbFriday.setEnabled(false);
            cbSaturday.setEnabled(false);
        }


        if (union.isRepeatOn()) {
            swRepeat.setChecked(true);
        } else {
            swRepeat.setChecked(false);
        }

        // Values outside Sunday 1 to Saturday 7 match no case and are skipped.
        if (union.getSelectedDays() != null) {
            for (int i = 0; i < union.getSelectedDays().size(); i++) {
                switch (union.getSelectedDays().get(i)) {
                    case Calendar.SUNDAY:
                        cbSunday.setChecked(true);
                        break;
                    case Calendar.MONDAY:
                        cbMonday.setChecked(true);
                        break;
                    case Calendar.TUESDAY:
                        cbTuesday.setChecked(true);
                        break;
                    case Calendar.WEDNESDAY:
                        cbWednesday.setChecked(true);
                        break;
                    case Calendar.THURSDAY:
                        cbThursday.setChecked(true);
                        break;
                    case Calendar.FRIDAY:
                        cbFriday.setChecked(true);
                        break;
                    case Calendar.SATURDAY:
                        cbSaturday.setChecked(true);
                        break;
                }
            }
        }

        if (union.isRepeatOn()) {
            groupDays.setVisibility(View.VISIBLE);
        } else {
            groupDays.setVisibility(View.GONE);
        }

        tvStation.setText(union.getStation().getStationName());
    }

    @Override
    public void onAlertDialogClickListener(boolean action) {
    }

}
