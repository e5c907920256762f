/*
 * Connects the app to station and feed data: LiveData lists read through the DAOs of
 * CBNDatabase.getDatabase, a network request for the station list, and a background save of
 * stations. fetchStations passes an endpoint path and an empty JSON body to Service, and the
 * result arrives through the caller's IBaseService callback. saveStationsInDB runs on AsyncTask's
 * thread pool and, in one transaction, updates the stations already stored and inserts new ones.
 * Each saved station gets its list index as stationFeedPosition, so the DAO reads return stations
 * in the order they were given.
 */
package com.melmetor.cbnradio.models.db;

import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.melmetor.cbnradio.models.InfoFeedsResponse;
import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.services.IBaseService;
import com.melmetor.cbnradio.services.Service;

import java.util.ArrayList;
import java.util.List;

public class StationRepository {

    private DoaFeed feedDao;
    private DoaStation stationDao;

    static final String DB_NAME = "cbn-db";
    /**
     * Starts as an empty LiveData that never emits. Only fetchStationFromDb.doInBackground
     * replaces it with the database query.
     */
    private LiveData<List<Station>> stationList = new LiveData<List<Station>>() {};
    private LiveData<List<InfoFeedsResponse.InfoFeed>> feedList = new LiveData<List<InfoFeedsResponse.InfoFeed>>() {};
    private Context mContext;

    public StationRepository(Context context) {
        mContext = context;

        CBNDatabase cbnDatabase = CBNDatabase.getDatabase(context);
        feedDao = cbnDatabase.daoFeedAccess();
        // Feed LiveData is created here in the constructor. Station LiveData is created only on
        // request, by getLiveStationList or fetchStationFromDb.
        feedList = feedDao.fetchAllFeedLiveData();

        stationDao = cbnDatabase.daoStationAccess();

    }

    public LiveData<List<InfoFeedsResponse.InfoFeed>> getFeedList() {
        return feedList;
    }

    public LiveData<List<Station>> getStationList() {
        return stationList;
    }

    /**
     * Returns a new LiveData query on each call, not the stationList field.
     */
    public LiveData<List<Station>> getLiveStationList(Context context) {
        final CBNDatabase db = CBNDatabase.getDatabase(context);

        return db.daoStationAccess().fetchAllStationFromDbForViewModel();
    }

    public LiveData<List<FavoriteDbItem>> fetchFavoitesLiveDataFromDb(Context context, String userSerial) {
        final CBNDatabase cbnDb = CBNDatabase.getDatabase(context);

        return cbnDb.daoFavoriteAccess().fetchFavoriteLiveData(userSerial);
    }

    public void fetchStations(Context ctx, IBaseService callbackIBase) {
        try {

            Service mService = new Service(ctx);

            String endpointsFragment = "feeds/radio/stationlist.aspx?app=cbnradio";
            // Results come back through callbackIBase, not as a return value. An exception thrown
            // while setting up the call is printed and swallowed, so the callback may then never
            // be called.
            mService.execute(endpointsFragment,
                    0,
                    "{}",
                    callbackIBase);

        } catch (Exception mException) {
            mException.printStackTrace();
        }

    }

    public void saveStationsInDB(List<Station> table, Context context) {

        // THREAD_POOL_EXECUTOR lets several saves run at once instead of queueing on AsyncTask's
        // serial executor. The transaction in doInBackground keeps them from interleaving.
        new insertStationToDb(table, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class insertStationToDb extends AsyncTask<Void, Void, Void> {

        List<Station> table;
        private CBNDatabase cbnDatabase;

        public insertStationToDb(List<Station> table, Context mContext) {
            this.table = table;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {

            cbnDatabase = CBNDatabase.getDatabase(mContext);

            // One transaction per save: a save running at the same time waits for it, so its
            // snapshot below sees the stations this one inserted.
            cbnDatabase.runInTransaction(() -> {
                // Snapshot of the stored stations, read once per save before any station is
                // written.
                List<Station> list = cbnDatabase.daoStationAccess().fetchAllStationFromDb();

                // Stations already stored are updated, new ones are inserted, keeping the feed order
                for (int i = 0; i < table.size(); i++) {
                    Station station = table.get(i);
                    // The position is the index in the incoming list. For example, the third
                    // station gets 2, and both DAO reads sort by this value.
                    station.setStationFeedPosition(i);

                    boolean same = false;

                    // Compares the station with every stored station, so n incoming and m stored
                    // stations cost n×m comparisons. A stationId match selects update, and no
                    // match selects insert.
                    for (int j = 0; j < list.size(); j++) {

                        if (list.get(j).getStationId().equals(station.getStationId())) {
                            same = true;
                        }
                    }

                    if (!same) {
                        cbnDatabase.daoStationAccess().insertOnlySingleRecord(station);
                    } else {
                        cbnDatabase.daoStationAccess().updateSingleRecord(station);
                    }


                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }


    public class fetchStationFromDb extends AsyncTask<Void, Void, LiveData<List<Station>>> {

        private CBNDatabase cbnDatabase;

        Context ctx;
        List<Station> table;
        LiveData<List<Station>> mStationList;

        LiveData<List<FavoriteDbItem>> mFavoritesLiveDataList;

        public fetchStationFromDb(Context context, LiveData<List<Station>> stationList) {
            this.mStationList = stationList;
            this.ctx = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected LiveData<List<Station>> doInBackground(Void... voids) {

            cbnDatabase = CBNDatabase.getDatabase(ctx);

            // Replaces the repository's stationList field with the live query, so getStationList
            // returns that query once this task has run.
            stationList = cbnDatabase.daoStationAccess().fetchAllStationFromDbForViewModel();

            cbnDatabase.daoStationAccess().fetchAllStationFromDb();


            final MutableLiveData<List<Station>> data = new MutableLiveData<>();

            mStationList = stationList;

            return stationList;
        }

        protected void onPostExecute(ArrayList<String> response) {

        }
    }

    public void fetchAllFavorites(Context ctx) {

    }

    public class fetchFeedFromDb extends AsyncTask<Void, Void, LiveData<List<InfoFeedsResponse.InfoFeed>>> {

        private CBNDatabase cbnDatabase;

        Context ctx;
        List<InfoFeedsResponse.InfoFeed> table;

        public fetchFeedFromDb(Context context) {
            this.ctx = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected LiveData<List<InfoFeedsResponse.InfoFeed>> doInBackground(Void... voids) {

            cbnDatabase = CBNDatabase.getDatabase(ctx);
            // Replaces the feedList field set in the constructor with a new LiveData query, which
            // getFeedList then returns.
            feedList = cbnDatabase.daoFeedAccess().fetchAllFeedLiveData();

            return feedList;
        }

        protected void onPostExecute(ArrayList<String> response) {

        }
    }
}
