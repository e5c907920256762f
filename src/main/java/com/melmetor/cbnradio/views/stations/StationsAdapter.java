/*
 * Shows stations as cards in a RecyclerView, using either a grid-cell layout or a sized row
 * layout. Taps on the art or the play icon go to the ItemListener. Tapping the art also records
 * the station as the last selected one. The star toggles the station's favorite flag when a login
 * response is stored: it persists the change through FavoritesController, logs analytics on add
 * and rebinds the row. Without a login response, the star asks the listener to prompt for login.
 * Cards outside the grid are square and sized from Utilities.getCardWidth, at half that width on
 * tablets.
 */
package com.melmetor.cbnradio.views.stations;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.analytics.CBNFireBaseAnalytics;
import com.melmetor.cbnradio.analytics.EventNames;
import com.melmetor.cbnradio.analytics.EventValues;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.FavoritesController;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.melmetor.cbnradio.models.db.DoaFavorite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StationsAdapter extends RecyclerView.Adapter<StationsAdapter.ViewHolder> implements CBNKeys {

    FavoritesController favoritesController;
    private List<Station> stations;
    private Context context;
    /**
     * Fixed at construction; it selects the inflated layout in onCreateViewHolder.
     */
    private boolean isGrid;

    /**
     * A non-static inner class, so it can use the adapter's context, listener and
     * notifyItemChanged.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Station item;
        private final ImageView image;
        private final TextView tvName;
        private final ImageView star_image;
        private final ImageView play_image;
        private final ConstraintLayout cardlayout;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.card_image);
            tvName = itemView.findViewById(R.id.tv_station_name);
            star_image = itemView.findViewById(R.id.star_image);
            play_image = itemView.findViewById(R.id.play_image);
            cardlayout = itemView.findViewById(R.id.cardlayout);

            // Only the art, star and play views take clicks; tapping the name or the card
            // background does nothing.
            image.setOnClickListener(this);
            star_image.setOnClickListener(this);
            play_image.setOnClickListener(this);
        }

        void setData(Station item) {
            this.item = item;
            tvName.setText(item.getStationName());
            Glide.with(context).load(item.getStationAlbumArt()).
                    placeholder(R.drawable.ic_song_place_holder_radio).into(image);
            Glide.with(context).load(item.getStation16x9Image()).
                    placeholder(R.drawable.ic_song_place_holder_radio).into(image);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.card_image) {
                myListener.onItemClick(item);
                // Uses the bound item, so a tap during a layout change (no adapter position) still
                // saves the station.
                PreferenceManager.getInstance(context).setLastSelectedStation(item);
                PreferenceManager.getInstance(context).setLastSelectedStationId(item.getStationId());
            } else if (view.getId() == R.id.play_image) {
                myListener.onItemClick(item);
            } else if (view.getId() == R.id.star_image) {
                Station station = item;
                FavoritesController controller = new FavoritesController(context);
                // Being logged in means only that a login response is stored in preferences.
                boolean isLoggedIn = false;
                if (PreferenceManager.getInstance(context).getLoggedInResponse() != null) {
                    isLoggedIn = true;
                }
                if (isLoggedIn) {
                    // item is the same object held in stations, so flipping its flag here is what
                    // onBindViewHolder reads when the row rebinds.
                    if (station.isFavorite()) {
                        station.setFavorite(false);
                        controller.removeFavorite(station.getStationId());
                        Toast.makeText(context, station.getStationName() + " is removed from favorites", Toast.LENGTH_SHORT).show();

                    } else {
                        station.setFavorite(true);
                        controller.addToFav(station);
                        Toast.makeText(context, station.getStationName() + " is added to favorites", Toast.LENGTH_SHORT).show();
                        //Analytics
                        HashMap<String, Object> customData = new HashMap<>();
                        customData.put("cbn.interactionEvent", "CBN Radio App - Favorite Station -" + station.getStationName());
                        ArrayList<String> pageViewMetadata = new ArrayList<>();
                        pageViewMetadata.add("Station Favorite");
                        CBNFireBaseAnalytics.updateScreenNameToAnalyticsNew(context,
                                "home", "home", "home",
                                "home", "home"
                                , EventValues.Title,
                                EventNames.ItemEvent, pageViewMetadata);
                    }
                    // The rebind swaps the star icon to match the new flag.
                    notifyItemChanged(getAdapterPosition());
                    myListener.onFavouriteClick(station, getAdapterPosition());
                } else {
                    myListener.onFavouriteClickLogin();
                    Toast.makeText(context, "Please login to favourite station", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The list is kept by reference, so later changes to it show up once the adapter is notified.
     */
    StationsAdapter(List<Station> item, ItemListener listener, Context context, boolean isGrid) {
        stations = item;
        myListener = listener;
        this.context = context;
        this.isGrid = isGrid;
    }

    public void setListener(StationsAdapter.ItemListener myListener) {
        this.myListener = myListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Grid cells return early and keep the size given in their layout.
        if (isGrid) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_station_grid, parent, false);
            return new ViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_station, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // On phones the card is square at the full card width. On tablets it is halved: for
        // example, a width of 400 gives a 200 by 200 card. The max width is set to the same value
        // so the card cannot grow past it.
        if (!Utilities.isTablet(context)) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(viewHolder.cardlayout);
            constraintSet.constrainHeight(R.id.card_view, Utilities.getCardWidth(context));
            constraintSet.constrainWidth(R.id.card_view, Utilities.getCardWidth(context));
            constraintSet.constrainMaxWidth(R.id.card_view, Utilities.getCardWidth(context));
            constraintSet.applyTo(viewHolder.cardlayout);

        } else {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(viewHolder.cardlayout);
            constraintSet.constrainHeight(R.id.card_view, (Utilities.getCardWidth(context) / 2));
            constraintSet.constrainWidth(R.id.card_view, (Utilities.getCardWidth(context) / 2));
            constraintSet.constrainMaxWidth(R.id.card_view, (Utilities.getCardWidth(context) / 2));
            constraintSet.applyTo(viewHolder.cardlayout);
        }


        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since its size is read directly.
        return stations.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(stations.get(position));
        // A filled star is shown for favorites and an outlined star otherwise.
        if (stations.get(position).isFavorite()) {
            holder.star_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_inner, context.getApplicationContext().getTheme()));
        } else {
            holder.star_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_outer, context.getApplicationContext().getTheme()));
        }
    }

    public interface ItemListener {
        void onItemClick(Station station);
        void onFavouriteClick(Station station, int position);
        void onFavouriteClickLogin();
        void onFavouriteClickStatus(boolean status, Station station);
    }

    /**
     * Assigned in the constructor and replaceable through setListener. Every ViewHolder click
     * handler reads the current value.
     */
    private ItemListener myListener;

    /**
     * Toggles a favorite based on the database rather than on the Station's own flag. It returns
     * true when an existing record was removed and false when the station was added. The varargs
     * parameter is ignored, and the station comes from the constructor.
     */
    private class CheckFavorites extends AsyncTask<Station, Void, Boolean> {
        ItemListener myListener;
        Station station;
        FavoritesController favoritesController;

        public CheckFavorites(ItemListener myListener, Station item) {
            this.myListener = myListener;
            station = item;
            favoritesController = new FavoritesController(context);
        }

        @Override
        protected Boolean doInBackground(Station... param) {
            DoaFavorite doaFavorite = CBNDatabase.getDatabase(context).daoFavoriteAccess();
            String userId = PreferenceManager.getInstance(context).getUserId();
            // The lookup is scoped to the current user id from preferences, so the same station
            // can be a favorite for one user and not another.
            int count = doaFavorite.recordExists(station.getStationId(), userId);
            if (count > 0) {
                favoritesController.removeFavorite(station.getStationId());
                return true;
            } else {
                favoritesController.addToFav(station);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the main thread and passes the outcome together with the station to the
            // listener.
            myListener.onFavouriteClickStatus(aBoolean, station);
        }
    }
}
