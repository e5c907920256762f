/*
 * A bottom sheet that lists the stations given to newInstance and hands the choice back to its
 * target fragment by calling that fragment's onActivityResult directly. A selection sends an
 * Intent holding the Station under "TOPIC" and the position it was given under "ALARM_POS", then
 * dismisses the sheet. A cancel sends an empty Intent. Both use REQUEST_CODE as the result code.
 */
package com.melmetor.cbnradio.views.alarm;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.models.Station;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

public class StationSelector extends BottomSheetDialogFragment implements CBNKeys, StationDialogAdapter.StationSelectionListener{

    private ArrayList<Station> stations;
    private int pos;
    BottomSheetBehavior mBottomBehavior;
    /**
     * Passed as the result code for both a selection and a cancel, so the caller tells them apart
     * by whether the Intent carries a "TOPIC" extra.
     */
    public static int REQUEST_CODE=102;

    /**
     * pos is not used here except to be sent back in the result, so the caller can match the
     * choice to its own position.
     */
    public static StationSelector newInstance(ArrayList<Station> topics, int pos) {
        StationSelector fragment = new StationSelector();
        Bundle args = new Bundle();
        args.putParcelableArrayList("TOPIC_ARRAY", topics);
        args.putInt("ALARM_POS", pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list and position come only from the arguments set by newInstance.
        if (getArguments() != null) {
            stations = getArguments().getParcelableArrayList("TOPIC_ARRAY");
            pos = getArguments().getInt("ALARM_POS");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_station, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rv_stations);
        StationDialogAdapter adapter = new StationDialogAdapter(stations, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // The sheet's height is known only once the dialog is shown, so the peek height is set
        // here.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                BottomSheetDialog d = (BottomSheetDialog) dialog;

                // load the bottom sheet
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                int height = bottomSheet.getHeight();
                // Setting the peek height to the sheet's full height makes it open fully expanded
                // instead of partly collapsed; the parent layout request applies the new height.
                bottomSheetBehavior.setPeekHeight(height);
                coordinatorLayout.getParent().requestLayout();
            }
        });
        return view;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // A cancel still reports back with an empty Intent, so the target fragment always gets a
        // call, with no station in it.
        Intent intent = new Intent();
        if (getTargetFragment() != null)
            getTargetFragment().onActivityResult(getTargetRequestCode(), REQUEST_CODE, intent);
        super.onCancel(dialog);
    }

    @Override
    public void onStationSelected(Station item) {
        Intent intent = new Intent();
        intent.putExtra("TOPIC", item);
        intent.putExtra("ALARM_POS", pos);
        if (getTargetFragment() != null)
            getTargetFragment().onActivityResult(getTargetRequestCode(), REQUEST_CODE, intent);
        // dismiss does not call onCancel, so a selection delivers exactly one result.
        dismiss();
    }
}
