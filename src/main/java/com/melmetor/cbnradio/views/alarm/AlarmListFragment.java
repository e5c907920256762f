/*
 * Shows up to ten stored alarms. The alarms list is created in onAttach and handed to
 * AlarmAdapter, so every controller callback changes that same list in place and then notifies the
 * adapter. User actions (add, toggle, delete, choose station) go to AlarmListController, and
 * results come back through the IAlarmListFragment callbacks. Stations come from the fragment
 * arguments; when none are available the controller fetches them, and stationsFetched resumes the
 * pending add or station choice.
 */
package com.melmetor.cbnradio.views.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.AlarmSlNoSort;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.interfaces.IPlayerView;
import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.models.db.AlarmDBItem;
import com.melmetor.cbnradio.views.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class AlarmListFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, CBNKeys, AlarmAdapter.ItemListener, IAlarmListFragment {

    private IPlayerView mCallback;
    private AlarmListController alarmListController;
    private List<Alarm> alarms;
    private StationSelector dialogFragment;
    ImageView ivAdd;
    private RecyclerView rvAlarms;
    private ArrayList<Station> stations;
    private AlarmAdapter alarmAdapter;
    private ImageView ivEmpty;

    public static AlarmListFragment newInstance(ArrayList<Station> stations) {
        AlarmListFragment fragment = new AlarmListFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("STATION_ARRAY", stations);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement IPlayerView. The list and controller are created here,
        // before onCreateView builds the adapter on that list.
        mCallback = (IPlayerView) context;
        alarms = new ArrayList<>();
        alarmListController = new AlarmListController(this, context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            stations = getArguments().getParcelableArrayList("STATION_ARRAY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        alarmAdapter = new AlarmAdapter(getContext(), this, alarms);
        View v = inflater.inflate(R.layout.fragment_alarm_list, container, false);

        ImageView ivMenu = v.findViewById(R.id.iv_menu);
        ivAdd = v.findViewById(R.id.iv_add);
        rvAlarms = v.findViewById(R.id.rv_alarms);
        ivEmpty = v.findViewById(R.id.iv_empty);

        rvAlarms.setLayoutManager(new LinearLayoutManager(getContext()));
        // Change animations are turned off so notifyItemChanged redraws a row in place without a
        // cross-fade; requireNonNull throws if the RecyclerView has no item animator.
        rvAlarms.setAdapter(alarmAdapter);
        ((SimpleItemAnimator) Objects.requireNonNull(rvAlarms.getItemAnimator()))
                .setSupportsChangeAnimations(false);

        ivMenu.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        // Alarms are reloaded from the database each time the view is created.
        alarmListController.fetchAlarms();

        updateScreenNameToAnalytics(getString(R.string.screen_Alarm), "Menu > Alarm", "Menu", "Menu > Alarm", "Menu > Alarm");
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_menu) {
            mCallback.openDrawer();
        } else if (v.getId() == R.id.iv_add) {
            // Ten is the cap on alarms. The add button stays disabled until alarmsAdded turns it
            // back on, so a second tap cannot start another insert with the same serial number.
            // Without stations, the add waits for stationsFetched and the first station becomes
            // the default.
            if (alarms.size() < 10) {
                if (stations != null && stations.size() > 0) {
                    int iSlNo = smallestId(alarms);
                    ivAdd.setEnabled(false);
                    alarmListController.addAlarm(iSlNo, stations.get(0));
                } else {
                    alarmListController.fetchStations(true, false, 0);
                    showLoader();
                }
            } else {
                Toast.makeText(getContext(), "Maximum number of alarms has reached", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onAlarmChange(int pos, AlarmDBItem alarm) {
        alarmListController.updateAlarm(alarm, pos);
    }

    @Override
    public void onItemDeleteClick(AlarmDBItem alarmDBItem, int pos) {
        // dismissAllowingStateLoss does not throw if the fragment's state has already been saved.
        if (dialogFragment != null && dialogFragment.isVisible()) {
            dialogFragment.dismissAllowingStateLoss();
        }
        alarmListController.deleteAlarm(alarmDBItem);
    }

    @Override
    public void selectStation(int pos) {
        if (getActivity() != null) {
            if (stations != null && stations.size() > 0) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                dialogFragment = StationSelector.newInstance(stations, pos);
                dialogFragment.setTargetFragment(this, StationSelector.REQUEST_CODE);
                dialogFragment.show(fm, "TopicFragment");
            } else {
                alarmListController.fetchStations(false, true, pos);
                showLoader();
            }
        }
    }

    @Override
    public void alarmsFetched(List<Alarm> alarms) {
        hideLoader();
        this.alarms.clear();
        this.alarms.addAll(alarms);
        alarmAdapter.notifyDataSetChanged();
        ivEmpty.setVisibility(alarms.size() == 0 ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onError(String error) {
        hideLoader();
        if (error.length() > 0) {
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), getString(R.string.service_error_network_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void alarmsDeleted() {
        // Only the empty-state image and the adapter state are updated here; the row itself is not
        // removed from alarms in this method.
        ivEmpty.setVisibility(alarms.size() == 0 ? View.VISIBLE : View.GONE);
        alarmAdapter.resetCommitting();
        if (dialogFragment != null && dialogFragment.isVisible()) {
            dialogFragment.dismissAllowingStateLoss();
        }
        Toast.makeText(getContext(), "Alarm Deleted", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void alarmsEdited(int pos) {

        alarmAdapter.notifyItemChanged(pos);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == StationSelector.REQUEST_CODE && data.hasExtra("TOPIC")) {
            Station station = data.getParcelableExtra("TOPIC");
            int posExtra = data.getIntExtra("ALARM_POS", 0);

            Alarm alarm = alarms.get(posExtra);
            alarm.setStation(station);
            alarmListController.updateAlarm(Utilities.alarmToDb(alarm), posExtra);
        }
    }

    @Override
    public void alarmsAdded(Alarm alarm) {
        ivAdd.setEnabled(true);
        rvAlarms.scrollToPosition(0);
        alarms.add(0, alarm);
        int pos = alarmAdapter.getExpandedPos();
        alarmAdapter.resetExpandedPos();
        if (pos < alarms.size()) {
            alarmAdapter.notifyItemChanged(pos);
        }
        alarmAdapter.notifyItemInserted(0);
        ivEmpty.setVisibility(alarms.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void stationsFetched(List<Station> stations, boolean isAddAlarm, boolean isFetchStation, int iFetchStationPos) {
        hideLoader();
        this.stations = new ArrayList<>();
        this.stations.addAll(stations);
        if (stations != null && stations.size() > 0) {
            if (isAddAlarm) {
                int iSlNo = smallestId(alarms);
                alarmListController.addAlarm(iSlNo, stations.get(0));
            } else if (isFetchStation) {
                selectStation(iFetchStationPos);
            }
        }

    }

    /**
     * Returns the first serial number, counting up from 0, that is not taken
     * by the alarms sorted by serial number.
     */
    private int smallestId(List<Alarm> list) {

        // Sorting a copy leaves the adapter's list order untouched. Example: serial numbers 3, 0,
        // 1 sort to 0, 1, 3; 0 and 1 match, 3 differs from 2, so 2 is returned. An empty list
        // gives 0.
        List<Alarm> listCopy = new ArrayList<>(list);
        Collections.sort(listCopy, new AlarmSlNoSort());

        int id = 0;

        for (Alarm alarm : listCopy) {
            if (alarm.getSlNo() != id) {
                break;
            }
            id++;
        }

        return id;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onItemClick() {

    }

    public void alarmStarted(Alarm alarm) {
        // A result that is not below the list size counts as not found; otherwise that row's
        // on/off flag is set from the given alarm.
        int pos = Utilities.alarmPosition(alarms, alarm);
        if (pos < alarms.size()) {
            alarms.get(pos).setAlarmOn(alarm.isAlarmOn());
            alarmAdapter.notifyItemChanged(pos);
        }
    }


    @Override
    public void onAlertDialogClickListener(boolean action) {

    }


}
