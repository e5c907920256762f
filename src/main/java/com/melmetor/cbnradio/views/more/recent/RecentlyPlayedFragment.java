/*
 * Screen that lists recently played songs for a station, leaving out ad break and news update
 * entries. When its view is created it takes one of two paths. With a stored login and a last
 * selected station other than "news", it reads the list saved in preferences and re-reads it every
 * four seconds while resumed. Otherwise it asks both the controller and a view model to fetch the
 * list, and shows the view model's results through an observer. Both paths rebuild the one song
 * list shared with the adapter and then notify it. Pull to refresh repeats the fetch, and share
 * opens a text chooser and logs an analytics event.
 */
package com.melmetor.cbnradio.views.more.recent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.analytics.CBNFireBaseAnalytics;
import com.melmetor.cbnradio.analytics.EventNames;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.models.Song;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.view_model.RecentlyPlayedViewModel;
import com.melmetor.cbnradio.views.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class RecentlyPlayedFragment extends BaseFragment implements IRecentlyPlayedFragment,  View.OnClickListener,
        RecentAdapter.ItemListener, CBNKeys, SwipeRefreshLayout.OnRefreshListener{

    /**
     * Set only on the preferences path and null otherwise, which onResume and onPause use to skip
     * polling.
     */
    private Handler recentHandler;
    private Runnable recentPoll;
    private Station station;
    private RecentlyPlayedController recentlyPlayedController;
    /**
     * Created once in onCreate and handed to the adapter, so it must be cleared and refilled in
     * place rather than replaced.
     */
    private List<Song> songArrayList;
    private RecentAdapter mRecentAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    TextView errorText;
    /**
     * Created only on the fetch path in onCreateView.
     */
    RecentlyPlayedViewModel model;

    /**
     * Stores the station under the "STATION" key that onCreate reads back.
     */
    public static RecentlyPlayedFragment newInstance(Station station) {
        RecentlyPlayedFragment fragment = new RecentlyPlayedFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("STATION", station);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        songArrayList = new ArrayList<>();
        // Without arguments, station stays null.
        if (getArguments() != null) {
            station = getArguments().getParcelable("STATION");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recently_played, container, false);
        recentlyPlayedController = new RecentlyPlayedController(this, getActivity());
        ImageView ivBackButton = rootView.findViewById(R.id.iv_back);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_container);
        errorText = rootView.findViewById(R.id.errorText);
        RecyclerView rvRecentSongs = rootView.findViewById(R.id.rv_recent_songs);
        rvRecentSongs.setLayoutManager(new LinearLayoutManager(getActivity()));
        ivBackButton.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        mRecentAdapter = new RecentAdapter(songArrayList, this, getActivity(), station);
        rvRecentSongs.setAdapter(mRecentAdapter);
        rvRecentSongs.addItemDecoration(new DividerItemDecoration(rvRecentSongs.getContext(), DividerItemDecoration.VERTICAL));

        // The login and station test chooses the data source for this view, and each poll repeats
        // the same test.
        if(PreferenceManager.getInstance(getContext()).getLoggedInResponse() != null && !PreferenceManager.getInstance(getActivity()).getLastSelectedStationId().equalsIgnoreCase("news")) {
            ArrayList<Song> songs = PreferenceManager.getInstance(getContext()).getRecentlyPlayed();
            songsFetched(songs);

            // Re-read the stored recently played list every 4 seconds
            recentHandler = new Handler();
            recentPoll = new Runnable() {
                @Override
                public void run() {
                    if(PreferenceManager.getInstance(getContext()).getLoggedInResponse() != null && !PreferenceManager.getInstance(getActivity()).getLastSelectedStationId().equalsIgnoreCase("news")) {
                        ArrayList<Song> songs = PreferenceManager.getInstance(getContext()).getRecentlyPlayed();
                        songsFetched(songs);
                        // Reschedules only while the condition holds; onPause removes all pending
                        // callbacks, and onResume starts polling again.
                        recentHandler.postDelayed(this, 4000);
                    }
                }
            };
            // The first poll runs on the next turn of this thread's message loop rather than after
            // four seconds.
            recentHandler.post(recentPoll);
        }else{
            // Both the controller request and the view model request below start on this path;
            // songs from the controller arrive through songsFetched.
            recentlyPlayedController.fetchSongs(station, true);
            model = new ViewModelProvider(this).get(RecentlyPlayedViewModel.class);
            model.getStationListState().observe(getViewLifecycleOwner(), response -> {
                if(response != null){
                    // A response with a non-empty error message shows that message and leaves the
                    // current list in place; otherwise the list is rebuilt from the response.
                    if(response.getErrorMsg() != null && response.getErrorMsg().getMessage() != null && !response.getErrorMsg().getMessage().isEmpty()){
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(response.getErrorMsg().getMessage());
                    }else{
                        songArrayList.clear();
                        swipeRefreshLayout.setRefreshing(false);
                        errorText.setVisibility(View.GONE);
                        for (Song song : response.getSongsArray()) {
                            // Unlike songsFetched, this also drops songs whose title is null.
                            if (song.getArtist() != null && song.getTitle() != null &&
                                    !song.getArtist().equals(getString(R.string.artist_ad_break)) &&
                                    !song.getArtist().contains(getString(R.string.artist_news_update))) {
                                songArrayList.add(song);
                            }
                        }
                        mRecentAdapter.notifyDataSetChanged();
                    }
                    hideLoader();
                }
            });
            // Shown after the observer is attached; the observer hides it once any non-null
            // response arrives.
            showLoader();
            model.getRecentlyPlayed(station, getActivity().getApplicationContext());
        }
        String section = getString(R.string.screen_Player);
        // The subsection string is formatted from the Player and RecentlyPlayed screen names.
        String subSec = getString(R.string.screen_sub_sec, getString(R.string.screen_Player), getString(R.string.screen_RecentlyPlayed));
        updateScreenNameToAnalytics(getString(R.string.screen_RecentlyPlayed),section,subSec,subSec,subSec);
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        // On first resume the poll posted in onCreateView is still pending, so removing all
        // callbacks before posting keeps a single four-second chain.
        if(recentHandler != null) {
            recentHandler.removeCallbacksAndMessages(null);
            recentHandler.post(recentPoll);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(recentHandler != null)
            recentHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Keeps a list that is already shown, and reveals the error text only when there are no rows.
     */
    @Override
    public void onError(String error) {
        hideLoader();
        swipeRefreshLayout.setRefreshing(false);
        if(songArrayList.isEmpty()){
            errorText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void songsFetched(ArrayList<Song> songs) {
        // A null list changes nothing; an empty list clears the rows and hides the error text.
        if (songs != null) {
            swipeRefreshLayout.setRefreshing(false);
            errorText.setVisibility(View.GONE);
            songArrayList.clear();
            if(!songs.isEmpty()) {
                for (Song song : songs) {
                    // Like the observer, this loop drops songs with a null artist.
                    if(song.getArtist() != null && !song.getArtist().equals(getString(R.string.artist_ad_break)) &&
                            !song.getArtist().contains(getString(R.string.artist_news_update))) {
                        songArrayList.add(song);
                    }
                }
            }
            mRecentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAlertDialogClickListener(boolean status) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if (getActivity() != null)
                    getActivity().onBackPressed();
                break;
        }
    }

    /**
     * With a stored login, this re-reads the saved list. Otherwise the view model refetches, and
     * on success its observer rebuilds the list and stops the spinner.
     */
    @Override
    public void onRefresh() {
        if(PreferenceManager.getInstance(getContext()).getLoggedInResponse() != null) {
            ArrayList<Song> songs = PreferenceManager.getInstance(getContext()).getRecentlyPlayed();
            songsFetched(songs);
        }else{
            model.getRecentlyPlayed(station, getActivity().getApplicationContext());
        }
    }

    /**
     * Shares a plain text message naming the song, artist and station through the system chooser,
     * then logs a share event carrying the same text.
     */
    @Override
    public void onShareClick(Song item) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Here’s some Great Music for you");
        intent.setType("text/plain");
        String sharingBody = "I’m listening to " + item.getTitle() + " by " + item.getArtist() + " on Sample Radio - " + station.getStationName() + "! " +
                "Listen to more great Christian music on this app: " +
                " http://www.sample-radio.example/offers/radio-app/";
        intent.putExtra(Intent.EXTRA_TEXT, sharingBody);
        startActivity(Intent.createChooser(intent, "Share Song"));

        ArrayList<String> trackInfo = new ArrayList<>();
        trackInfo.add("I’m listening to " + item.getTitle() + " by " + item.getArtist() + " on Sample Radio - " + station.getStationName() + "! " +
                "Listen to more great Christian music on this app: " +
                " http://www.sample-radio.example/offers/radio-app/");
        // Unlike the screen-view event, this subsection uses the literal section "Radio".
        String subsection = getString(R.string.screen_sub_sec, "Radio", getString(R.string.screen_RecentlyPlayed));

        CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(), getString(R.string.screen_RecentlyPlayed), "Radio", subsection, subsection, subsection, "Title",EventNames.Share,trackInfo);
    }
}
