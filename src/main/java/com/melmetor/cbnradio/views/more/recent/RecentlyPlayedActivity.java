package com.melmetor.cbnradio.views.more.recent;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.views.BaseAppCompactActivity;

/**
 * Hosts RecentlyPlayedFragment for the station HomeActivity passes in the "STATION" extra. The
 * fragment's back button finishes this activity through onBackPressed.
 */
public class RecentlyPlayedActivity extends BaseAppCompactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before setContentView, so a device flagged portrait-only has rotation locked
        // before the layout is built.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_recently_played);

        // On recreation the fragment manager restores the fragment, so it is only added once.
        if (savedInstanceState == null) {
            // If the extra is missing, null is handed to the fragment.
            Station station = getIntent().getParcelableExtra("STATION");
            RecentlyPlayedFragment fragment = RecentlyPlayedFragment.newInstance(station);
            // Replacing keeps only one fragment in fl_container; the tag names it for later
            // lookup.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, fragment, "RecentlyPlayedFragment").commit();
        }
    }

    @Override
    public void onAlertDialogClickListener(boolean action) {

    }
}
