/*
 * Loads the radio station list from the feed service, merges it into the local station table and
 * passes the merged list to the stations view. It also loads a user's saved favorites on request.
 * fetchStations sends the request with this controller as receiver, and onSuccess parses the JSON
 * with Gson and starts insertStationToDb. That task stamps feed positions, copies stored favorite
 * flags, inserts or updates each station, then calls stationsFetched on the view.
 * FetchAllFavorites reads the current user's favorite rows off the main thread and hands them to
 * the given fragment.
 */
package com.melmetor.cbnradio.views.stations;

import android.content.Context;
import android.os.AsyncTask;

import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.models.StationArray;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.melmetor.cbnradio.models.db.FavoriteDbItem;
import com.melmetor.cbnradio.services.Service;
import com.melmetor.cbnradio.views.BaseController;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class StationsController extends BaseController implements IStationsController {

    /**
     * Used by both nested tasks to open the database and read preferences, so it stays referenced
     * while a task runs.
     */
    private final Context context;

    StationsController(IBaseView iStationsFragment, Context context) {
        super(iStationsFragment, context);
        this.context = context;
    }

    @Override
    public void onSuccess(String response) {
        Gson gson = new Gson();
        StationArray stationArray = gson.fromJson(response, StationArray.class);
        // Runs before the merge, which matches feed stations to stored ones by getStationId.
        Utilities.setStationID(stationArray);

        // The database merge runs on the thread pool; the fragment receives the stations once
        // the stored favorite flags are copied onto them.
        new insertStationToDb(stationArray.getStations()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void fetchStations(boolean showLoader) {
        try {

            // An exception while starting the request is only printed, so the view gets no error
            // callback from this path.
            new Service(context).execute("feeds/radio/stationlist.aspx?app=cbnradio", 0, "{}", this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class FetchAllFavorites extends AsyncTask<String, Void, List<FavoriteDbItem>> {
        IStationsFragment iStationsFragment;

        public FetchAllFavorites(IStationsFragment iStationsFragment) {
            this.iStationsFragment = iStationsFragment;
        }

        @Override
        protected List<FavoriteDbItem> doInBackground(String... strings) {
            CBNDatabase cbnDatabase = CBNDatabase.getDatabase(context);
            // The user ID is read when the task runs, so the favorites belong to whoever is logged
            // in at that moment.
            return cbnDatabase.daoFavoriteAccess().fetchAllData(PreferenceManager.getInstance(context).getUserId());
        }

        @Override
        protected void onPostExecute(List<FavoriteDbItem> favoriteDbItems) {
            super.onPostExecute(favoriteDbItems);
            iStationsFragment.fetchAllFavorites(favoriteDbItems);
        }
    }

    @Override
    public void fetchAllFavorites(IStationsFragment iStationsFragment) {
        new FetchAllFavorites(iStationsFragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class insertStationToDb extends AsyncTask<Void, Void, Void> {

        List<Station> table;
        private CBNDatabase cbnDatabase;

        public insertStationToDb(List<Station> table) {
            this.table = table;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            cbnDatabase = CBNDatabase.getDatabase(context);

            // One transaction per save: a save running at the same time waits for it, so its
            // list below sees the stations this one inserted.
            cbnDatabase.runInTransaction(() -> {
                List<Station> dbStaionList = cbnDatabase.daoStationAccess().fetchAllStationFromDb();

                // Insert new feed stations, update known ones while keeping their favorite flag
                for (int itemIndex = 0; itemIndex < table.size(); itemIndex++) {
                    Station tempItem = table.get(itemIndex);
                    // Feed position is the index in the received list, so the third station gets 2
                    // even if it was already stored.
                    tempItem.setStationFeedPosition(itemIndex);
                    boolean isDuplicate = false;
                    // There is no break, so if several stored rows share an ID the last one's
                    // favorite flag wins; the work grows with feed size times stored size.
                    for (int tempItemIndx = 0; tempItemIndx < dbStaionList.size(); tempItemIndx++) {
                        Station dbStation = dbStaionList.get(tempItemIndx);
                        // IDs are compared case-sensitively here.
                        if (dbStation.getStationId().equals(tempItem.getStationId())) {
                            isDuplicate = true;
                            tempItem.setFavorite(dbStation.isFavorite());
                        }
                    }
                    if (!isDuplicate) {
                        cbnDatabase.daoStationAccess().insertOnlySingleRecord(tempItem);
                    } else {
                        cbnDatabase.daoStationAccess().updateSingleRecord(tempItem);
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // On the main thread the view is cast to IStationsFragment and given a copy of the
            // merged list, so later reordering by the fragment leaves this task's list untouched.
            super.onPostExecute(aVoid);
            ((IStationsFragment) getView()).stationsFetched(new ArrayList<>(table));
        }
    }

}
