/*
 * Screen where a signed-in user enters the old password, a new password and its confirmation. Each
 * edit to any field re-runs nullCheck, which enables the send button only when all three trimmed
 * fields are non-empty. A click checks that the confirmation matches and hands the request to the
 * controller. The controller answers through passwordUpdated, which swaps in a success screen, or
 * through onError, which shows a dialog. The host activity must implement IPlayerView, because
 * onAttach casts it.
 */
package com.melmetor.cbnradio.views.profile.changepassword;

import android.content.Context;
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
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.interfaces.IPlayerView;
import com.melmetor.cbnradio.views.BaseFragment;
import com.github.leandroborgesferreira.loadingbutton.customViews.CircularProgressButton;
import com.google.android.material.textfield.TextInputLayout;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener, TextWatcher, IChangePasswordFragment {
    private EditText etOldPassword, etPassword, etConfirm;
    private IPlayerView mCallback;

    private CircularProgressButton btnSend;
    private TextInputLayout tilPassword, tilConfirm, tilOldPassword;
    /**
     * Created in onAttach with this fragment as its view, so its callbacks land on passwordUpdated
     * and onError here.
     */
    private ChangePasswordController changePasswordController;

    public ChangePasswordFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is empty; the screen needs no input beyond the stored auth token.
     */
    public static ChangePasswordFragment newInstance() {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The controller is built before the cast, so it exists even when the cast then fails
            // and the rethrow ends the attach.
            changePasswordController = new ChangePasswordController(this, context);
            mCallback = (IPlayerView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding the loader on pause keeps it from still showing when the screen comes back.
        hideLoader();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the callback here is safe for onDestroyView, which runs before onDetach in the
        // fragment lifecycle and still uses mCallback.
        mCallback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A retained instance keeps the controller and fields across configuration changes, while
        // this method rebinds the views each time.
        this.setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        // Touching the content area hides the soft keyboard
        view.findViewById(R.id.sv_content1).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getActivity().getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }
                // Returning true consumes the touch, so taps on the content area only dismiss the
                // keyboard.
                return true;
            }
        });
        ImageView ivBack = view.findViewById(R.id.iv_back);
        etOldPassword = view.findViewById(R.id.et_old_password);
        etPassword = view.findViewById(R.id.et_create_password);
        etConfirm = view.findViewById(R.id.et_create_confirm_password);
        tilOldPassword = view.findViewById(R.id.old_password_wrapper);
        tilConfirm = view.findViewById(R.id.confirm_wrapper);
        tilPassword = view.findViewById(R.id.password_wrapper);

        btnSend = view.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        etOldPassword.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);
        etConfirm.addTextChangedListener(this);
        ivBack.setOnClickListener(v -> {
            requireActivity().onBackPressed();
        });
        btnSend.setInitialCorner(getResources().getDimension(R.dimen.button_corner_radius));
        // Runs once with empty fields, so the button starts disabled with the disabled colour.
        nullCheck();
        mCallback.hideKeyBoard();
        String mainScreenName = getString(R.string.screen_Home);
        // Builds breadcrumb-style screen names for analytics; subSecTwo is passed in both of the
        // last two slots.
        String subSecOne = getString(R.string.screen_sub_sec, getString(R.string.screen_Home), getString(R.string.screen_ProfileScreen));
        String subSecTwo = getString(R.string.screen_sub_sec_two, getString(R.string.screen_Home), getString(R.string.screen_ProfileScreen), getString(R.string.screen_ChangePassword));
        updateScreenNameToAnalytics(getString(R.string.screen_ChangePassword), mainScreenName, subSecOne, subSecTwo, subSecTwo);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mCallback.hideKeyBoard();
    }

    @Override
    public void onClick(View v) {
        // The auth token lookup below needs the activity, so clicks after detach are ignored.
        if (getActivity() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_send:
                // All values are trimmed before they are compared and sent. For example, a new
                // password of "abc " with a confirmation of "abc" counts as a match, and "abc" is
                // sent.
                if (etOldPassword.getText().toString().trim().length() > 0 && etPassword.getText().toString().trim().length() > 0 && etConfirm.getText().toString().trim().equals(etPassword.getText().toString().trim())) {
                    changePasswordController.changePassword(PreferenceManager.getInstance(getActivity()).getCBNAuth(), etOldPassword.getText().toString().trim(), etPassword.getText().toString().trim());
                }

                // These error checks run whether or not the request was sent. A valid form sets no
                // error here.
                if (etPassword.getText().toString().trim().length() == 0) {
                    tilPassword.setError("Enter your password");

                }
                if (!etConfirm.getText().toString().trim().equals(etPassword.getText().toString().trim())) {
                    tilConfirm.setError("The specified password do not match");
                }
                break;
        }
    }


    @Override
    public void afterTextChanged(Editable s) {
        // Shared by all three fields, so any edit re-evaluates the button and clears errors that
        // no longer apply.
        nullCheck();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {

    }

    private void nullCheck() {
        // Enabling needs only non-empty fields; whether the confirmation matches is checked on
        // click.
        boolean enableButton = etPassword.getText().toString().trim().length() > 0 &&
                etConfirm.getText().toString().trim().length() > 0 && etOldPassword.getText().toString().trim().length() > 0;
        // The null and context guards matter because this can run from text callbacks when the
        // button or context is not available.
        if (enableButton && btnSend != null && getContext() != null) {
            btnSend.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bright_blue_new));
        } else if (btnSend != null && getContext() != null) {
            btnSend.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.button_disabled));
        }
        if (btnSend != null && getContext() != null) {
            btnSend.setEnabled(enableButton);
        }

        // Errors are only cleared here, never set, so an error set on click stays until its field
        // becomes valid.
        if (etOldPassword.getText().toString().trim().length() > 0) {
            tilOldPassword.setError(null);
        }
        if (etPassword.getText().toString().trim().length() > 0) {
            tilPassword.setError(null);
        }
        if (etConfirm.getText().toString().trim().equals(etPassword.getText().toString().trim())) {
            tilConfirm.setError(null);
        }
    }

    @Override
    public void passwordUpdated() {
        // The reply can arrive after the fragment has left its activity, and then nothing is
        // shown.
        if (getActivity() != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            ChangePasswordSuccessFragment fragment = ChangePasswordSuccessFragment.newInstance();
            // commitAllowingStateLoss lets the swap go through even if the reply arrives after the
            // activity saved its state.
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragment, "ResetPasswordSuccessFragment").commitAllowingStateLoss();
        }
    }

    @Override
    public void onAlertDialogClickListener(boolean positive) {

    }

    @Override
    public void onError(String errorMsg) {
        if (getActivity() != null) {
            hideLoader();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppTheme_DialogTheme);
            // An empty message falls back to a fixed text. Both the OK button and cancellation
            // hide the loader again.
            builder.setTitle(getString(R.string.alert_error)).setMessage(errorMsg.length() > 0 ? errorMsg : "Unable to update the password.").setCancelable(
                    false)
                    .setNegativeButton(getString(R.string.alert_ok),
                            (dialog, id) -> hideLoader())
                    .setOnCancelListener(
                            dialog -> hideLoader());

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }
}
