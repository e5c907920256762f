/*
 * Home screen that shows stations and info feeds in one RecyclerView and sends user actions to the
 * hosting activity. Station and feed lists arrive through LiveData of an activity-scoped
 * StationViewModel and are copied into list instances that the adapter shares. After each station
 * list change the favorites for the stored user ID are observed, and reArrangeStations marks them,
 * moves them to the top and passes the list to the host. Feed read, share and save actions open a
 * web view, a share chooser or a save request through InfoFeedsController. Pull-to-refresh only
 * re-fetches the info feeds.
 */
package com.melmetor.cbnradio.views.stations;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.analytics.CBNFireBaseAnalytics;
import com.melmetor.cbnradio.analytics.EventNames;
import com.melmetor.cbnradio.analytics.EventValues;
import com.melmetor.cbnradio.components.CbnWebView;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.interfaces.IPlayerView;
import com.melmetor.cbnradio.models.InfoFeedsResponse;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.models.db.FavoriteDbItem;
import com.melmetor.cbnradio.view_model.StationViewModel;
import com.melmetor.cbnradio.views.BaseFragment;
import com.melmetor.cbnradio.views.home.HomeActivity;
import com.melmetor.cbnradio.views.profile.login.LoginFragment;

import java.util.ArrayList;
import java.util.List;

public class StationsFragment extends BaseFragment implements IStationsFragment, VerticalAdapter.VerticalItemListener, CBNKeys,
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * One instance for the fragment's life: VerticalAdapter and the host both hold it, so it is
     * changed in place (clear, addAll, reorder) and never replaced.
     */
    private ArrayList<Station> stations;
    private List<InfoFeedsResponse.InfoFeed> infoFeeds;
    private InfoFeedsController feedsController;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private StationViewModel stationViewModel;
    /**
     * Kept so its observers can be removed before a new favorites source is observed.
     */
    private LiveData<List<FavoriteDbItem>> favorites;

    private IPlayerView mCallback;
    private VerticalAdapter verticalAdapter;
    private InfoFeedsResponse.InfoFeed infoFeed;

    public static StationsFragment newInstance() {

        StationsFragment stationsFragment = new StationsFragment();
        Bundle args = new Bundle();
        stationsFragment.setArguments(args);
        return stationsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.stations = new ArrayList<>();
        this.infoFeeds = new ArrayList<>();
        this.feedsController = new InfoFeedsController(this, getActivity());
        // Scoped to the activity, so the same ViewModel and its data are shared with anything else
        // in that activity that asks for it.
        stationViewModel = ViewModelProviders.of(getActivity()).get(StationViewModel.class);
        observeViewmodel(stationViewModel);

        // Observers are registered first; results reach the fields only through the LiveData
        // observed above.
        stationViewModel.retrieveStationsFromFeed();
    }

    private void observeViewmodel(StationViewModel viewModel) {

        viewModel.getFeedList().observe(this, new Observer<List<InfoFeedsResponse.InfoFeed>>() {
            @Override
            public void onChanged(List<InfoFeedsResponse.InfoFeed> feeds) {
                // Copied into the list the adapter was built with, since the adapter keeps that
                // instance.
                infoFeeds.clear();
                infoFeeds.addAll(feeds);
                verticalAdapter.notifyDataSetChanged();
            }

        });

        viewModel.getStationList().observe(this, new Observer<List<Station>>() {
            @Override
            public void onChanged(List<Station> fetchedStations) {
                stations.clear();
                stations.addAll(fetchedStations);
                verticalAdapter.notifyDataSetChanged();

                // Favorites are observed on this fragment's lifecycle
                String userId = PreferenceManager.getInstance(getContext()).getUserId();
                // Favorites are only looked up for a non-empty user ID; for a user who never logged
                // in the list goes to the host without favorites.
                if (userId != null && !userId.isEmpty()) {
                    // Each station list change replaces the previous favorites observer.
                    if (favorites != null) {
                        favorites.removeObservers(StationsFragment.this);
                    }
                    favorites = viewModel.getFavoritesLiveDataList(userId);
                    favorites.observe(StationsFragment.this, new Observer<List<FavoriteDbItem>>() {
                                @Override
                                public void onChanged(List<FavoriteDbItem> favoriteDbItems) {
                                    // Every change to the stored favorites reruns the reordering.
                                    fetchAllFavorites(favoriteDbItems);
                                }
                            });
                } else {
                    fetchAllFavorites(new ArrayList<FavoriteDbItem>());
                }
            }


        });
    }

    @Override
    public void onResume() {
        // The host must be a HomeActivity for the connectService call below, otherwise the cast
        // throws.
        super.onResume();
        ((HomeActivity) getActivity()).connectService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The instance survives configuration changes, so stations, infoFeeds and the controller
        // persist while the view is rebuilt.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_stations, container, false);
        ImageView menuImage = view.findViewById(R.id.iv_menu);
        ImageView profileImage = view.findViewById(R.id.iv_profile);
        this.swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        this.recyclerView = view.findViewById(R.id.recycler_view);
        // Receives the same list instances that the observers and reArrangeStations modify.
        this.verticalAdapter = new VerticalAdapter(stations, infoFeeds, this, getActivity());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(verticalAdapter);
        menuImage.setOnClickListener(this);
        profileImage.setOnClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setDistanceToTriggerSync(350);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorDarkBlue));
        // Info feeds are requested with the loader each time a view is created.
        feedsController.fetchInfoFeeds(true);
        updateScreenNameToAnalytics(getString(R.string.screen_Home), "Menu > Home", "Menu", "Menu > Home", "Menu > Home");

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement IPlayerView; otherwise attaching fails with a rethrown
            // ClassCastException.
            mCallback = (IPlayerView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered only while the fragment is started and removed again in
        // onStop.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("StationsReArranged");

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                intentFilter);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("StationsReArranged")) {
            }
        }
    };


    /**
     * Arrange stations with favorites
     *
     * @param favoriteDbItems
     */
    private void reArrangeStations(List<FavoriteDbItem> favoriteDbItems) {

        // Reset all favorites
        for (Station sttion : stations) {
            // Clearing first drops the flag from stations that are no longer favorites.
            sttion.setFavorite(false);
        }

        // Each match is moved to index 0, so later favorites end above earlier ones: stations
        // [A,B,C] with favorites [C,A] become [C,A,B] and then [A,C,B].
        for (int index = 0; index < favoriteDbItems.size(); index++) {
            FavoriteDbItem dbItem = favoriteDbItems.get(index);

            for (int indexAll = 0; indexAll < stations.size(); indexAll++) {
                Station tempStation = stations.get(indexAll);
                // IDs are compared case-insensitively here; break stops at the first match for
                // each favorite.
                if (tempStation.getStationId().equalsIgnoreCase(dbItem.getStationId())) {
                    // Move the matched station to the top as a favorite
                    stations.remove(indexAll);
                    tempStation.setFavorite(true);
                    stations.add(0, tempStation);
                    break;
                }
            }
        }
        // The adapter is null while no view exists.
        if (verticalAdapter != null) {
            verticalAdapter.notifyDataSetChanged();
        }

        // The host gets the same list instance the adapter shows.
        if (mCallback != null) {
            mCallback.stationsFetched(stations);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that calls after detaching skip the host.
        mCallback = null;
    }

    @Override
    public void onError(String error) {
        // Stops any pull-to-refresh spinner, which is otherwise only stopped in feedsFetched.
        super.onError(error);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onStationItemClick(Station station) {

        // Playback is started only while attached and a host is set.
        if (getActivity() != null) {
            if (mCallback != null) {
                mCallback.playStation(station, true, true, false);
                PreferenceManager.getInstance(getActivity()).setRecentlyPlayed("");
                Log.d("not_isseu_", "callign from station frgament");
            }
        }
    }

    @Override
    public void onReadClick(InfoFeedsResponse.InfoFeed infoFeed) {

        if (getActivity() != null) {
            try {
                Intent cbnWebView = new Intent(getActivity(), CbnWebView.class);
                cbnWebView.putExtra("CBNWEBURL", infoFeed.getLinkUrl());
                cbnWebView.putExtra("Heading", infoFeed.getTitle());
                // These flags reuse a CbnWebView already on top of the task instead of stacking
                // another one.
                cbnWebView.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(cbnWebView);
                ArrayList<String> categoryList = new ArrayList<String>();
                categoryList.add("ReadMore");
                categoryList.add("News Feed");
                String screenName = getString(R.string.screen_Home);
                // Analytics are sent only after startActivity returns; on
                // ActivityNotFoundException a toast is shown instead.
                CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(), "home", screenName, screenName, screenName,screenName,
                        EventValues.Title, EventNames.NavigationClick, categoryList);

            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), "Invalid Url", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onGridSwitch() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void infoFeedShare(InfoFeedsResponse.InfoFeed infoFeed) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Shared text is the title, description and link, separated by blank lines.
        String shareText = infoFeed.getTitle() + "\n\n" + infoFeed.getDescription() + "\n\n" + infoFeed.getLinkUrl();
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(shareIntent, "Share Feed"));
        ArrayList<String> categoryList = new ArrayList<String>();
        categoryList.add(infoFeed.getLinkUrl());
        String screenName = getString(R.string.screen_Home);
        CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(), screenName, screenName, screenName, screenName,screenName,
                "Title", EventNames.Share, categoryList);

    }

    @Override
    public void infoFeedSave(InfoFeedsResponse.InfoFeed infoFeed) {
        this.infoFeed = infoFeed;
        // A non-null logged-in response counts as logged in; otherwise LoginFragment replaces the
        // container on the back stack unless the container is empty or already shows a login
        // screen.
        if (PreferenceManager.getInstance(getActivity()).getLoggedInResponse() != null) {
            this.feedsController.saveFeed(infoFeed);
        } else {
            Toast.makeText(getActivity(), "Please login to save CBN resources", Toast.LENGTH_SHORT).show();
            FragmentManager fragManager = getActivity().getSupportFragmentManager();
            Fragment profileFragment = fragManager.findFragmentById(R.id.fragment_container);
            if (profileFragment != null && !(profileFragment instanceof LoginFragment)) {
                profileFragment = LoginFragment.newInstance(true);
                fragManager.beginTransaction().addToBackStack(null).replace(R.id.fragment_container, profileFragment, "ProfileFragment").commit();
            }
        }
    }

    @Override
    public void onFavouriteClick(Station station, int position) {
        verticalAdapter.notifyItemChanged(0);
    }

    @Override
    public void onFavouriteClickLogin() {

        mCallback.loginrequired();
    }

    @Override
    public void onFavouriteClickStatus(boolean status, Station station) {
        // A true status means the station was a favorite, so the removal message is shown.
        if (status) {
            Toast.makeText(getActivity(), station.getStationName() + " is removed from favorites", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), station.getStationName() + " is added to favorites", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onDestroyView() {
        // Drops references to the destroyed view; other methods check these fields for null before
        // touching them.
        this.swipeRefreshLayout = null;
        this.recyclerView = null;
        this.verticalAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_menu) {
            mCallback.openDrawer();
        } else if (v.getId() == R.id.iv_profile) {
            mCallback.openProfile();
        }
    }

    @Override
    public void onRefresh() {
        // Refreshes without the loader; the spinner stops in feedsFetched or onError.
        feedsController.fetchInfoFeeds(false);
    }

    @Override
    public void onAlertDialogClickListener(boolean isFav) {
    }

    @Override
    public void stationsFetched(ArrayList<Station> stations) {
        if (swipeRefreshLayout != null) {
            // After stations arrive, feeds are re-fetched, with the loader only when no
            // pull-to-refresh is running.
            this.feedsController.fetchInfoFeeds(!swipeRefreshLayout.isRefreshing());
        }
    }

    @Override
    public void feedsFetched(List<InfoFeedsResponse.InfoFeed> infoFeeds) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void feedSaved(boolean success) {
        if (getContext() != null) {
            if (success) {
                Toast.makeText(getContext(), "CBN Resource saved to profile", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "CBN Resource is already saved in your profile", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Marks the stored favorites in the station list and moves them to the top;
     * without a logged-in user all favorites are cleared.
     */
    @Override
    public void fetchAllFavorites(List<FavoriteDbItem> favoriteDbItems) {
        System.out.println(favoriteDbItems);

        // A null list is ignored and leaves the current order and flags unchanged.
        if (favoriteDbItems != null) {
            if (PreferenceManager.getInstance(getActivity()).getLoggedInResponse() != null) {
                reArrangeStations(favoriteDbItems);
            } else {
                reArrangeStations(new ArrayList<FavoriteDbItem>());
            }

        }
    }
}
