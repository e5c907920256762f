/*
 * Toggles a station's favorite state off the main thread for the options sheet.
 * checkStationIsFavorite starts a CheckFavorites task. In the background the task counts the
 * station's rows for the current user in the local database. It then removes or adds the station
 * through the controller's FavoritesController. Back on the main thread it tells the fragment
 * which one happened. The constructor's context is used by the task for the database, the
 * preferences and the FavoritesController.
 */
package com.melmetor.cbnradio.views.more;

import android.content.Context;
import android.os.AsyncTask;

import com.melmetor.cbnradio.helpers.FavoritesController;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.melmetor.cbnradio.models.db.DoaFavorite;
import com.melmetor.cbnradio.models.db.FavoriteDbItem;

import java.util.List;

public class MoreController implements IMoreController {

    private final Context context;
    /**
     * Created once per controller and used from the background task to add or remove favorites.
     */
    FavoritesController favoritesController;

    MoreController(Context context) {
        this.context = context;
        favoritesController = new FavoritesController(context);
    }

    /**
     * Check Station is Favorite and toggle its favorite state
     */
    @Override
    public void checkStationIsFavorite(IMoreFragment iMoreFragment, Station station) {
        // THREAD_POOL_EXECUTOR lets the task run in parallel instead of queueing behind other
        // AsyncTasks on the default serial executor. The station goes in through the constructor,
        // so no execute params are passed.
        new MoreController.CheckFavorites(iMoreFragment, station)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public List<FavoriteDbItem> fetchAllFavorites() {
        return null;
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Removes the station from favorites if present in DB, otherwise adds it
     */
    private class CheckFavorites extends AsyncTask<Station, Void, Boolean> {

        IMoreFragment iMoreFragment;
        Station station;

        public CheckFavorites(IMoreFragment iMoreFragment, Station station) {
            this.iMoreFragment = iMoreFragment;
            this.station = station;
        }

        @Override
        protected Boolean doInBackground(Station... params) {

            DoaFavorite doaAccess = CBNDatabase.getDatabase(context).daoFavoriteAccess();

            String userID = PreferenceManager.getInstance(context).getUserId();
            int count = doaAccess.recordExists(station.getStationId(), userID);

            // Any positive count means the station is present, so a count of 1 or 2 both lead to
            // removal.
            if (count > 0) {
                favoritesController.removeFavorite(station.getStationId());
                return true;
            } else {
                favoritesController.addToFav(station);
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            iMoreFragment.stationIsFavorite(aBoolean);
        }
    }
}
