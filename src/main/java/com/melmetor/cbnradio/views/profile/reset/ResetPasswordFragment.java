/*
 * Screen where the user enters an email to request a password reset. The send button is enabled
 * and coloured only while the trimmed field is non-empty. A tap sends the request through
 * ResetPasswordController only when the email passes validation; otherwise an inline error is
 * shown. The controller reports back through onError, which shows a blocking alert, or through
 * resetMailSent, which swaps in the success screen. The host activity must implement IPlayerView,
 * which is used to hide the keyboard when the view is created and destroyed.
 */
package com.melmetor.cbnradio.views.profile.reset;

import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.interfaces.IPlayerView;
import com.melmetor.cbnradio.views.BaseFragment;
import com.github.leandroborgesferreira.loadingbutton.customViews.CircularProgressButton;
import com.google.android.material.textfield.TextInputLayout;

public class ResetPasswordFragment extends BaseFragment implements View.OnClickListener, TextWatcher, IResetPasswordFragment {

    private EditText etEmail;
    private CircularProgressButton btnSend;
    private ResetPasswordController resetPasswordController;
    private TextInputLayout tilEmail;
    private IPlayerView mCallback;

    /**
     * Returns a new fragment with an empty arguments bundle; the fragment reads no arguments.
     */
    public static ResetPasswordFragment newInstance() {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the controller with this fragment as its view, so the controller's cast to
     * IResetPasswordFragment succeeds. It then casts the host to IPlayerView; a host that does not
     * implement it gets a rethrown ClassCastException, which stops the attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            resetPasswordController = new ResetPasswordController(this, context);
            mCallback = (IPlayerView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    /**
     * Drops the host reference. onDestroyView runs before onDetach in the fragment lifecycle, so
     * the mCallback call there still has the host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    /**
     * Hides the loader whenever the screen leaves the foreground, so it is not still showing on
     * return.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideLoader();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment instance, and with it the controller, across configuration changes
        // such as rotation.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        // Tapping the content background hides the soft keyboard if some view has focus; returning
        // true consumes the touch.
        view.findViewById(R.id.sv_content1).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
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
        etEmail = view.findViewById(R.id.et_email);
        tilEmail = view.findViewById(R.id.email_wrapper);
        btnSend = view.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        etEmail.addTextChangedListener(this);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().onBackPressed();
            }
        });
        btnSend.setInitialCorner(getResources().getDimension(R.dimen.button_corner_radius));
        // Sets the button's starting enabled state and colour from whatever text the field already
        // holds.
        nullCheck();
        mCallback.hideKeyBoard();
        String sHome = getString(R.string.screen_Home);
        // Sub-section names for analytics are formatted from the Home, Login and ResetPassword
        // screen names. The deepest one is passed for both of the last two arguments.
        String sSubSec = getString(R.string.screen_sub_sec, getString(R.string.screen_Home), getString(R.string.screen_Login));
        String sSubSecTwo = getString(R.string.screen_sub_sec_two, getString(R.string.screen_Home), getString(R.string.screen_Login), getString(R.string.screen_ResetPassword));
        updateScreenNameToAnalytics(getString(R.string.screen_ResetPassword), sHome, sSubSec, sSubSecTwo, sSubSecTwo);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mCallback.hideKeyBoard();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onAlertDialogClickListener(boolean action) {
        //TO BE IMPLEMENTED IF NEEDED
    }

    @Override
    public void onClick(View view) {
        // Only the send button is handled, and only while the fragment is attached to an activity.
        if (getActivity() != null && view.getId() == R.id.btn_send) {
            // The email is checked after trimming, so an address typed with surrounding spaces is
            // sent without them. An invalid address sends nothing and sets the field error
            // instead.
            if (Utilities.isEmailValid(etEmail.getText().toString().trim())) {
                resetPasswordController.resetPassword(etEmail.getText().toString().trim());
            }
            if (!Utilities.isEmailValid(etEmail.getText().toString().trim())) {
                tilEmail.setError("Enter valid email");
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit so the button state follows the field's contents.
        nullCheck();
    }

    /**
     * Enables the button when the trimmed text is non-empty, not when it is a valid email. For
     * example, "   " disables it, while "a" enables it even though a tap will then show the error.
     * The field error is cleared only once the text validates, so it stays visible while an
     * invalid address is being corrected.
     */
    private void nullCheck() {
        boolean emailText = etEmail.getText().toString().trim().length() > 0;

        if (emailText
                && btnSend != null && getContext() != null) {
            btnSend.setBackgroundColor(ContextCompat.getColor(getContext(), R.color
                    .bright_blue_new));
        } else if (btnSend != null && getContext() != null) {
            btnSend.setBackgroundColor(ContextCompat.getColor(getContext(), R.color
                    .button_disabled));
        }

        if (btnSend != null && getContext() != null) {
            btnSend.setEnabled(emailText);
        }
        if (Utilities.isEmailValid(etEmail.getText().toString().trim())) {
            tilEmail.setError(null);
        }
    }

    /**
     * Shows a non-cancelable error alert, with a fixed hint when the message is empty. The loader
     * is hidden before the alert shows and again when OK is pressed. Nothing happens if the
     * fragment is no longer attached.
     */
    @Override
    public void onError(String error) {
        if (getActivity() != null) {
            hideLoader();
            new AlertDialog.Builder(getActivity(), R.style.Theme_AppTheme_DialogTheme)
                    .setTitle(getString(R.string.alert_error))
                    .setMessage(error.length() > 0 ? error : "Please check the email you entered.")
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hideLoader();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            ResetPasswordFragment.this.hideLoader();
                        }
                    })
                    .show();
        }
    }

    /**
     * Replaces the fragment container with the success screen. commitAllowingStateLoss lets the
     * commit go through even if the response arrives after the activity saved its state, where
     * commit would throw.
     */
    @Override
    public void resetMailSent() {
        if (getActivity() != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            ResetPasswordSuccessFragment fragment = ResetPasswordSuccessFragment.newInstance();
            fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, "ResetPasswordSuccessFragment")
                    .commitAllowingStateLoss();
        }
    }
}
