/*
 * Shows a bottom sheet of actions for one station: recently played, suggest a song, share what is
 * playing, and add or remove the station as a favorite. The station comes in as a parcelable
 * argument from newInstance, is read in onCreate and is drawn in onCreateView through updateViews.
 * The host activity must implement IPlayerView, which supplies artwork, the previous song and
 * player actions. Favorites need a logged-in user. The label comes from FavoritesController's list
 * callback, and a tap goes through MoreController, whose result arrives in stationIsFavorite.
 */
package com.melmetor.cbnradio.views.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.analytics.CBNFireBaseAnalytics;
import com.melmetor.cbnradio.analytics.EventNames;
import com.melmetor.cbnradio.helpers.AppController;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.FavoritesController;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.interfaces.IPlayerView;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.models.db.FavoriteDbItem;
import com.melmetor.cbnradio.views.profile.login.LoginFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends BottomSheetDialogFragment implements CBNKeys, View.OnClickListener, IMoreFragment {

  /**
   * Host activity, cast in onAttach. It supplies artwork, the previous song as JSON, and player
   * navigation.
   */
  private IPlayerView mCallback;

  /**
   * Root of the inflated layout. onStart reads its parent, so onCreateView must have set it first.
   */
  View view;

  private TextView tvArtist, tvCurrentSong, tvFav;
  private ImageView imageView;

  /**
   * Set from the arguments in onCreate and replaced on each updateViews call. It stays null when
   * no arguments were given.
   */
  private Station station;

  MoreController moreController;

  public static MoreFragment newInstance(Station station) {
    MoreFragment fragment = new MoreFragment();
    Bundle args = new Bundle();
    // The station goes into the arguments bundle under STATION, so the framework restores it when
    // it recreates the fragment.
    args.putParcelable("STATION", station);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Created here so the controller exists before any click can reach onClick. The cast below
    // throws if the host does not implement IPlayerView.
    moreController = new MoreController(context);
    try {
      mCallback = (IPlayerView) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString()
          + " must implement OnHeadlineSelectedListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments the station stays null, and updateViews then skips all view setup.
    if (getArguments() != null) {
      station = getArguments().getParcelable("STATION");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.fragment_more, container, false);
    tvCurrentSong = view.findViewById(R.id.tv_station);
    imageView = view.findViewById(R.id.iv_station);
    tvArtist = view.findViewById(R.id.tv_album);
    TextView tvRecent = view.findViewById(R.id.tv_recent);
    TextView tvShare = view.findViewById(R.id.tv_share);
    TextView tvSuggest = view.findViewById(R.id.tv_suggest);
    tvFav = view.findViewById(R.id.tv_fav);

    tvRecent.setOnClickListener(this);
    tvSuggest.setOnClickListener(this);
    tvShare.setOnClickListener(this);
    tvFav.setOnClickListener(this);

    // Called only after every view field is found, because updateViews writes to them. Any later
    // call must also happen after onCreateView.
    updateViews(station);

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    return super.onCreateAnimation(transit, enter, nextAnim);
  }

  public void updateViews(final Station station) {
    this.station = station;

    if (station != null) {
      // A null song title falls back to the station name.
      if (station.getsCurrentSong() != null) {
        tvCurrentSong.setText(station.getsCurrentSong());
      } else {
        tvCurrentSong.setText(station.getStationName());
      }
      // A null artist leaves whatever text the view already shows.
      if (station.getsCurrentArtist() != null) {
        tvArtist.setText(station.getsCurrentArtist());
      }
      imageView.setImageBitmap(mCallback.getCurrentSongImage());
      // The favorite label is refreshed only for a logged-in user; the result comes back through
      // fetchAllFavorites.
      if (PreferenceManager.getInstance(getActivity()).getLoggedInResponse() != null) {
        FavoritesController favoritesController = new FavoritesController(getActivity());
        favoritesController.fetchAllFavorites(this);
      }
    }


  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.tv_fav) {
      // Logged-in users toggle the favorite. Otherwise the player collapses and a LoginFragment
      // replaces the main container's screen before the sheet closes. If that screen is already a
      // login screen, or the container is empty, no login screen is opened.
      if (PreferenceManager.getInstance(getActivity()).getLoggedInResponse() != null) {
        moreController.checkStationIsFavorite(MoreFragment.this, station);
      } else {
        Toast.makeText(getActivity(), "Please login to favourite station", Toast.LENGTH_SHORT).show();
        mCallback.setPlayerViewState(BottomSheetBehavior.STATE_COLLAPSED);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        if (fragment != null && !(fragment instanceof LoginFragment)) {
          LoginFragment loginFragment = LoginFragment.newInstance(true);
          // Added to the back stack so Back returns to the screen it replaced.
          fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.fragment_container, loginFragment, "ProfileFragment").commit();
        }
        dismiss();
      }
    } else if (view.getId() == R.id.tv_recent) {
      mCallback.showRecentlyPlayed(station);
      dismiss();
    } else if (view.getId() == R.id.tv_suggest) {
      mCallback.suggestSong();
      dismiss();
    } else if (view.getId() == R.id.tv_share) {

      // Nothing happens without a station. The sheet is dismissed before the chooser opens.
      if (station != null) {
        dismiss();
        String shareText = "";
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Here’s some Great Music for you");
        shareIntent.setType("text/plain");

        // While an ad plays, the text comes from the previous song, which the host returns as JSON
        // and Gson parses into a Station. Gson gives null for null input, hence the null check.
        if (station.isPlayingAd()) {
          Station prevStation = new Gson().fromJson(mCallback.getPreviousStationSong(), Station.class);

          if (prevStation != null && prevStation.getsCurrentSong() != null && prevStation.getsCurrentSong().length() > 0) {
            shareText = "I’m listening to " + prevStation.getsCurrentSong() + " by " + prevStation.getsCurrentArtist() +
                " on Harbor FM - " + prevStation.getStationName() + "! Listen to more great Christian music on this app:  http://www.harbor-fm.example/offers/harbor-fm-app/";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(shareIntent, "Share Song"));
          } else {
            Toast.makeText(getContext(), "Station did not start playing.", Toast.LENGTH_SHORT).show();
          }
        } else {
          if (station != null && station.getsCurrentSong() != null && station.getsCurrentSong().length() > 0) {
            shareText = "I’m listening to " + station.getsCurrentSong() + " by " + station.getsCurrentArtist() +
                " on Harbor FM - " + station.getStationName() + "! Listen to more great Christian music on this app:  http://www.harbor-fm.example/offers/harbor-fm-app/";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(shareIntent, "Share Song"));
          } else {
            Toast.makeText(getContext(), "Station did not start playing.", Toast.LENGTH_SHORT).show();
          }
        }
        // Analytics logs the share even when no chooser opened, and then the list holds the empty
        // shareText.
        ArrayList<String> stringArrayList = new ArrayList<>();
        stringArrayList.add(shareText);
        CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(getActivity(), "Radio > " + station.getStationName(), "Radio > " + station.getStationName(), "Radio"
            , "Radio > " + station.getStationName(), "Radio > " + station.getStationName(), "Title", EventNames.Share, stringArrayList);
      }
    }
  }

  @Override
  public boolean stationIsFavorite(boolean removed) {
    // True here means the station was just removed, matching the result of CheckFavorites. The
    // sheet may be closed or recreated by now, so the app's context is used and only an attached
    // sheet dismisses itself.
    if (removed) {
      Toast.makeText(AppController.getInstance(), station.getStationName() + " is removed from favorites", Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(AppController.getInstance(), station.getStationName() + " is added to favorites", Toast.LENGTH_SHORT).show();
    }
    // The broadcast has no extras and stays within the app's own process. It only signals that
    // favorites changed.
    Intent intent = new Intent("StationsReArranged");
    LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(intent);
    if (isAdded()) {
      dismiss();
    }
    // Always returns false.
    return false;
  }

  @Override
  public void fetchAllFavorites(List<FavoriteDbItem> favoriteDbItems) {
    boolean isFavorite = false;
    for (FavoriteDbItem favoriteDbItem : favoriteDbItems) {
      if (favoriteDbItem.getStationId().equals(station.getStationId())) {
        isFavorite = true;
        break;
      }
    }
    if (isFavorite) {
      tvFav.setText(R.string.more_fav_remove);
    } else {
      tvFav.setText(R.string.more_fav);
    }
  }

  @Override
  public void show(FragmentManager fm, String tag) {
    try {
      FragmentTransaction ft = fm.beginTransaction();
      ft.add(this, tag);
      ft.commitAllowingStateLoss();
    } catch (IllegalStateException e) {
      Log.d("ABSDIALOGFRAG", "Exception", e);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    View parent = (View) view.getParent();
    BottomSheetBehavior.from(parent).setState(BottomSheetBehavior.STATE_EXPANDED);
  }
}
