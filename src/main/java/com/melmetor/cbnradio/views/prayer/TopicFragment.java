/*
 * Shows a bottom sheet listing the topics passed in its arguments and returns the tapped topic to
 * its target fragment. The topics and a type string travel in the argument bundle and are read in
 * onCreate. TopicsAdapter renders the list and calls onTopicSelected, which puts the topic in an
 * Intent under "TOPIC" and calls the target's onActivityResult directly before dismissing the
 * sheet.
 */
package com.melmetor.cbnradio.views.prayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.models.PrayerTopics;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

public class TopicFragment extends BottomSheetDialogFragment implements CBNKeys,TopicsAdapter.TopicSelectionListener {
    /**
     * Callers use this as the target request code, and onTopicSelected also passes it as the
     * result code.
     */
    public static int REQUEST_CODE = 101;
    private ArrayList<PrayerTopics.Topic> topics;
    /**
     * Read from the arguments in onCreate, so a recreated sheet keeps its own type.
     */
    private String topicType="prayer";

    /**
     * The list goes into the bundle as a parcelable list, so the sheet can rebuild it from the
     * arguments.
     */
    public static TopicFragment newInstance(ArrayList<PrayerTopics.Topic> topics,String type) {
        TopicFragment fragment = new TopicFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("TOPIC_ARRAY",topics);
        args.putString("TOPIC_TYPE",type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            topics= getArguments().getParcelableArrayList("TOPIC_ARRAY");
            // Falls back to "prayer" when no type was stored.
            topicType= getArguments().getString("TOPIC_TYPE","prayer");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.dialog_select_topic, container, false);
        RecyclerView rvTopics = view.findViewById(R.id.rv_topics);
        TextView tvTopicHeading=view.findViewById(R.id.tv_topic_heading);
        // Only the "contact" type changes the heading; any other type keeps the heading from the
        // layout.
        if (topicType.equalsIgnoreCase("contact"))
        {
            tvTopicHeading.setText("Select Topic*");
        }
        // The adapter receives the argument list as it is; rows call back into onTopicSelected.
        TopicsAdapter topicsAdapter = new TopicsAdapter(topics,this);
        rvTopics.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvTopics.setAdapter(topicsAdapter);

        // Runs once the dialog is shown, when the bottom sheet view exists and has a measured
        // height.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                // Setting the peek height to the sheet's full height makes the collapsed state
                // show the whole list; the layout request on the coordinator's parent applies the
                // new peek height.
                behavior.setPeekHeight(bottomSheet.getHeight());
                coordinatorLayout.getParent().requestLayout();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onTopicSelected(PrayerTopics.Topic item) {
        Intent intent = new Intent();
        intent.putExtra("TOPIC", item);
        if (getTargetFragment() != null) {
            // Delivered synchronously with the target's request code; PrayerFragment checks only
            // that code and the "TOPIC" extra, not the result code.
            getTargetFragment().onActivityResult(getTargetRequestCode(), REQUEST_CODE, intent);
        }
        // Dismisses whether or not a target was set, so with no target the choice is dropped.
        dismiss();
    }
}
