/*
 * A screen with one email field and a send button. Each text change re-runs nullCheck, which
 * enables and colors the button only when the trimmed email is non-empty, and clears the field's
 * error once the address is valid. Pressing send checks the address again with
 * Utilities.isEmailValid. A valid address pops this screen off the back stack; an invalid one puts
 * an error on the field. The host activity must implement IPlayerView. It is held from attach to
 * detach and is used to hide the keyboard when the view is destroyed.
 */
package com.melmetor.cbnradio.views.profile.edit;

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

import androidx.core.content.ContextCompat;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.interfaces.IPlayerView;
import com.melmetor.cbnradio.views.BaseFragment;
import com.github.leandroborgesferreira.loadingbutton.customViews.CircularProgressButton;
import com.google.android.material.textfield.TextInputLayout;

public class EditAccountFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    private CircularProgressButton btnSend;

    private EditText etEmail;
    private TextInputLayout tilEmail;

    /**
     * Host activity, cast in onAttach and cleared in onDetach, so it is null while the fragment is
     * detached.
     */
    private IPlayerView mCallback;

    public EditAccountFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty argument bundle, because the screen takes no parameters.
     */
    public static EditAccountFragment newInstance() {
        EditAccountFragment fragment = new EditAccountFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAlertDialogClickListener(boolean withClick) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement IPlayerView makes this cast fail; the exception is
            // rethrown with the host's toString so the failure names the activity.
            mCallback = (IPlayerView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the loader whenever the screen is paused, so a loader started here does not
        // outlive the visible screen.
        hideLoader();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment instance across configuration changes, so its fields survive
        // activity recreation, while the views are still inflated anew on each call.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_edit_account, container, false);

        // Touching the scroll area hides the keyboard. The touch is not consumed, so the scroll
        // view still scrolls.
        view.findViewById(R.id.sv_content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() == null || getActivity().getCurrentFocus() == null) return false;
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                return false;
            }
        });

        // Unlike the sv_content listener, this one returns true, so it consumes every touch on
        // sv_content1 even when nothing is focused; that view gets no touch handling of its own.
        view.findViewById(R.id.sv_content1).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() == null || getActivity().getCurrentFocus() == null) return true;
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                return true;
            }
        });

        ImageView ivBack = view.findViewById(R.id.iv_back);
        etEmail = view.findViewById(R.id.et_email_create);
        tilEmail = view.findViewById(R.id.email_wrapper);
        btnSend = view.findViewById(R.id.btn_send);

        ivBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                requireActivity().onBackPressed();
            }
        });

        // The fragment itself handles the send click and the email text changes, through its
        // OnClickListener and TextWatcher methods.
        btnSend.setOnClickListener(this);
        etEmail.addTextChangedListener(this);

        // Sets the button state for the text already present; for an empty field that means
        // disabled with the button_disabled color.
        nullCheck();
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // onDestroyView runs before onDetach, so mCallback is still set here.
        mCallback.hideKeyBoard();
    }

    @Override
    public void onClick(View view) {
        if (getActivity() == null) return;
        if (view.getId() == R.id.btn_send) {
            // The trimmed text is validated. A valid address only pops this fragment off the back
            // stack immediately, and only when a fragment manager is present.
            if (Utilities.isEmailValid(etEmail.getText().toString().trim())) {
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStackImmediate();
                }
            }
            // The second check covers the invalid case. The error set here stays until nullCheck
            // sees a valid address.
            if (!Utilities.isEmailValid(etEmail.getText().toString().trim())) {
                tilEmail.setError("Enter valid email");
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
        nullCheck();
    }

    /**
     * Recomputes the button from the email field after every edit: enabled with bright_blue_new
     * when the trimmed text is non-empty, disabled with button_disabled otherwise. For example, a
     * field holding only spaces trims to length 0 and disables the button. Color and enabled state
     * are left alone while btnSend or the context is missing.
     */
    private void nullCheck() {
        boolean isEnabled;

        isEnabled = etEmail.getText().toString().trim().length() > 0;
        if (isEnabled && btnSend != null && getContext() != null) {
            btnSend.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bright_blue_new));
        } else if (btnSend != null && getContext() != null) {
            btnSend.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.button_disabled));
        }

        if (btnSend != null && getContext() != null) {
            btnSend.setEnabled(isEnabled);
        }

        // Only a valid address clears the error. An invalid one leaves an existing error in place,
        // and errors are set only in onClick.
        if (Utilities.isEmailValid(etEmail.getText().toString().trim())) {
            tilEmail.setError(null);
        }
    }
}
