/*
 * Collects a prayer request form (topic, first and last name, prayer text, email, phone), keeps
 * the send button's color and enabled state in step with the input, and passes valid input to
 * PrayerController. Topic picking goes through TopicFragment: the first tap on the topic field
 * fetches topics through the controller, whose topicsFetched callback caches them and opens the
 * sheet, and the chosen topic comes back through onActivityResult. The controller reports back
 * through onError and prayerSubmitted, which both end the send button's animation. On pause the
 * form is copied into an activity-scoped PrayerViewModel, and on resume it is restored only if
 * that pause was very recent.
 */
package com.melmetor.cbnradio.views.prayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.interfaces.IPlayerView;
import com.melmetor.cbnradio.models.PrayerTopics;
import com.melmetor.cbnradio.views.BaseFragment;
import com.github.leandroborgesferreira.loadingbutton.customViews.CircularProgressButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click and text listener, so every edit in a watched field runs nullCheck.
 */
public class PrayerFragment extends BaseFragment implements View.OnClickListener
        , TextWatcher, AdapterView.OnItemSelectedListener, IPrayerFragment,CBNKeys {

    private CircularProgressButton btnSend = null;
    private EditText etFirstName = null;
    private EditText etLastName = null;
    private EditText etPrayer = null;
    private EditText etEmail = null;
    private EditText etTopic = null;
    private TextInputLayout tilEmail = null;
    private TextInputLayout tilPhone = null;
    private View viewFocus = null;
    private TextView tvCall = null;
    private EditText etPhone = null;
    private IPlayerView mCallback;
    private PrayerController prayerController;
    /**
     * Cached topic list filled by topicsFetched; while it is empty, tapping the topic field
     * fetches topics instead of opening the sheet.
     */
    private ArrayList<PrayerTopics.Topic> topics;
    /**
     * The chosen topic object; the topic field shows only its label, and nullCheck needs this to
     * be non-null with a non-blank label before sending is enabled.
     */
    private PrayerTopics.Topic topicSelected;
    PrayerViewModel prayerViewModel;

    public static PrayerFragment newInstance() {
        PrayerFragment fragment = new PrayerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // Runs on every attach, so the controller and an empty topic cache are built again
            // each time the fragment joins an activity.
            prayerController = new PrayerController(PrayerFragment.this, context);
            topics = new ArrayList<>();
            mCallback = (IPlayerView) context;
        } catch (ClassCastException e) {
            // Rethrows with a readable message when the host activity does not implement
            // IPlayerView.
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are dropped with the view hierarchy; onError and prayerSubmitted skip the views on
        // a null btnSend because controller callbacks can arrive after this point.
        btnSend = null;
        tilEmail = null;
        tilPhone = null;
        tvCall = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across activity recreation, so fields such as topicSelected survive
        // while the views are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prayer, container, false);
        setRetainInstance(true);
        btnSend = view.findViewById(R.id.btn_send);
        ImageView ivMenu = view.findViewById(R.id.iv_menu);
        etFirstName = view.findViewById(R.id.et_first_name);
        etLastName = view.findViewById(R.id.et_last_name);
        etPrayer = view.findViewById(R.id.et_prayer);
        etEmail = view.findViewById(R.id.et_email);
        etTopic = view.findViewById(R.id.et_topic);
        tvCall = view.findViewById(R.id.tv_call);
        etPhone = view.findViewById(R.id.et_phone);
        tilEmail = view.findViewById(R.id.email_wrapper);
        tilPhone = view.findViewById(R.id.phone_wrapper);
        viewFocus = view.findViewById(R.id.focus_thief);
        // Sets the button's initial color and enabled state from the current fields before any
        // listener is attached.
        nullCheck();
        btnSend.setInitialCorner(getResources().getDimension(R.dimen.button_corner_radius));
        ivMenu.setOnClickListener(this);
        tvCall.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        etTopic.setOnClickListener(this);
        etFirstName.addTextChangedListener(this);
        etLastName.addTextChangedListener(this);
        etPrayer.addTextChangedListener(this);
        etEmail.addTextChangedListener(this);
        etPhone.addTextChangedListener(this);

        updateScreenNameToAnalytics(getString(R.string.screen_GetPrayer), "Menu > Get Prayer", "Menu", "Menu > Get Prayer", "Menu > Get Prayer");
        // Scoped to the activity, so the snapshot outlives this fragment's view and is shared with
        // anything else in the activity that asks for PrayerViewModel.
        prayerViewModel = ViewModelProviders.of(getActivity()).get(PrayerViewModel.class);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_menu) {
            mCallback.openDrawer();
        } else if (v.getId() == R.id.tv_call) {
            try {
                // Opens the dialer with the number shown in tvCall; if starting the activity
                // throws, a toast is shown instead.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tvCall.getText().toString())));
            } catch (Exception e) {
                Toast.makeText(getContext(), "The device has no call support", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.btn_send) {

            // Sends only when the trimmed email is valid and the trimmed phone is either empty or
            // 10 to 13 characters long; for example a 6-character phone blocks sending, while an
            // empty phone sends an empty string.
            if (Utilities.isEmailValid(etEmail.getText().toString().trim())
                    && (etPhone.getText().toString().trim().length() == 0
                    || (etPhone.getText().toString().trim().length() >= 10 && etPhone.getText().toString().trim().length() <= 13))) {
                // The animation started here is reverted by onError or prayerSubmitted.
                btnSend.startAnimation();
                prayerController.sendPrayer(etFirstName.getText().toString().trim(),
                        etLastName.getText().toString().trim(),
                        etEmail.getText().toString().trim(),
                        "prayer",
                        etPrayer.getText().toString().trim(),
                        "",
                        etPhone.getText().toString().trim());
            }
            // Error messages are set apart from the send check, so the email and phone errors can
            // show together; nullCheck clears them once the input becomes valid.
            if (!Utilities.isEmailValid(etEmail.getText().toString().trim())) {
                tilEmail.setError("Enter valid email");
            }
            if ((!(etPhone.getText().toString().trim().length() == 0)) && (etPhone.getText().toString().trim().length() < 10
                    || etPhone.getText().toString().trim().length() > 13)) {
                tilPhone.setError("Enter valid phone number");
            }

        } else if (v.getId() == R.id.et_topic) {
            if (getActivity() != null) {
                if (topics.size() == 0) {
                    // The sheet is not opened here; topicsFetched opens it once the topics arrive.
                    prayerController.fetchTopics();
                } else {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    TopicFragment topicFragment = TopicFragment.newInstance(topics,"prayer");
                    // Makes this fragment the target so TopicFragment can hand the chosen topic to
                    // onActivityResult.
                    topicFragment.setTargetFragment(PrayerFragment.this, TopicFragment.REQUEST_CODE);
                    topicFragment.show(fm, "TopicFragment");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores only when the flag is set and the last pause was under 1500 ms ago: paused at t
        // and resumed at t+1200 ms restores the form, resumed at t+2000 ms leaves the fields as
        // they are.
        if (prayerViewModel.state && (System.currentTimeMillis() - prayerViewModel.getTime()) < 1500) {
            etTopic.setText(prayerViewModel.getTopicSelected());
            topicSelected = prayerViewModel.getTopicSelectedObject();
            etFirstName.setText(prayerViewModel.getFirstName());
            etLastName.setText(prayerViewModel.getLastName());
            etPrayer.setText(prayerViewModel.getPrayerRequest());
            etEmail.setText(prayerViewModel.getEmail());
            etPhone.setText(prayerViewModel.getPhone());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Appending "" turns each Editable into a String; the flag is always saved as true, and
        // the save time is what onResume checks.
        prayerViewModel.SavePrayerViewModel(true,etTopic.getText() + "",
                etFirstName.getText() + "",
                etLastName.getText() + "",
                etPrayer.getText() + "",
                etEmail.getText() + "",
                etPhone.getText() + "",
                System.currentTimeMillis(),
                topicSelected);
    }

    @Override
    public void onError(String error) {
        super.onError(error);
        // After onDestroyView there are no views left to update.
        if (btnSend == null) return;
        // Sets the button color back from the field values before the animation is reverted.
        nullCheck();
        btnSend.revertAnimation();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        nullCheck();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        nullCheck();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        nullCheck();
    }

    @Override
    public void topicsFetched(List<PrayerTopics.Topic> topics) {
        // Replaces the cached contents in place, so the list object made in onAttach is the one
        // kept.
        this.topics.clear();
        this.topics.addAll(topics);
        // The sheet is shown only while the fragment still has an activity.
        if (getActivity() != null) {

            FragmentManager fm = getActivity().getSupportFragmentManager();
            TopicFragment topicFragment = TopicFragment.newInstance(this.topics,"prayer");
            topicFragment.setTargetFragment(PrayerFragment.this, TopicFragment.REQUEST_CODE);
            topicFragment.show(fm, "TopicFragment");

        }
    }

    @Override
    public void prayerSubmitted() {
        // The views are gone after onDestroyView even while the retained fragment stays attached.
        if (getContext() != null && btnSend != null) {
            mCallback.hideKeyBoard();
            // Clears the restore flag; the next onPause sets it again, this time with the emptied
            // fields.
            prayerViewModel.state=false;
            btnSend.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.button_disabled));
            btnSend.revertAnimation();
            // Cleared before the fields so the nullCheck runs triggered by each setText see no
            // topic and leave the button disabled.
            topicSelected = null;
            etTopic.setText("");
            etFirstName.setText("");
            etLastName.setText("");
            etEmail.setText("");
            etPrayer.setText("");
            etPhone.setText("");
            // Moves focus off the form fields onto the focus view.
            viewFocus.requestFocus();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle("Success")
                    .setMessage("Your prayer request has been successfully sent")
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            // The OK button only closes the dialog.
            builder.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request code set in setTargetFragment and the "TOPIC" extra written by
        // TopicFragment.onTopicSelected.
        if (requestCode == TopicFragment.REQUEST_CODE && data.hasExtra("TOPIC")) {
            topicSelected = data.getParcelableExtra("TOPIC");
            etTopic.setText(topicSelected.getLabel());
            nullCheck();
        }
    }

    @Override
    public void onAlertDialogClickListener(boolean action) {

    }

    /**
     * Errors are only cleared here; they are set only by the send click.
     */
    private void nullCheck() {
        // Enabled only when the trimmed prayer and email are non-empty and a topic with a
        // non-blank label is chosen; for example, text in every field but no topic picked leaves
        // the button disabled.
        boolean isEnabled = etPrayer.getText().toString().trim().length() > 0 && etEmail.getText().toString().trim().length() > 0 && topicSelected != null && topicSelected.getLabel().trim().length() > 0;
        if (isEnabled && btnSend != null && getContext() != null) {
            btnSend.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bright_blue_new));
        } else if (btnSend != null && getContext() != null) {
            btnSend.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.button_disabled));
        }
        // The color and enabled state are both skipped while the view or context is gone.
        if (btnSend != null && getContext() != null) {
            btnSend.setEnabled(isEnabled);
        }
        if (Utilities.isEmailValid(etEmail.getText().toString().trim())) {
            tilEmail.setError(null);
        }
        if ((etPhone.getText().toString().trim().length() == 0) || (etPhone.getText().toString().trim().length() >= 10 && etPhone.getText().toString().trim().length() <= 13)) {
            tilPhone.setError(null);
        }
    }
}
