/*
 * Contact form screen that collects name, email, phone, topic and comment, checks them, and
 * submits them through `ContactController`, which reports back through `topicsFetched` and
 * `messageSubmitted`. Topics are fetched the first time the topic field is tapped and kept in
 * `topics`; later taps open `TopicFragment` straight away, and the chosen topic comes back through
 * `onActivityResult`. `nullCheck` runs after each text change, after the form is restored and
 * after a topic is picked, to enable or disable the send button and clear field errors. `onPause`
 * saves the form into the activity-scoped `ContactViweModel`, and `onResume` restores it only if
 * that save is under 1500 ms old.
 */
package com.melmetor.cbnradio.views.contact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.interfaces.IPlayerView;
import com.melmetor.cbnradio.models.PrayerTopics;
import com.melmetor.cbnradio.views.BaseFragment;
import com.melmetor.cbnradio.views.prayer.TopicFragment;
import com.github.leandroborgesferreira.loadingbutton.customViews.CircularProgressButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;


public class ContactFragment extends BaseFragment implements View.OnClickListener, TextWatcher, IContactFragment, CBNKeys {

    /**
     * Host activity, cast in `onAttach` and set to null in `onDetach`; it opens the drawer and
     * hides the keyboard.
     */
    private IPlayerView mCallback;

    private ContactController contactController;

    private CircularProgressButton btnSend;
    private EditText etEmail, etLastName, etFirstName, etPhone, etComment, etTopic;
    private TextInputLayout tilEmail, tilPhone;

    /**
     * An empty list means the next tap on the topic field triggers a fetch instead of opening the
     * picker.
     */
    private ArrayList<PrayerTopics.Topic> topics;
    /**
     * Stays null until a topic is picked; `nullCheck` keeps the send button disabled while it is
     * null or its label is blank.
     */
    private PrayerTopics.Topic topicSelected;
    /**
     * Takes focus after a successful submit so that no cleared field keeps it.
     */
    private View viewFocus;

    /**
     * Obtained with the activity as scope, so the saved form outlives this fragment's view.
     */
    ContactViweModel contactViewModel;

    public static ContactFragment newInstance() {
        final ContactFragment fragment = new ContactFragment();
        final Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // This fragment is passed as the view so the controller's callbacks reach
            // `topicsFetched`, `messageSubmitted` and `onError`.
            contactController = new ContactController(this, context);
            topics = new ArrayList<>();

            // Throws `ClassCastException` if the host does not implement `IPlayerView`; the catch
            // rethrows it with the context in the message.
            mCallback = (IPlayerView) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact, container, false);
        setRetainInstance(true);
        // Touching the scroll content hides the soft keyboard; returning true consumes the touch.
        rootView.findViewById(R.id.sv_content1).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getActivity().getCurrentFocus() != null)
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                return true;
            }
        });


        btnSend = rootView.findViewById(R.id.btn_send);
        ImageView ivMenu = rootView.findViewById(R.id.iv_menu);
        etFirstName = rootView.findViewById(R.id.et_first_name);
        etLastName = rootView.findViewById(R.id.et_last_name);
        etComment = rootView.findViewById(R.id.et_comment);

        etEmail = rootView.findViewById(R.id.et_email);
        etTopic = rootView.findViewById(R.id.et_topic);
        tilEmail = rootView.findViewById(R.id.email_wrapper);
        tilPhone = rootView.findViewById(R.id.phone_wrapper);

        etPhone = rootView.findViewById(R.id.et_phone);
        viewFocus = rootView.findViewById(R.id.focus_thief);

        // Sets the initial button colour and enabled state; on a fresh form no topic is chosen, so
        // it starts disabled.
        nullCheck();

        btnSend.setInitialCorner(getResources().getDimension(R.dimen.button_corner_radius));

        ivMenu.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        etTopic.setOnClickListener(this);

        etFirstName.addTextChangedListener(this);
        etLastName.addTextChangedListener(this);
        etComment.addTextChangedListener(this);
        etEmail.addTextChangedListener(this);
        etPhone.addTextChangedListener(this);

        updateScreenNameToAnalytics(getString(R.string.screen_ContactCBN), "Menu > Contact CBN", "Menu",
                "Menu > Contact CBN", "Menu > Contact CBN");

        contactViewModel = ViewModelProviders.of(getActivity()).get(ContactViweModel.class);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restore the form only if it was saved moments ago (e.g. a configuration change)
        if (contactViewModel.getState() && System.currentTimeMillis() - contactViewModel.getTime() < 1500) {
            etTopic.setText(contactViewModel.getTopicSelcted());
            // The topic object is restored along with its label text, because `nullCheck` looks at
            // `topicSelected`, not at the text field.
            topicSelected = contactViewModel.getTopicSelectedObject();
            etFirstName.setText(contactViewModel.getFirstName());
            etLastName.setText(contactViewModel.getLastName());
            etComment.setText(contactViewModel.getComments());
            etEmail.setText(contactViewModel.getEmail());
            etPhone.setText(contactViewModel.getPhone());
            // Recomputes the button state from the restored values.
            nullCheck();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Concatenating with "" turns each `Editable` into a `String`; the timestamp is what
        // `onResume` compares against its 1500 ms window.
        contactViewModel.SaveContactViewModel(true, etTopic.getText() + "", etFirstName.getText() + "",
                etLastName.getText() + "", etComment.getText() + "", etEmail.getText() + "",
                etPhone.getText() + "", System.currentTimeMillis(), topicSelected);

        hideLoader();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_menu) {
            mCallback.openDrawer();
        } else if (view.getId() == R.id.btn_send) {
            // Sends only if the trimmed email passes `Utilities.isEmailValid` and the trimmed
            // phone is either empty or 10 to 13 characters long; for example, "555 1234" has
            // length 8 and blocks sending, while an empty phone is accepted.
            if (Utilities.isEmailValid(etEmail.getText().toString().trim()) && (etPhone.getText().toString().trim().length() == 0 || (etPhone.getText().toString().trim().length() >= 10 && etPhone.getText().toString().trim().length() <= 13))) {
                // The animation is reverted in `messageSubmitted` or `onError`.
                btnSend.startAnimation();

                // The topic is sent as its label, and the app-info field is always sent empty.
                contactController.sendMessage(etFirstName.getText().toString().trim(),
                        etLastName.getText().toString().trim(),
                        etEmail.getText().toString().trim(),
                        topicSelected.getLabel(),
                        etComment.getText().toString().trim(),
                        "",
                        etPhone.getText().toString().trim());
            }

            // These error checks run whether or not the message was sent; `nullCheck` clears each
            // error once its field becomes valid.
            if (!Utilities.isEmailValid(etEmail.getText().toString().trim())) {
                tilEmail.setError("Enter valid email");
            }

            if (etPhone.getText().toString().trim().length() != 0 && (etPhone.getText().toString().trim().length() < 10 || etPhone.getText().toString().trim().length() > 13)) {
                tilPhone.setError("Enter valid phone number");
            }
        } else if (view.getId() == R.id.et_topic) {
            if (getActivity() != null) {
                // The first tap fetches topics, and `topicsFetched` then opens the picker itself.
                if (topics.size() == 0) {
                    contactController.fetchTopics();
                } else {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    TopicFragment topicFragment = TopicFragment.newInstance(topics, "contact");
                    // Makes the picker's result return to `onActivityResult` under
                    // `TopicFragment.REQUEST_CODE`.
                    topicFragment.setTargetFragment(this, TopicFragment.REQUEST_CODE);
                    topicFragment.show(fm, "TopicFragment");
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Fires for the five watched fields; the topic field is not watched, so `onActivityResult`
        // calls `nullCheck` directly.
        nullCheck();
    }

    @Override
    public void onAlertDialogClickListener(boolean isRetry) {
    }

    @Override
    public void onError(String error) {
        // Reverts the send animation started in `onClick` so the user can retry.
        super.onError(error);
        nullCheck();
        btnSend.revertAnimation();
    }

    private void nullCheck() {
        // Requires a non-blank comment, a non-blank email and a topic with a non-blank label;
        // names and phone are optional, and the email format is checked only in `onClick`.
        boolean isValid = etComment.getText().toString().trim().length() > 0 && etEmail.getText().toString().trim().length() > 0
                && topicSelected != null && topicSelected.getLabel().trim().length() > 0;

        // `btnSend` is null before `onCreateView` and the context is null once detached, so both
        // are checked before any colour lookup.
        if (isValid && btnSend != null && getContext() != null) {
            btnSend.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bright_blue_new));
        } else if (btnSend != null && getContext() != null) {
            btnSend.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.button_disabled));
        }


        if (btnSend != null && getContext() != null)
            btnSend.setEnabled(isValid);

        // This only clears errors; they are set only in `onClick`.
        if (Utilities.isEmailValid(etEmail.getText().toString().trim())) {
            tilEmail.setError(null);
        }

        if (etPhone.getText().toString().trim().length() == 0 || (etPhone.getText().toString().trim().length() >= 10 && etPhone.getText().toString().trim().length() <= 13)) {
            tilPhone.setError(null);
        }
    }

    @Override
    public void topicsFetched(List<PrayerTopics.Topic> topics) {
        // The cached list is cleared and refilled in place rather than replaced, so `topics` keeps
        // pointing at the same list object.
        this.topics.clear();
        this.topics.addAll(topics);
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            TopicFragment topicFragment = TopicFragment.newInstance(this.topics, "contact");
            topicFragment.setTargetFragment(this, TopicFragment.REQUEST_CODE);
            topicFragment.show(fm, "TopicFragment");
        }
    }

    @Override
    public void messageSubmitted() {

        // Skipped if the fragment has no context, such as after it is detached.
        if (getContext() != null) {
            mCallback.hideKeyBoard();
            btnSend.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.button_disabled));
            btnSend.revertAnimation();
            // `topicSelected` is cleared before the fields, so the `nullCheck` triggered by each
            // `setText` sees an invalid form and keeps the button disabled.
            topicSelected = null;
            etTopic.setText("");
            etFirstName.setText("");
            etLastName.setText("");
            etEmail.setText("");
            etComment.setText("");
            etPhone.setText("");
            viewFocus.requestFocus();

            new AlertDialog.Builder(getActivity())
                    .setTitle("Success")
                    .setMessage("Your message has been successfully sent")
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                    })
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only handles the topic picker; the chosen topic arrives as a parcelable extra under
        // "TOPIC".
        if (requestCode == TopicFragment.REQUEST_CODE) {
            if (data.hasExtra("TOPIC")) {
                topicSelected = data.getParcelableExtra("TOPIC");
                etTopic.setText(topicSelected.getLabel());
                nullCheck();
            }
        }
    }
}
