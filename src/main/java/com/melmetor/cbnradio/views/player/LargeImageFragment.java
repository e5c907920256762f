package com.melmetor.cbnradio.views.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.views.BaseFragment;

/**
 * The large artwork of the expanded player sheet, placed by PlayerBottomSheetFragment in
 * fl_options_container. It shows the station's current playing image, or the radio placeholder
 * while there is none.
 */
public class LargeImageFragment extends BaseFragment {

    private Station station;
    private ImageView ivLargeImage;

    public LargeImageFragment() {
    }

    /**
     * The station may be null; the placeholder is shown until loadImage gives one.
     */
    public static LargeImageFragment newInstance(Station station) {
        LargeImageFragment fragment = new LargeImageFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("STATION", station);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays null when created with a null station; onCreateView then shows the
            // placeholder.
            station = getArguments().getParcelable("STATION");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_large_image, container, false);
        ivLargeImage = view.findViewById(R.id.iv_large_image);
        loadImage(station);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that loadImage between onDestroyView and the next onCreateView only stores
        // the station instead of drawing into a dead view.
        ivLargeImage = null;
    }

    /**
     * The station is kept, so a call that arrives before the view exists is shown once
     * onCreateView runs.
     */
    public void loadImage(Station station) {
        this.station = station;
        if (ivLargeImage == null) {
            return;
        }
        // A null station or a null image URL leaves Glide on the placeholder, since no fallback or
        // error drawable is set.
        String image = station != null ? station.getsCurrentPlayingImage() : null;
        // Tying the request to the view's host means it is cancelled along with that lifecycle.
        Glide.with(ivLargeImage)
                .load(image)
                .placeholder(R.drawable.ic_song_place_holder_radio)
                .into(ivLargeImage);
    }

    @Override
    public void onAlertDialogClickListener(boolean action) {

    }
}
