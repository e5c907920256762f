/*
 * Drives the now-playing player inside a bottom sheet, switching between a small collapsed bar and
 * a large expanded view with artwork, text and play controls. The host activity must implement
 * IPlayerView: every button tap is forwarded to it (pause, play, playStation, skip,
 * setPlayerViewState), and it supplies the current song bitmap. The host pushes changes in through
 * updateMetaData (new station and playback state) and updateOnBottomSheetState (sheet position),
 * and updateOnSwipe cross-fades the two layouts while the sheet is dragged. When the station
 * carries no song or artist, the text falls back to the static AudioPlayerService.MSong and
 * MArtist values. Artwork lives in a child LargeImageFragment inside fl_options_container, and the
 * last MoreFragment dialog shown is kept so it can later be refreshed or dismissed.
 */
package com.melmetor.cbnradio.views.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.ConnectionDetector;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.interfaces.IPlayerView;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.services_new.AudioPlayerService;
import com.melmetor.cbnradio.views.BaseFragment;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.more.MoreFragment;
import com.melmetor.cbnradio.views.profile.login.LoginFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.microsoft.appcenter.utils.HandlerUtils;

import java.util.ArrayList;

/**
 * Acts as the single click listener for the six views wired in onCreateView and branches on view
 * id in onClick.
 */
public class PlayerBottomSheetFragment extends BaseFragment implements View.OnClickListener, CBNKeys {

    /**
     * Station currently displayed; updateMetaData replaces it only for the expanded or collapsed
     * sheet states, and it is written to and read back from the saved-instance bundle.
     */
    private Station station;
    /**
     * Last BottomSheetBehavior state seen; it decides which layout group is shown, whether the
     * container margins animate, and which progress bar spins.
     */
    private int iBottomSheetState;
    private ArrayList<Station> stations;
    private ImageView ivCurrentSong;
    private ImageView ivPlayPause;
    private ImageView ivBack;
    private TextView tvCurrentArtist;
    private TextView tvStation;
    private TextView tvCurrentSong;
    private Group groupSmall;
    private Group groupLarge;
    private View viewBg;
    View vClick;
    private ImageView ivStationLarge;
    private ImageView ivMore;
    private ProgressBar pbSmall;
    private ProgressBar pbLarge;
    View view_full_bg;
    private ImageView ivPlayPauseLarge;
    private TextView tvCurrentArtistLarge;
    private TextView tvCurrentSongLarge;
    /**
     * Host activity cast in onAttach and set to null in onDestroyView, so code running after the
     * view is gone sees null here; updateData checks for that before asking for the song image.
     */
    private IPlayerView mCallback;
    private BroadcastReceiver m_receiver;
    /**
     * SystemClock.elapsedRealtime of the last tap on the next button, used for a 2000 ms debounce
     * in onClick.
     */
    private long mLastClickTimeNext = 0;
    private FrameLayout flOptionsContainer;
    ImageView ivNext;
    /**
     * Context captured in onAttach; used for PreferenceManager lookups, Glide and toasts.
     */
    private Context context;
    /**
     * Most recent MoreFragment dialog opened from this fragment; every use first checks isAdded
     * and isVisible, so a dismissed or never-shown dialog is skipped.
     */
    private MoreFragment bottomSheetDialogMore;

    /**
     * Uses the same three bundle keys as onSaveInstanceState, so onCreate can read creation
     * arguments and saved state with identical code.
     */
    public static PlayerBottomSheetFragment newInstance(Station station, int iBottomSheetState, ArrayList<Station> stations) {
        PlayerBottomSheetFragment fragment = new PlayerBottomSheetFragment();
        Bundle args = new Bundle();
        args.putParcelable("STATION", station);
        args.putInt("BOTTOM_SHEET_STATE", iBottomSheetState);
        args.putParcelableArrayList("STATION_ARRAY", stations);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields, including station and the More dialog reference,
        // across configuration changes instead of being rebuilt.
        setRetainInstance(true);
        if (getArguments() != null) {
            station = getArguments().getParcelable("STATION");
            iBottomSheetState = getArguments().getInt("BOTTOM_SHEET_STATE");
            stations = getArguments().getParcelableArrayList("STATION_ARRAY");
        }

        // Saved state is read after the arguments, so values written by onSaveInstanceState
        // override the ones given at creation.
        if (savedInstanceState != null) {
            station = savedInstanceState.getParcelable("STATION");
            iBottomSheetState = savedInstanceState.getInt("BOTTOM_SHEET_STATE");
            stations = savedInstanceState.getParcelableArrayList("STATION_ARRAY");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the static flag means deepLinkShare() will not open the share dialog on a later
        // refresh unless the flag is set again.
        HomeActivity.deepLinkShare = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("STATION", station);
        outState.putInt("BOTTOM_SHEET_STATE", iBottomSheetState);
        outState.putParcelableArrayList("STATION_ARRAY", stations);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // Only a dialog that is both added and visible is dismissed; a null or already closed
        // reference is left alone.
        if (bottomSheetDialogMore != null && bottomSheetDialogMore.isAdded() && bottomSheetDialogMore.isVisible()) {
            bottomSheetDialogMore.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // With a null station the first block is skipped but the check below dereferences it and
        // throws; that exception, like one from a null album or stored station id, is caught here
        // and ivNext keeps its previous state.
        try {
            if (station != null) {

                updateData();

                // An album named Jingle, in any letter case, greys out the More button and
                // disables it.
                if (station.getsCurrentAlbum().equalsIgnoreCase("Jingle")) {
                    ivMore.setImageResource(R.drawable.ic_more_horiz_white_disabled);
                    ivMore.setEnabled(false);
                } else {
                    ivMore.setImageResource(R.drawable.bg_more_white);
                    ivMore.setEnabled(true);
                }
            }
            // Next is disabled for a Jingle album, or when the stored station id is News and a
            // login response exists; for example a logged-in user on News sees a disabled next
            // button. Unlike updateData, this only disables and never hides the button.
            if (station.getsCurrentAlbum().equalsIgnoreCase("Jingle") || (PreferenceManager.getInstance(context).getLastSelectedStationId().equalsIgnoreCase("News") && PreferenceManager.getInstance(getActivity()).getLoggedInResponse() != null)) {
                ivNext.setImageResource(R.drawable.ic_skip_next_disabled);
                ivNext.setEnabled(false);
            } else {
                ivNext.setEnabled(true);
                ivNext.setImageResource(R.drawable.ic_round_skip_next_new);
            }
        } catch (NullPointerException e) {
            Log.d("exception...", "error");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("PlayerBottomSheet","onCreateView");
        // Views must be bound before updateOnBottomSheetState and updateMetaData run below,
        // because both write to these fields and the former does nothing while flOptionsContainer
        // is null.
        View view = inflater.inflate(R.layout.fragment_player_bottom_sheet, container, false);
        view_full_bg = view.findViewById(R.id.view_full_bg);
        groupSmall = view.findViewById(R.id.group_small);
        viewBg = view.findViewById(R.id.view_bg);
        groupLarge = view.findViewById(R.id.group_large);
        ivCurrentSong = view.findViewById(R.id.iv_current_song);
        flOptionsContainer = view.findViewById(R.id.fl_options_container);
        ivPlayPause = view.findViewById(R.id.iv_play_pause);
        ivMore = view.findViewById(R.id.iv_more);
        ivNext = view.findViewById(R.id.iv_next);
        ivPlayPauseLarge = view.findViewById(R.id.iv_play_pause_large);
        tvStation = view.findViewById(R.id.tv_station);
        tvCurrentArtist = view.findViewById(R.id.tv_artist);
        tvCurrentArtistLarge = view.findViewById(R.id.tv_artist_large);
        tvCurrentSong = view.findViewById(R.id.tv_song);
        tvCurrentSongLarge = view.findViewById(R.id.tv_song_large);
        ivBack = view.findViewById(R.id.iv_back);
        pbSmall = view.findViewById(R.id.pb_small);
        pbLarge = view.findViewById(R.id.pb_large);
        ivStationLarge = view.findViewById(R.id.iv_station_large);
        vClick = view.findViewById(R.id.view_click);

        ivPlayPause.setOnClickListener(this);
        ivPlayPauseLarge.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        vClick.setOnClickListener(this);
        ivMore.setOnClickListener(this);

        // The view starts in the small layout; updateOnBottomSheetState then applies the stored
        // sheet state on top of it.
        groupLarge.setVisibility(View.GONE);
        groupSmall.setVisibility(View.VISIBLE);

        LargeImageFragment largeImageFragment = LargeImageFragment.newInstance(station);
        // commit() is queued rather than executed at once, so findFragmentById may not see this
        // child until the transaction has run.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_options_container, largeImageFragment, "LargeImageFragment").commit();

        Log.d("missing calling--242", iBottomSheetState + "");
        // State is applied before metadata, so updateMetaData can still override container
        // visibility for ads or a missing station.
        updateOnBottomSheetState(iBottomSheetState);

        if (station != null) {
            Log.d("PlayerBottomSheet","station != null");
            updateMetaData(station, iBottomSheetState);
        }
        return view;
    }

    /**
     * Keeps the context for later use and casts it to IPlayerView; a host that does not implement
     * it makes the fragment fail at attach time with a ClassCastException carrying the host's
     * description.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            mCallback = (IPlayerView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, updateData stops setting the song image because mCallback is null.
        mCallback = null;
    }

    /**
     * Called by the host with fresh station data. The state is stored first in every case. A
     * hidden sheet only hides the artwork container and keeps the old station; expanded or
     * collapsed states take the new station, load the logo, set More, container visibility and
     * artwork, refresh text, and set play icons, spinners and margin animation from the playback
     * state. Any other state changes nothing beyond the More dialog. The station must be non-null
     * whenever the More dialog is showing, since isPlayingVideoAd is called on it.
     */
    public void updateMetaData(Station station, int iBottomSheetState) {

        this.iBottomSheetState = iBottomSheetState;

        // A visible More dialog is refreshed with the new station, and closed if a video ad is
        // playing.
        if (bottomSheetDialogMore != null && bottomSheetDialogMore.isAdded() && bottomSheetDialogMore.isVisible()) {
            bottomSheetDialogMore.updateViews(station);
            if (station.isPlayingVideoAd()) {
                bottomSheetDialogMore.dismiss();
            }
        }

        // A hidden sheet only hides the container; this.station is not replaced in this branch.
        if (iBottomSheetState == BottomSheetBehavior.STATE_HIDDEN) {
            flOptionsContainer.setVisibility(View.INVISIBLE);
        } else if (iBottomSheetState == BottomSheetBehavior.STATE_EXPANDED || iBottomSheetState == BottomSheetBehavior.STATE_COLLAPSED) {
            this.station = station;
            // Glide is given the application context, so the logo request is tied to the
            // application rather than to this fragment.
            try {
                if (context != null) {
                    if (station != null) {
                        Glide.with(context.getApplicationContext())
                                .load(this.station.getStationLogo())
                                .into(ivStationLarge);
                    }
                }
            } catch (Exception e) {
                Log.d("error", "error");
            }

            // More is disabled while an ad or news is playing, and enabled otherwise, including
            // when station is null.
            if (this.station != null && (this.station.isPlayingAd() || this.station.isPlayingNews())) {
                ivMore.setImageResource(R.drawable.ic_more_horiz_white_disabled);
                ivMore.setEnabled(false);
            } else {
                ivMore.setImageResource(R.drawable.bg_more_white);
                ivMore.setEnabled(true);
            }

            // Container visibility: no station makes it INVISIBLE, an ad makes it GONE so it takes
            // no space, otherwise it is VISIBLE only when expanded; for example a collapsed sheet
            // with music playing leaves it INVISIBLE.
            if (this.station == null && getActivity() != null) {
                flOptionsContainer.setVisibility(View.INVISIBLE);
            } else if (this.station != null && this.station.isPlayingAd() && getActivity() != null) {
                flOptionsContainer.setVisibility(View.GONE);
                Log.d("radiospot", this.station.getsTargeting());

            } else {

                if (iBottomSheetState == BottomSheetBehavior.STATE_EXPANDED) {
                    Log.d("PlayerBottomSheet","updateMetaData setVisibility(View.VISIBLE)");
                    flOptionsContainer.setVisibility(View.VISIBLE);
                } else {
                    flOptionsContainer.setVisibility(View.INVISIBLE);
                    Log.d("PlayerBottomSheet","updateMetaData setVisibility(View.INVISIBLE)");
                }

                // isAdded guards getChildFragmentManager, which throws when the fragment is not
                // attached.
                if (isAdded()) {
                    if (getChildFragmentManager().findFragmentById(R.id.fl_options_container) instanceof LargeImageFragment) {
                        final LargeImageFragment largeImageFragment = (LargeImageFragment) this.getChildFragmentManager().findFragmentById(R.id.fl_options_container);
                        if (largeImageFragment != null) {

                            // The runnable reads this.station when it runs, so the artwork loads
                            // for whichever station is stored at that moment.
                            HandlerUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    largeImageFragment.loadImage(PlayerBottomSheetFragment.this.station);
                                }
                            });

                        }
                    }
                }
            }

            // Text and button refresh is posted to the UI thread so the view updates happen there.
            HandlerUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    updateData();
                }
            });

            if (this.station != null) {

                if (this.station.getPlaybackState() == 1) {

                    if (AudioPlayerService.playbackStateBackUp == 0) {

                    }

                    if (AudioPlayerService.playbackStateBackUp == 1) {

                    }
                }

                // State 2 shows pause icons, hides both spinners and moves the container and play
                // button margins to the margin_horizontal_anim and margin_play_button sizes.
                if (this.station.getPlaybackState() == 2) {
                    ivPlayPauseLarge.setImageResource(R.drawable.pause);
                    ivPlayPause.setImageResource(R.drawable.ic_pause1);

                    pbLarge.setVisibility(View.GONE);
                    pbSmall.setVisibility(View.GONE);

                    // No margin animation runs for a hidden sheet. isAdded guards getResources,
                    // which throws when the fragment is detached.
                    if (iBottomSheetState != BottomSheetBehavior.STATE_HIDDEN) {
                        if (isAdded()) {
                            startAnim(getResources().getDimension(R.dimen.margin_horizontal_anim), getResources().getDimension(R.dimen.margin_play_button));
                        }
                    }

                } else if (this.station.getPlaybackState() == 3 || this.station.getPlaybackState() == 4 || this.station.getPlaybackState() == 5) {
                    // States 3, 4 and 5 show play icons, hide spinners and move the margins to
                    // large_padding, with the play button margins set to 10 px.
                    ivPlayPause.setImageResource(R.drawable.ic_play1);
                    ivPlayPauseLarge.setImageResource(R.drawable.play);
                    // The broadcast is sent 3000 ms later on this thread's looper; getContext is
                    // rechecked because the fragment may be detached by then.
                    new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // ask for the current image once playback has settled
                            Intent intent = new Intent("Image_Needed_M");
                            intent.putExtra("message", "This is my message!");
                            if (getContext() != null) {
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                            }
                        }
                    }, 3000);

                    pbLarge.setVisibility(View.GONE);
                    pbSmall.setVisibility(View.GONE);

                    if (iBottomSheetState != BottomSheetBehavior.STATE_HIDDEN) {
                        if (isAdded()) {
                            startAnim(getResources().getDimension(R.dimen.large_padding), 10);
                        }
                    }
                } else if (this.station.getPlaybackState() == 1) {
                    // State 1 shows the spinner belonging to the visible layout and blanks both
                    // play icons with a transparent color.
                    if (iBottomSheetState == BottomSheetBehavior.STATE_EXPANDED) {
                        pbLarge.setVisibility(View.VISIBLE);
                        pbSmall.setVisibility(View.GONE);
                    } else {
                        pbSmall.setVisibility(View.VISIBLE);
                        pbLarge.setVisibility(View.GONE);
                    }
                    ivPlayPause.setImageResource(android.R.color.transparent);
                    ivPlayPauseLarge.setImageResource(android.R.color.transparent);
                }
            }
        }
    }


    /**
     * Fills song, artist, image and station name, then sets More and Next from the album and the
     * stored station id. Station text wins; blank station text falls back to the service's static
     * values. Reaching the artist branch with real station data is also what triggers
     * deepLinkShare.
     */
    private void updateData() {


        if (station != null) {
            Log.d("PlayerBottomSheet","updateData");
            if (TextUtils.isEmpty(station.getsCurrentSong())) {
                // The small view gets the trimmed service song only when it is non-empty,
                // otherwise it keeps its old text; the large view always gets MSong untrimmed.
                if (AudioPlayerService.MSong != null && !TextUtils.isEmpty(AudioPlayerService.MSong)) {
                    tvCurrentSong.setText("" + AudioPlayerService.MSong.trim());
                }
                marqueText(tvCurrentSong);
                tvCurrentSongLarge.setText(AudioPlayerService.MSong);
                marqueText(tvCurrentSongLarge);
            } else {
                String song = station.getsCurrentSong();

                // A song title of Advertisement, in any case, is shown as a single space in both
                // views.
                if (!TextUtils.isEmpty(song) && song.equalsIgnoreCase("Advertisement")) {
                    song = " ";
                }
                tvCurrentSong.setText(song);
                marqueText(tvCurrentSong);
                tvCurrentSongLarge.setText(song);
                marqueText(tvCurrentSongLarge);
            }

            if (TextUtils.isEmpty(station.getsCurrentArtist())) {
                tvCurrentArtist.setText(AudioPlayerService.MArtist);
                marqueText(tvCurrentArtist);
                tvCurrentArtistLarge.setText(AudioPlayerService.MArtist);
                marqueText(tvCurrentArtistLarge);
            } else {
                tvCurrentArtist.setText(station.getsCurrentArtist());
                marqueText(tvCurrentArtist);
                tvCurrentArtistLarge.setText(station.getsCurrentArtist());
                marqueText(tvCurrentArtistLarge);
                // Only reached when the station carries its own artist, so a pending share waits
                // for real metadata.
                deepLinkShare();
            }

            if (mCallback != null) {
                this.ivCurrentSong.setImageBitmap(mCallback.getCurrentSongImage());
            }


            tvStation.setText(station.getStationName());

            try {
                // A null album makes equalsIgnoreCase throw, which jumps to the handler below.
                if (station.getsCurrentAlbum().equalsIgnoreCase("Jingle")) {
                    ivMore.setImageResource(R.drawable.ic_more_horiz_white_disabled);
                    ivMore.setEnabled(false);
                } else {
                    ivMore.setImageResource(R.drawable.bg_more_white);
                    ivMore.setEnabled(true);
                }

                // Here the next button is both disabled and GONE for a Jingle album or a logged-in
                // News station, and shown again otherwise.
                if (station.getsCurrentAlbum().equalsIgnoreCase("Jingle") || (PreferenceManager.getInstance(context).getLastSelectedStationId().equalsIgnoreCase("News") && PreferenceManager.getInstance(getActivity()).getLoggedInResponse() != null)) {
                    ivNext.setImageResource(R.drawable.ic_skip_next_disabled);
                    ivNext.setEnabled(false);
                    ivNext.setVisibility(View.GONE);
                } else {
                    ivNext.setEnabled(true);
                    ivNext.setImageResource(R.drawable.ic_round_skip_next_new);
                    ivNext.setVisibility(View.VISIBLE);
                }
            } catch (NullPointerException e) {
                // A null album lands here. The next button is still re-evaluated from the stored
                // station id.
                Log.d("null", "null");

                // Without an album, only the stored station id decides; if that id is also null,
                // the next button is left unchanged.
                if (PreferenceManager.getInstance(context).getLastSelectedStationId() != null) {
                    if (PreferenceManager.getInstance(context).getLastSelectedStationId().equalsIgnoreCase("News") && PreferenceManager.getInstance(getActivity()).getLoggedInResponse() != null) {
                        ivNext.setImageResource(R.drawable.ic_skip_next_disabled);
                        ivNext.setEnabled(false);
                        ivNext.setVisibility(View.GONE);
                    } else {
                        ivNext.setEnabled(true);
                        ivNext.setImageResource(R.drawable.ic_round_skip_next_new);
                        ivNext.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    public void hideCollapsedItems() {
    }

    public void hideExpandedItems() {
    }

    /**
     * Change the bottom sheet state as swipe the sheet
     */
    public void updateOnBottomSheetState(int iBottomSheetState) {
        // The state is always pushed to AppController, even when the views below cannot be updated
        // yet. Expanded shows the large group with the bg_home background, collapsed shows the
        // small group with a fresh LargeImageFragment, and any other state shows both groups.
        Log.d("initiliazingsheet", "update state-*-" + iBottomSheetState);
        AppController.getInstance().setMbottumsheetState(iBottomSheetState);
        if(getActivity() != null) {
            if (flOptionsContainer != null) {
                // The field only changes when an activity exists and views are bound.
                this.iBottomSheetState = iBottomSheetState;

                if (iBottomSheetState == BottomSheetBehavior.STATE_EXPANDED) {
                    groupSmall.setVisibility(View.GONE);
                    groupLarge.setVisibility(View.VISIBLE);
                    // The container is not made visible during an ad; updateMetaData hides it in
                    // that case.
                    if (station == null || !station.isPlayingAd()) {
                        flOptionsContainer.setVisibility(View.VISIBLE);

                    }
                    // The background is set only when expanding and is not reset by any other
                    // branch here.
                    view_full_bg.setBackgroundResource(R.drawable.bg_home);

                } else if (iBottomSheetState == BottomSheetBehavior.STATE_COLLAPSED) {
                    groupLarge.setVisibility(View.GONE);
                    groupSmall.setVisibility(View.VISIBLE);
                    if (getActivity() != null) {
                        LargeImageFragment largeImageFragment = LargeImageFragment.newInstance(station);
                        // commitAllowingStateLoss does not throw when called after the state has
                        // been saved, unlike the commit() used in onCreateView.
                        getChildFragmentManager().beginTransaction().replace(R.id.fl_options_container, largeImageFragment, "LargeImageFragment").commitAllowingStateLoss();
                    }
                    flOptionsContainer.setVisibility(View.INVISIBLE);
                }else
                {
                    // Intermediate states keep both groups visible, so the alpha cross-fade in
                    // updateOnSwipe has both layouts to show.
                    groupLarge.setVisibility(View.VISIBLE);
                    groupSmall.setVisibility(View.VISIBLE);

                    if (station == null || !station.isPlayingAd()) {
                        flOptionsContainer.setVisibility(View.VISIBLE);
                        Log.d("PlayerBottomSheet","updateOnBottomSheetState setVisibility(View.VISIBLE)");
                    }
                }
            }
        }
    }

    /**
     * Runs only while the static HomeActivity.deepLinkShare flag is set and a station exists. A
     * non-empty current song opens the More dialog; otherwise a toast says playback has not
     * started. The flag is cleared on both paths, so each request is acted on at most once.
     */
    public void deepLinkShare()
    {
        if(station != null) {
            if (HomeActivity.deepLinkShare) {
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Here\u2019s some Great Music for you");
                sharingIntent.setType("text/plain");
                if (this.station.isPlayingAd()) {
                    if (station != null && station.getsCurrentSong() != null && (station.getsCurrentSong().length() > 0)) {
                        bottomSheetDialogMore = MoreFragment.newInstance(station);
                        bottomSheetDialogMore.show(getChildFragmentManager(), "Custom Bottom Sheet");
                        HomeActivity.deepLinkShare = false;
                    } else {
                        Toast.makeText(getActivity(), "Station did not start playing.", Toast.LENGTH_SHORT).show();
                        HomeActivity.deepLinkShare = false;
                    }
                } else {

                    if (station != null && station.getsCurrentSong() != null && (station.getsCurrentSong().length() > 0)) {
                        bottomSheetDialogMore = MoreFragment.newInstance(station);
                        bottomSheetDialogMore.show(getChildFragmentManager(), "Custom Bottom Sheet");
                        HomeActivity.deepLinkShare = false;
                    } else {
                        Toast.makeText(getActivity(), "Station did not start playing.", Toast.LENGTH_SHORT).show();
                        HomeActivity.deepLinkShare = false;
                    }

                }
            }
        }
    }

    /**
     * Makes the text scroll as a marquee; setSelected(true) is needed because a marquee only
     * scrolls on a selected or focused view, and a repeat limit of -1 keeps it scrolling forever.
     */
    private void marqueText(TextView textView) {
        textView.setSingleLine(true);
        textView.setHorizontalFadingEdgeEnabled(true);
        textView.setSelected(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
    }

    /**
     * Cross-fades the layouts from the slide offset: small-bar views get 1 - offset and large
     * views get offset; for example an offset of 0.25 gives the small views alpha 0.75 and the
     * large views 0.25.
     */
    public void updateOnSwipe(float slideOffset) {
        vClick.setAlpha(1 - slideOffset);
        ivPlayPause.setAlpha(1 - slideOffset);
        ivCurrentSong.setAlpha(1 - slideOffset);
        tvCurrentSong.setAlpha(1 - slideOffset);
        tvCurrentArtist.setAlpha(1 - slideOffset);
        tvStation.setAlpha(1 - slideOffset);
        pbSmall.setAlpha(1 - slideOffset);
        flOptionsContainer.setAlpha(slideOffset);
        tvCurrentArtistLarge.setAlpha(slideOffset);
        tvCurrentSongLarge.setAlpha(slideOffset);
        ivPlayPauseLarge.setAlpha(slideOffset);
        ivBack.setAlpha(slideOffset);
        pbLarge.setAlpha(slideOffset);
        viewBg.setAlpha(slideOffset);
        ivStationLarge.setAlpha(slideOffset);
    }

    @Override
    public void onAlertDialogClickListener(boolean isPositiveButtonClicked) {

    }

    @Override
    public void onClick(View view) {
        // Any state other than 3, 4 or 5 pauses, including when station is null and the tap is
        // ignored. In states 3 to 5 a connected device restarts through playStation when nobody is
        // logged in or the station id is news, and through play() otherwise.
        if (view.getId() == R.id.iv_play_pause || view.getId() == R.id.iv_play_pause_large) {
            if (station != null && station.getPlaybackState() != 3 && station.getPlaybackState() != 4 && station.getPlaybackState() != 5) {
                mCallback.pause();
            } else if (station != null) {


                if (ConnectionDetector.haveNetworkConnectivity(getActivity())) {

                    if (PreferenceManager.getInstance(getActivity()).getLoggedInResponse() == null || station.getStationId().equalsIgnoreCase("news")) {
                        mCallback.playStation(station, false, false, false);
                    } else {
                        mCallback.play();
                    }

                } else {
                    Toast.makeText(context, getString(R.string.service_error_network_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if (view.getId() == R.id.iv_back) {

            // Back defers to the activity's back handling, and only while the fragment is
            // attached.
            if (getActivity() != null) if (isAdded()) getActivity().onBackPressed();
        }

        else if (view.getId() == R.id.view_click) {

            // The tap area expands the sheet only from the collapsed state; in other states it
            // does nothing.
            if (iBottomSheetState == BottomSheetBehavior.STATE_COLLAPSED) {

                mCallback.setPlayerViewState(BottomSheetBehavior.STATE_EXPANDED);

            }

        }

        else if (view.getId() == R.id.iv_more) {

            if (station != null) {
                // More opens when the host allows it, playback is not in state 1, a song or artist
                // is present and no video ad plays; otherwise a news station outside state 1 still
                // gets the dialog.
                if (mCallback.canLoadMore() && station.getPlaybackState() != 1 && (station.getsCurrentSong() != null || station.getsCurrentArtist() != null) && !station.isPlayingVideoAd()) {
                    bottomSheetDialogMore = MoreFragment.newInstance(station);
                    bottomSheetDialogMore.show(getChildFragmentManager(), "Custom Bottom Sheet");
                } else {

                    if (station.getPlaybackState() != 1 && station.getStationId().equalsIgnoreCase("news")) {
                        bottomSheetDialogMore = MoreFragment.newInstance(station);
                        bottomSheetDialogMore.show(getChildFragmentManager(), "Custom Bottom Sheet");  // Fragment for showing a bottom sheet dialog more
                    }
                    Log.d("dbvd", "dfg");
                }
            }
        }

        else if (view.getId() == R.id.iv_next) {
            // Taps less than 2000 ms apart are ignored, and the timestamp is updated even for
            // ignored taps; taps at 10000, 11500 and 13000 ms all compare 1500 ms gaps, so only
            // the first acts.
            long elapsedRealtime = SystemClock.elapsedRealtime();
            if (elapsedRealtime - mLastClickTimeNext > 2000) {
                // Any NullPointerException escaping below, including one raised inside the inner
                // handler when station is null, is swallowed, so the tap does nothing except
                // refresh the timestamp.
                try {
                    if (PreferenceManager.getInstance(getContext()).getLoggedInResponse() != null) {


                        // Logged-in users skip unless the station is News or the album is Jingle;
                        // the constant-first comparison lets a null album through to skip.
                        if (station != null && !station.getStationId().equalsIgnoreCase("News") && !"Jingle".equalsIgnoreCase(station.getsCurrentAlbum())) {
                            mCallback.skip();
                        }
                    } else {
                        if (getActivity() != null) {

                            try {
                                // Users who are not logged in get a prompt, the sheet collapses
                                // and LoginFragment replaces the main container on the back stack,
                                // except when the container is empty or already shows
                                // LoginFragment.
                                if (!station.getsCurrentAlbum().equalsIgnoreCase("Jingle") && station.getPlaybackState() != 1) {
                                    Toast.makeText(getContext(), "Please login to access this feature", Toast.LENGTH_SHORT).show();
                                    mCallback.setPlayerViewState(BottomSheetBehavior.STATE_COLLAPSED);
                                    FragmentManager manager = getActivity().getSupportFragmentManager();
                                    Fragment containerFrag = manager.findFragmentById(R.id.fragment_container);
                                    if (containerFrag != null && !(containerFrag instanceof LoginFragment)) {
                                        LoginFragment loginFragment = LoginFragment.newInstance(true);
                                        manager.beginTransaction().addToBackStack(null).replace(R.id.fragment_container, loginFragment, "ProfileFragment").commit();
                                    }
                                }
                            } catch (NullPointerException e) {
                                // A null album lands here and the same login prompt runs without
                                // the Jingle check.
                                if (station.getPlaybackState() != 1) {
                                    Toast.makeText(getContext(), "Please login to access this feature", Toast.LENGTH_SHORT).show();
                                    mCallback.setPlayerViewState(BottomSheetBehavior.STATE_COLLAPSED);
                                    FragmentManager manager = getActivity().getSupportFragmentManager();
                                    Fragment containerFrag = manager.findFragmentById(R.id.fragment_container);
                                    if (containerFrag != null && !(containerFrag instanceof LoginFragment)) {
                                        LoginFragment loginFragment = LoginFragment.newInstance(true);
                                        manager.beginTransaction().addToBackStack(null).replace(R.id.fragment_container, loginFragment, "ProfileFragment").commit();
                                    }
                                }
                                Log.d(" error", "error");
                            }
                        }
                    }
                } catch (NullPointerException e) {
                }
            }
            mLastClickTimeNext = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Runs on the UI thread. The container's left and right margins move to largeimage over 500 ms
     * only when expanded and jump there directly otherwise; the play button's four margins always
     * animate to playImage over 600 ms. Each frame computes start + (target - start) * t truncated
     * to int; for example start 40, target 100, t 0.5 gives 70. The layout param casts assume a
     * ConstraintLayout parent for the container and a FrameLayout parent for the large play
     * button.
     */
    private void startAnim(final float largeimage, final float playImage) {

        HandlerUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) flOptionsContainer.getLayoutParams();
                final int leftMarginStart = params.leftMargin;
                final int rightMarginStart = params.rightMargin;

                if (iBottomSheetState == BottomSheetBehavior.STATE_EXPANDED) {
                    Animation a = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            params.leftMargin = leftMarginStart + (int) ((largeimage - leftMarginStart) * interpolatedTime);
                            params.rightMargin = rightMarginStart + (int) ((largeimage - rightMarginStart) * interpolatedTime);
                            flOptionsContainer.setLayoutParams(params);
                        }
                    };
                    a.setDuration(500);
                    a.setInterpolator(new DecelerateInterpolator());
                    flOptionsContainer.startAnimation(a);
                } else {

                    // Without animation the margin lands on the truncated target; start 40 and
                    // target 100.7 give 40 + 60 = 100.
                    params.leftMargin = leftMarginStart + (int) (largeimage - leftMarginStart);
                    params.rightMargin = rightMarginStart + (int) (largeimage - rightMarginStart);
                    flOptionsContainer.setLayoutParams(params);
                }
                final FrameLayout.LayoutParams paramPlay = (FrameLayout.LayoutParams) ivPlayPauseLarge.getLayoutParams();
                final int playbottomMarginStart = paramPlay.bottomMargin;
                final int playleftMarginStart = paramPlay.leftMargin;
                final int playtopMarginStart = paramPlay.topMargin;
                final int playrightMarginStart = paramPlay.rightMargin;

                Animation b = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        paramPlay.bottomMargin = playbottomMarginStart + (int) ((playImage - playbottomMarginStart) * interpolatedTime);
                        paramPlay.leftMargin = playleftMarginStart + (int) ((playImage - playleftMarginStart) * interpolatedTime);
                        paramPlay.topMargin = playtopMarginStart + (int) ((playImage - playtopMarginStart) * interpolatedTime);
                        paramPlay.rightMargin = playrightMarginStart + (int) ((playImage - playrightMarginStart) * interpolatedTime);
                        ivPlayPauseLarge.setLayoutParams(paramPlay);
                    }
                };
                b.setDuration(600);
                b.setInterpolator(new DecelerateInterpolator());
                ivPlayPauseLarge.startAnimation(b);
            }
        });
    }

    /**
     * Lets the host close the More dialog, with the same added-and-visible guard used in onPause.
     */
    public void closeMoreFragment() {
        if (bottomSheetDialogMore != null && bottomSheetDialogMore.isAdded() && bottomSheetDialogMore.isVisible()) {
            bottomSheetDialogMore.dismiss();
        }
    }
}
