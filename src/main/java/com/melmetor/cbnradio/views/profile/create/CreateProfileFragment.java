/*
 * Shows a sign-up form, checks the entered name, email, password and agreement, and passes valid
 * data to a CreateProfileController that reports back through ICreateProfileFragment. While the
 * user types or ticks the agreement box, nullCheck enables the send button only when every field
 * has text and the box is checked. It also clears field errors that are now satisfied. Pressing
 * send logs a start event, marks fields that fail the rules and calls register only when every
 * rule passes. The controller then answers through userRegistered or onError, each of which logs
 * an analytics event and shows a dialog. The host activity must implement IPlayerView; it is
 * captured in onAttach and released in onDetach.
 */
package com.melmetor.cbnradio.views.profile.create;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.analytics.CBNFireBaseAnalytics;
import com.melmetor.cbnradio.analytics.EventNames;
import com.melmetor.cbnradio.analytics.EventValues;
import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.interfaces.IPlayerView;
import com.melmetor.cbnradio.models.RegisteredUser;
import com.melmetor.cbnradio.views.BaseFragment;
import com.github.leandroborgesferreira.loadingbutton.customViews.CircularProgressButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class CreateProfileFragment extends BaseFragment implements View.OnClickListener, TextWatcher, ICreateProfileFragment {

    private CircularProgressButton btnSend;
    private EditText etFirstName;
    private EditText etLastName;
    private EditText etEmail;
    private EditText etPassword;
    private EditText etConfirm;
    private AppCompatCheckBox appCompatCheckBox;

    private TextInputLayout tilFirstName;
    private TextInputLayout tilLastName;
    private TextInputLayout tilEmail;
    private TextInputLayout tilPassword;
    private TextInputLayout tilConfirm;
    /**
     * The host activity seen as IPlayerView; it is set in onAttach and cleared to null in
     * onDetach.
     */
    private IPlayerView mCallback;

    /**
     * Created in onAttach with this fragment as its view, so the result of register comes back
     * through userRegistered or onError.
     */
    private CreateProfileController createProfileController;

    public CreateProfileFragment() {
    }

    /**
     * Stores the boolean flag in the arguments bundle under IS_FROM_PLAYER, so the value is kept
     * with the arguments when the fragment is recreated.
     */
    public static CreateProfileFragment newInstance(boolean isFromPlayer){
        CreateProfileFragment fragment = new CreateProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_FROM_PLAYER", isFromPlayer);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host does not implement IPlayerView, and the
        // exception is rethrown with the host's description, so attaching stops there. The
        // controller is built only after the cast succeeds.
        try {
            mCallback = (IPlayerView) context;
            createProfileController = new CreateProfileController(this, context);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the loader every time the fragment pauses, for example while a registration
        // request is still running.
        hideLoader();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment object across configuration changes, so the controller and callback
        // set in onAttach are kept while the view is rebuilt.
        this.setRetainInstance(true);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_create_profile, container, false);
        View viewBody = view.findViewById(R.id.sv_content1);
        // A touch anywhere on the scrolling body hides the soft keyboard of the focused view.
        // Returning true consumes the touch.
        viewBody.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getActivity().getCurrentFocus() != null) {
                        inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }
                return true;
            }
        });
        ImageView ivBack = view.findViewById(R.id.iv_back);
        etEmail = view.findViewById(R.id.et_email_create);
        etFirstName = view.findViewById(R.id.et_create_first_name);
        etLastName = view.findViewById(R.id.et_create_last_name);
        etPassword = view.findViewById(R.id.et_create_password);
        etConfirm = view.findViewById(R.id.et_create_confirm_password);
        tilFirstName = view.findViewById(R.id.first_name_wrapper);
        tilLastName = view.findViewById(R.id.last_name_wrapper);
        tilEmail = view.findViewById(R.id.email_wrapper);
        tilConfirm = view.findViewById(R.id.confirm_wrapper);
        tilPassword = view.findViewById(R.id.password_wrapper);
        btnSend = view.findViewById(R.id.btn_send);
        appCompatCheckBox = view.findViewById(R.id.cb_agree);
        TextView tvAgreement = view.findViewById(R.id.tv_agreement);
        // Lets the links in the agreement text respond to taps.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        // Ticking or unticking the agreement runs nullCheck again, because the box is one of the
        // conditions for enabling send.
        appCompatCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            nullCheck();
        });
        ivBack.setOnClickListener(v -> requireActivity().onBackPressed());
        // The font is applied to the two password wrappers only while a context is attached.
        if (getContext() != null){
            tilPassword.setTypeface(ResourcesCompat.getFont(getContext(), R.font.figtree_regular));
            tilConfirm.setTypeface(ResourcesCompat.getFont(getContext(), R.font.figtree_regular));
        }
        btnSend.setOnClickListener(this);
        // All five fields share this fragment as their TextWatcher. Only afterTextChanged does any
        // work, so nullCheck runs after every edit.
        etFirstName.addTextChangedListener(this);
        etLastName.addTextChangedListener(this);
        etEmail.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);
        etConfirm.addTextChangedListener(this);
        // Runs once at creation so the button's colour and enabled state match the current
        // contents. Empty fields leave it disabled.
        nullCheck();
        String screenText = getString(R.string.screen_CreateProfile);
        String subScreen=  getString(R.string.screen_Home);
        String subSecScreen=  getString(R.string.screen_sub_sec, getString(R.string.screen_Home), getString(R.string.screen_Login));
        String subSecTwoScreen=  getString(R.string.screen_sub_sec_two, getString(R.string.screen_Home), getString(R.string.screen_Login), getString(R.string.screen_CreateProfile));
        // Reports the screen together with its navigation path, built from the screen_sub_sec and
        // screen_sub_sec_two formats using the Home, Login and CreateProfile names. The last path
        // value is passed twice.
        updateScreenNameToAnalytics(screenText,subScreen, subSecScreen,subSecTwoScreen, subSecTwoScreen);
        return view;
    }

    @Override
    public void onAlertDialogClickListener(boolean isOkSelected) {


    }

    @Override
    public void onError(String error) {
        // Does nothing once the fragment has no activity, because getString and the dialog both
        // need it.
        if (getActivity() != null) {
            ArrayList<String> events = new ArrayList<>();
            // Logs the registration-failed event under Sign_up, using the same path values as the
            // start and success events.
            events.add(EventValues.MyCBN_Registration_Failed);
            String mainScreen = getString(R.string.screen_Home);
            String subSecScreen=  getString(R.string.screen_sub_sec, getString(R.string.screen_Home), getString(R.string.screen_Login));
            String subSecTwoScreen=  getString(R.string.screen_sub_sec_two, getString(R.string.screen_Home), getString(R.string.screen_Login), getString(R.string.screen_CreateProfile));
            CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(), getString(R.string.screen_CreateProfile), mainScreen, subSecScreen, subSecTwoScreen, subSecTwoScreen, "Title", EventNames.Sign_up, events);
            hideLoader();
            // An empty error string falls back to a fixed message. Because the dialog is not
            // cancelable, it stays until OK is pressed, and OK hides the loader again.
            new AlertDialog.Builder(getActivity(), R.style.Theme_AppTheme_DialogTheme)
                    .setTitle(getString(R.string.alert_error))
                    .setMessage(error.length() > 0 ? error : "Unable to create account")
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.alert_ok), (dialog, which) -> hideLoader()).setOnCancelListener(dialog -> hideLoader())
                    .show();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Asks the host to hide the keyboard when the view is torn down. onDestroyView runs before
        // onDetach, so mCallback is still set at this point.
        mCallback.hideKeyBoard();
    }

    @Override
    public void onClick(View view) {
        if (getActivity() != null) {
            switch (view.getId()) {
                case R.id.btn_send:
                    // The start event is logged on every press, before any validation, so it is
                    // sent even when the input is then rejected.
                    ArrayList<String> events = new ArrayList<>();
                    events.add(EventValues.MyCBN_Registration_Start);
                    String mainScreen = getString(R.string.screen_Home);
                    String subSecScreen=  getString(R.string.screen_sub_sec, getString(R.string.screen_Home), getString(R.string.screen_Login));
                    String subSecTwoScreen=  getString(R.string.screen_sub_sec_two, getString(R.string.screen_Home), getString(R.string.screen_Login), getString(R.string.screen_CreateProfile));
                    CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(), getString(R.string.screen_CreateProfile), mainScreen, subSecScreen, subSecTwoScreen, subSecTwoScreen, "Title", EventNames.Sign_up, events);
                    // Every value is trimmed, so leading or trailing spaces never count toward the
                    // length rules and never reach the controller.
                    String firstName = etFirstName.getText().toString().trim();
                    String lastName = etLastName.getText().toString().trim();
                    String email = etEmail.getText().toString().trim();
                    String password = etPassword.getText().toString().trim();
                    String confirm = etConfirm.getText().toString().trim();
                    // Each failing rule sets its own error, so several fields can show messages at
                    // once.
                    if (!Utilities.isEmailValid(email)) {
                        tilEmail.setError("Enter valid email");
                    }
                    if (firstName.length() == 0) {
                        tilFirstName.setError("Enter your first name");
                    }
                    // This check runs after the empty check. An empty first name therefore ends up
                    // showing the minimum-length message, and a name such as "Al" (2 characters)
                    // fails as well.
                    if (firstName.length() < 3) {
                        tilFirstName.setError("First name should contain minimum 3 characters");
                    }
                    if (lastName.length() == 0) {
                        tilLastName.setError("Enter your last name");
                    }
                    if (password.length() == 0) {
                        tilPassword.setError("Enter your password");
                    }
                    // Uses the same overwrite order as the first name: a blank password shows the
                    // minimum-length message, 6 characters fail and 7 pass.
                    if (password.length() < 7) {
                        tilPassword.setError("Password should contain minimum 7 characters");
                    }
                    if (!confirm.equals(password)) {
                        tilConfirm.setError("The specified password do not match");
                    }
                    // Repeats the rules as one condition: > 6 and > 2 are the same limits as the
                    // minimums of 7 and 3. Example: "Ann", "Lee", a valid email and "secret12"
                    // typed in both password fields pass every check, so register is called once
                    // for this press.
                    if (Utilities.isEmailValid(email) && password.length() > 6 && confirm.equals(password) && firstName.length() > 2 && lastName.length() > 0) {
                        createProfileController.register(firstName, lastName, email, password);
                    }
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Required by TextWatcher. It does nothing because validation runs only after the text has
     * changed.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after each edit in any of the five fields.
        nullCheck();
    }


    /**
     * Decides whether send may be enabled and clears errors that no longer apply. It never sets an
     * error; errors are set only in onClick.
     */
    private void nullCheck(){
        // Here a field only has to be non-blank after trimming. Length and match rules are left to
        // onClick, so a password of "abc" still enables the button when everything else is filled,
        // and the errors appear only on press.
        boolean valid =  (etPassword.getText().toString().trim().length() > 0 &&
                etConfirm.getText().toString().trim().length() > 0&&
                etEmail.getText().toString().trim().length() > 0 &&
                etFirstName.getText().toString().trim().length() > 0 &&
                etLastName.getText().toString().trim().length() > 0 &&
                appCompatCheckBox.isChecked());
        // The colour and enabled state are changed only when the button exists and a context is
        // attached.
        if (valid && btnSend != null && getContext() != null) {
            btnSend.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bright_blue_new));

        }else if (btnSend != null && getContext() != null){
            btnSend.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.button_disabled));
        }
        if (btnSend != null && getContext() != null) {
            btnSend.setEnabled(valid);
        }

        // Each error is cleared as soon as its own rule passes, using the same limits as onClick,
        // so a corrected field loses its message without send being pressed.
        if (Utilities.isEmailValid(etEmail.getText().toString().trim())) {
            tilEmail.setError(null);
        }
        if (etPassword.getText().toString().trim().length() > 6) {
            tilPassword.setError(null);
        }
        // Two blank password fields are equal, so the confirm error also clears when both are
        // emptied.
        if (etConfirm.getText().toString().trim().equals(etPassword.getText().toString().trim()) ) {
            tilConfirm.setError(null);
        }
        if (etFirstName.getText().toString().trim().length() > 2) {
            tilFirstName.setError(null);
        }
        if (etLastName.getText().toString().trim().length() > 0) {
            tilLastName.setError(null);
        }
    }
    @Override
    public void userRegistered(RegisteredUser registeredUser) {
        // Skipped when the fragment is no longer attached to an activity.
        if (getActivity() != null) {
            ArrayList<String> events = new ArrayList<>();
            // Logs the registration-success event with the same path values as the start and
            // failure events.
            events.add(EventValues.MyCBN_Registration_Success);
            String mainScreen = getString(R.string.screen_Home);
            String subSecScreen=  getString(R.string.screen_sub_sec, getString(R.string.screen_Home), getString(R.string.screen_Login));
            String subSecTwoScreen=  getString(R.string.screen_sub_sec_two, getString(R.string.screen_Home), getString(R.string.screen_Login), getString(R.string.screen_CreateProfile));
            CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(), getString(R.string.screen_CreateProfile), mainScreen, subSecScreen, subSecTwoScreen, subSecTwoScreen, "Title", EventNames.Sign_up, events);
            // Pressing OK pops this screen off the back stack immediately. Because the dialog is
            // not cancelable, OK is the way out.
            new AlertDialog.Builder(getActivity(), R.style.Theme_AppTheme_DialogTheme)
                    .setTitle(getString(R.string.alert_success))
                    .setMessage("Account created successfully. A mail has been sent to you for confirmation.")
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.alert_ok), (dialog, which) -> getActivity().getSupportFragmentManager().popBackStackImmediate()).setOnCancelListener(dialog -> hideLoader())
                    .show();
            HashMap<String, String> params = new HashMap<>();
            params.put("cbn.websiteKPI", "CBN Radio App - Registration");
        }
    }
}
