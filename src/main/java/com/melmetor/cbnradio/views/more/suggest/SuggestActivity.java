package com.melmetor.cbnradio.views.more.suggest;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.views.BaseAppCompactActivity;

/**
 * Hosts SuggestFragment for the station HomeActivity passes in the "STATION" extra. Once the
 * server accepts a suggestion the user is told and the activity closes.
 */
public class SuggestActivity extends BaseAppCompactActivity implements SuggestFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before setContentView, so a device flagged portrait-only has rotation locked
        // before the layout is built.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_suggest);

        // On recreation the fragment manager restores the fragment, so it is only added once.
        if (savedInstanceState == null) {
            // If the extra is missing, null is handed to the fragment.
            Station station = getIntent().getParcelableExtra("STATION");
            SuggestFragment fragment = SuggestFragment.newInstance(station);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, fragment, "SuggestFragment").commit();
        }
    }

    /**
     * Called by SuggestFragment. The toast still shows after finish closes this activity.
     */
    @Override
    public void onSongSuggested() {
        Toast.makeText(this, R.string.screens_song_suggested, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onAlertDialogClickListener(boolean action) {

    }
}
