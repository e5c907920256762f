/*
 * A login screen with email and password fields whose edits re-run nullCheck to enable the send
 * button, plus links to the create-profile and reset-password screens. Send validates the input
 * and, when it passes, asks LoginController to authenticate. The controller answers through
 * onError, which shows an alert, or through userLoggedIn, which stores the user id and access
 * token, notifies the host, leaves the screen and updates the user in IterableApi. The host
 * activity must implement IPlayerView and is held between onAttach and onDetach. Screen views and
 * each login step are reported through CBNFireBaseAnalytics.
 */
package com.melmetor.cbnradio.views.profile.login;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.analytics.CBNFireBaseAnalytics;
import com.melmetor.cbnradio.analytics.EventNames;
import com.melmetor.cbnradio.analytics.EventValues;
import com.melmetor.cbnradio.helpers.NotificationHelper;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.interfaces.IPlayerView;
import com.melmetor.cbnradio.models.LoginResponseModel;
import com.melmetor.cbnradio.views.BaseFragment;
import com.melmetor.cbnradio.views.profile.create.CreateProfileFragment;
import com.melmetor.cbnradio.views.profile.reset.ResetPasswordFragment;
import com.github.leandroborgesferreira.loadingbutton.customViews.CircularProgressButton;
import com.google.android.material.textfield.TextInputLayout;
import com.iterable.iterableapi.IterableApi;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements View.OnClickListener, TextWatcher, ILoginFragment {

    private EditText etEmail;
    private EditText etPassword;
    private TextInputLayout tilEmail;
    private TextInputLayout tilPassword;
    private CircularProgressButton btnSend;
    /**
     * Created anew in every onAttach, with this fragment as its view and the host as its context.
     */
    private LoginController loginController;
    private IPlayerView mCallback;
    /**
     * Read from the arguments in onCreate and passed on to CreateProfileFragment and to the host's
     * loggedIn.
     */
    private boolean isFromPlayer;

    /**
     * Bundle key shared by newInstance and onCreate for the isFromPlayer flag.
     */
    private static String IS_FROM_PLAYER = "IS_FROM_PLAYER";

    public LoginFragment() {
        // Required empty public constructor
    }

    /**
     * isFromPlayer travels in the argument bundle, so the fragment manager restores it when it
     * recreates the fragment.
     */
    public static LoginFragment newInstance(boolean isFromPlayer) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_FROM_PLAYER, isFromPlayer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the loader whenever the screen is paused, including one left from a request still
        // in flight.
        hideLoader();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallback = (IPlayerView) context;
            // Built here because the controller needs the context. When the cast above fails, this
            // line is never reached and the exception below is thrown.
            loginController = new LoginController(this, context);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, isFromPlayer keeps its default of false.
        if (getArguments() != null) {
            isFromPlayer = getArguments().getBoolean(IS_FROM_PLAYER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The retained instance keeps isFromPlayer across configuration changes, while onAttach
        // replaces the controller with one bound to the new context.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // Every touch on sv_content1 is consumed, returning true even when the activity or the
        // focus is missing. The keyboard is hidden only when some view has focus.
        view.findViewById(R.id.sv_content1).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() == null) return true;
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getActivity().getCurrentFocus() == null) return true;
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                return true;
            }
        });

        ImageView ivBack = view.findViewById(R.id.iv_back);
        etEmail = view.findViewById(R.id.et_email);
        etPassword = view.findViewById(R.id.et_password);
        tilEmail = view.findViewById(R.id.email_wrapper);
        tilPassword = view.findViewById(R.id.password_wrapper);
        if (getContext() != null) {
            // The password wrapper gets the figtree_regular font; this is skipped while there is
            // no context.
            tilPassword.setTypeface(ResourcesCompat.getFont(getContext(), R.font.figtree_regular));
        }
        TextView tvCreateProfile = view.findViewById(R.id.tv_create_profile);
        TextView tvForgotPassword = view.findViewById(R.id.tv_forgot_password);
        btnSend = view.findViewById(R.id.btn_send);
        TextView tvBuild=view.findViewById(R.id.tv_build);
        tvCreateProfile.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        etEmail.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);

        // The back arrow behaves like the system Back key on the host activity.
        ivBack.setOnClickListener(view1 -> requireActivity().onBackPressed());

        // Sets the starting corner radius of the progress button from the button_corner_radius
        // dimension.
        btnSend.setInitialCorner(getResources().getDimension(R.dimen.button_corner_radius));

        // Sets the button state for the initial text, disabled when either field is empty.
        nullCheck();
        // getActivity() is not null-checked here; the fragment is attached while its view is being
        // created.
        String titleName = getActivity().getString(R.string.screen_Home);
        // The screen label is screen_sub_sec formatted with the Home and Login screen names; the
        // same label is built for every analytics event on this screen.
        String currentScreen = getString(R.string.screen_sub_sec, getString(R.string.screen_Home), getString(R.string.screen_Login));
        updateScreenNameToAnalytics(getString(R.string.screen_Login), titleName, currentScreen, currentScreen, currentScreen);
        // Shows a fixed build label in tv_build.
        tvBuild.setText("V: 3.76");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mCallback.hideKeyBoard();
    }

    @Override
    public void onClick(View view) {
        if (getActivity() == null) return;

        // Uses the activity's fragment manager, so each replace swaps this fragment out of
        // R.id.fragment_container.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        if (view.getId() == R.id.tv_create_profile) {
            CreateProfileFragment createProfileFragment = CreateProfileFragment.newInstance(isFromPlayer);
            // The replace is not added to the back stack, so popping the back stack does not bring
            // this login screen back.
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, createProfileFragment, "CreateProfileFragment")
                    .commit();
            // Navigation analytics carry the link name and EventValues.Stations, sent as a
            // NavigationClick event.
            ArrayList<String> transitValues = new ArrayList<>();
            transitValues.add("Create Profile");
            transitValues.add(EventValues.Stations);
            String titleName = getActivity().getString(R.string.screen_Home);
            String currentScreen = getString(R.string.screen_sub_sec, getString(R.string.screen_Home), getString(R.string.screen_Login));
            CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(), getString(R.string.screen_Login), titleName, currentScreen, currentScreen, currentScreen, EventValues.Title, EventNames.NavigationClick, transitValues);

        } else if (view.getId() == R.id.tv_forgot_password) {
            ResetPasswordFragment resetPasswordFragment = ResetPasswordFragment.newInstance();
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, resetPasswordFragment, "ResetPasswordFragment")
                    .commit();
            ArrayList<String> transitValues = new ArrayList<>();
            transitValues.add("Forgot Password");
            transitValues.add(EventValues.Stations);
            String titleName = getActivity().getString(R.string.screen_Home);
            String currentScreen = getString(R.string.screen_sub_sec, getString(R.string.screen_Home), getString(R.string.screen_Login));
            CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(), getString(R.string.screen_Login), titleName, currentScreen, currentScreen, currentScreen, EventValues.Title, EventNames.NavigationClick, transitValues);


        } else if (view.getId() == R.id.btn_send) {
            // The login-start event is sent on every press, before any validation.
            ArrayList<String> transitValues = new ArrayList<>();
            transitValues.add(EventValues.MyCBN_Login_Start);
            String titleName = getActivity().getString(R.string.screen_Home);
            String currentScreen = getString(R.string.screen_sub_sec, getString(R.string.screen_Home), getString(R.string.screen_Login));
            CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(), getString(R.string.screen_Login), titleName, currentScreen, currentScreen, currentScreen, "Title", EventNames.Login, transitValues);

            // Authentication is requested only for a valid email and a non-empty trimmed password.
            // Both are sent trimmed, so spaces around the password are dropped.
            if (Utilities.isEmailValid(etEmail.getText().toString().trim()) && etPassword.getText().toString().trim().length() != 0) {
                loginController.register(etEmail.getText().toString().trim(), etPassword.getText().toString().trim());

            }


            // An invalid email gets an error and the keyboard is hidden. An empty password shows
            // no error here, but nullCheck then keeps the button disabled.
            if (!Utilities.isEmailValid(etEmail.getText().toString().trim())) {
                tilEmail.setError("Enter valid email");
                mCallback.hideKeyBoard();
            }
        }

    }

    @Override
    public void onAlertDialogClickListener(boolean withClick) {

    }

    @Override
    public void onError(String error) {
        // Returns early once detached, because the dialog and the strings need the activity.
        if (getActivity()==null) return;

        // Stops the loader before the alert, and the login-failed event is then reported.
        hideLoader();
        String titleName = getActivity().getString(R.string.screen_Home);
        String currentScreen = getString(R.string.screen_sub_sec, getString(R.string.screen_Home), getString(R.string.screen_Login));
        ArrayList<String> transitValues = new ArrayList<>();
        transitValues.add(EventValues.MyCBN_Login_Failed);
        CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(), getString(R.string.screen_Login), titleName, currentScreen, currentScreen, currentScreen, "Title", EventNames.Login, transitValues);
        // The dialog cannot be cancelled by Back or an outside touch, so OK is the way out, and it
        // hides the loader again. An empty message falls back to the generic credentials text.
        new AlertDialog.Builder(getActivity(), R.style.Theme_AppTheme_DialogTheme)
                .setTitle(getString(R.string.alert_error))
                .setMessage(error.length() > 0 ? error : "Unable to login. Please check your login credentials.")
                .setCancelable(false)
                .setNegativeButton(getString(R.string.alert_ok), (dialog, which) -> hideLoader())
                .setOnCancelListener(dialog -> hideLoader()).show();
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
     * The button is enabled only when both trimmed fields are non-empty. For example, email "a"
     * with a password of one space gives false, so the button is disabled with the button_disabled
     * color. Color and enabled state wait for btnSend and a context.
     */
    private void nullCheck() {
        boolean isEnabled;

        isEnabled = etPassword.getText().toString().trim().length() > 0 && etEmail.getText().toString().trim().length() > 0;
        if (isEnabled && btnSend != null && getContext() != null) {
            btnSend.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bright_blue_new));
        } else if (btnSend != null && getContext() != null) {
            btnSend.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.button_disabled));
        }

        if (btnSend != null && getContext() != null) {
            btnSend.setEnabled(isEnabled);
        }

        // Only a valid email clears its error; an invalid one leaves the error that onClick set.
        if (Utilities.isEmailValid(etEmail.getText().toString().trim())) {
            tilEmail.setError(null);
        }

        // The password error clears at eight or more trimmed characters; a shorter password leaves
        // any existing error in place.
        if (etPassword.getText().toString().trim().length() >= 8) {
            tilPassword.setError(null);
        }
    }


    @Override
    public void userLoggedIn(LoginResponseModel loginResponseModel) {
         // When detached, nothing is stored here, though LoginController still stores the user
         // name and email after this returns.
         if (getActivity()==null) return;

            String userId = loginResponseModel.getContactId();
            // The contact id is saved before the check below, so an empty or null id still reaches
            // saveUserId and the analytics property.
            PreferenceManager.getInstance(getContext()).saveUserId(userId);
            CBNFireBaseAnalytics.setUserPropertyLoginStatusAnalytics(getActivity(), "logged_in", userId);
            String titleName = getActivity().getString(R.string.screen_Home);
            String currentScreen = getString(R.string.screen_sub_sec, getString(R.string.screen_Home), getString(R.string.screen_Login));
            ArrayList<String> transitValues = new ArrayList<>();
            transitValues.add(EventValues.MyCBN_Login_Success);
            CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(), getString(R.string.screen_Login), titleName, currentScreen, currentScreen, currentScreen, "Title", EventNames.Login, transitValues);
            // Cancels the app's notification through NotificationHelper once the user is logged
            // in.
            NotificationHelper.cancelNotification(getActivity());
            Toast.makeText(getActivity(), "You have successfully logged in to your account", Toast.LENGTH_SHORT).show();
            // The host is told before the access token is stored on the next line, passing along
            // whether the login began from the player.
            mCallback.loggedIn(isFromPlayer, loginResponseModel);
            PreferenceManager.getInstance(getContext()).setAccessToken(loginResponseModel);
            mCallback.hideKeyBoard();
            // Leaves the login screen. The steps after it use only the local userId and the
            // IterableApi singleton.
            getActivity().onBackPressed();
            // The user update runs only for a non-empty contact id, which is sent as
            // internetContactId. A JSONException while building the object is printed, and the
            // update is skipped.
            if (userId!=null && !userId.isEmpty()){
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("internetContactId", userId);
                    IterableApi.getInstance().updateUser(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

    }
}
