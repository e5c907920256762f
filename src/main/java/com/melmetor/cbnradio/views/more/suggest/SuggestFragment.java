/*
 * Shows the song-suggestion form and hands its input to SuggestController. Send is enabled only
 * while song, artist and email are non-blank. Pressing it checks the email format, maps the
 * station to a request id and calls suggest. The controller answers through onError, which shows a
 * dialog, or onSongSuggested, which clears the form and notifies the host. Field values go to an
 * activity-scoped SuggestViewModel on pause and come back on a resume within 1.5 seconds.
 */
package com.melmetor.cbnradio.views.more.suggest;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.lifecycle.ViewModelProviders;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.views.BaseFragment;
import com.google.android.material.textfield.TextInputLayout;

public class SuggestFragment extends BaseFragment implements TextWatcher, View.OnClickListener, ISuggestFragment, CBNKeys {


    /**
     * Host activity, set in onAttach and cleared in onDetach; onSongSuggested checks it for null.
     */
    private OnFragmentInteractionListener mListener;
    private Button btnSend;
    private EditText etSong;
    private EditText etArtist;
    private EditText etEmail;
    private View viewFocus;
    private TextInputLayout tilEmail;
    private AppCompatCheckBox checkBox;
    /**
     * Read from the STATION argument in onCreateView; stays null when the fragment has no
     * arguments.
     */
    private Station station;

    private SuggestController suggestController;
    SuggestViewModel suggestViewModel;

    public SuggestFragment() {
        // Required empty public constructor
    }


    /**
     * Stores the station under the STATION key that onCreateView reads back, so a fragment
     * recreated through the empty constructor keeps its station.
     */
    public static SuggestFragment newInstance(Station station) {
        SuggestFragment fragment = new SuggestFragment();
        Bundle args = new Bundle();
        args.putParcelable("STATION", station);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_suggest, container, false);

        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens, keeping the
        // focused field visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


        btnSend = root.findViewById(R.id.btn_send);
        etSong = root.findViewById(R.id.et_song);
        etArtist = root.findViewById(R.id.et_artist);
        etEmail = root.findViewById(R.id.et_email);
        checkBox = root.findViewById(R.id.cb_email);
        tilEmail = root.findViewById(R.id.emailWrapper);
        viewFocus = root.findViewById(R.id.focus_thief);

        ImageView ivBack = root.findViewById(R.id.iv_back);


        if (getArguments() != null) {
            station = getArguments().getParcelable("STATION");
        }

        // Sets the button's first state from the fields as inflated, before the watchers below are
        // attached.
        btnSend.setEnabled(checkValid());

        ivBack.setOnClickListener(this);
        etSong.addTextChangedListener(this);
        etArtist.addTextChangedListener(this);
        etEmail.addTextChangedListener(this);
        btnSend.setOnClickListener(this);

        String screen = getString(R.string.screen_Player);
        String screenLabel = getString(R.string.screen_sub_sec, getString(R.string.screen_Player),
                getString(R.string.screen_SuggestSong));

        updateScreenNameToAnalytics(getString(R.string.screen_SuggestSong), screen,screenLabel,screenLabel, screenLabel);

        // Scoped to the activity, so the instance and the values saved in onPause outlive this
        // fragment's view.
        suggestViewModel = ViewModelProviders.of(getActivity()).get(SuggestViewModel.class);


        return root;
    }

    /**
     * Creates the controller here, before onCreateView runs. The host must implement
     * OnFragmentInteractionListener, or attaching fails with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            suggestController = new SuggestController(this, context);
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Returns true when all three fields have non-blank trimmed text, so a field of only spaces
     * counts as empty. Email format is not part of this test; it is checked on send. As a side
     * effect, it clears the email error once the typed address becomes valid.
     */
    private boolean checkValid() {
        if(Utilities.isEmailValid(etEmail.getText().toString().trim())) {
            tilEmail.setError(null);
        }

        return (etSong.getText().toString().trim().length() > 0 && etArtist.getText().toString().trim()
                .length() > 0 && etEmail.getText().toString().trim().length() > 0);


    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Runs after each edit in any of the three watched fields, so the button follows the form as
     * the user types.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        btnSend.setEnabled(checkValid());
    }

    @Override
    public void onError(String error) {
        // The controller may answer after the fragment has left its activity; then there is
        // nothing to show the dialog on.
        if (getActivity() != null) {
            hideLoader();
            // An empty message falls back to a fixed connection text; both the OK button and a
            // cancel hide the loader again.
            new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.Theme_AppTheme_DialogTheme)
                    .setTitle(getString(R.string.alert_error))
                    .setMessage(error.length() > 0 ? error : "Unable to connect to server.")
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            hideLoader();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            hideLoader();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else if (view.getId() == R.id.btn_send) {
            // An invalid address puts the error on the email wrapper and sends nothing; the error
            // stays until checkValid sees a valid address.
            if(!Utilities.isEmailValid(etEmail.getText().toString().trim())) {
                tilEmail.setError("Enter valid email");
            } else {
                // Only two stations have request names: CBNRadio6 sends christmas, CBNRadio8 sends
                // crosscountry, and any other station sends a null id.
                String stationId = null;
                if (station.getStationId().equals("CBNRadio6")) {
                    stationId = "christmas";
                } else if (station.getStationId().equals("CBNRadio8")) {
                    stationId = "crosscountry";
                }
                // All three texts are trimmed, and the checkbox travels as the string true or
                // false.
                suggestController.suggest(etSong.getText().toString().trim(), etArtist.getText().toString().trim(), etEmail.getText().toString().trim(), stationId, checkBox.isChecked() ? "true" : "false");
            }
        }
    }

    @Override
    public void onAlertDialogClickListener(boolean positive) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // state is true after any earlier onPause, so values come back only when that save is
        // under 1500 ms old. Saved at t and resumed at t+800 restores them; resumed at t+2000
        // keeps what the fields already hold.
        if(SuggestViewModel.state && (System.currentTimeMillis() - suggestViewModel.getTime()) < 1500){
            etSong.setText(suggestViewModel.getSongName());
            etArtist.setText(suggestViewModel.getArtistName());
            etEmail.setText(suggestViewModel.getEmail());
            checkBox.setChecked(suggestViewModel.isSubscribe());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Concatenating with an empty string turns each Editable into a String; the time stamp is
        // what onResume compares against.
        suggestViewModel.SaveSuggestViewModel(true,""+etSong.getText(),
                ""+etArtist.getText(),
                ""+etEmail.getText(),
                System.currentTimeMillis(),
                checkBox.isChecked());
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to be notified when a song has been suggested.
     */
    public interface OnFragmentInteractionListener {
        void onSongSuggested();
    }

    @Override
    public void onSongSuggested(){
        // Clearing the fields fires afterTextChanged, which disables Send again; focus then moves
        // to the focus_thief view, away from the inputs.
        etSong.setText("");
        etArtist.setText("");
        etEmail.setText("");
        checkBox.setChecked(false);
        viewFocus.requestFocus();
        // mListener is null after onDetach, when the host no longer needs telling.
        if (mListener != null) mListener.onSongSuggested();
    }
}
