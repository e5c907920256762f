/*
 * Fetches the info-feed list from the network, caches it locally and gives it to the stations
 * view. On success, the cached feed table is replaced in the background while the same list goes
 * straight to feedsFetched. saveFeed stores a single feed for the current user unless it is
 * already saved, and reports the outcome through feedSaved. The stations view must implement
 * IStationsFragment, because every callback casts to it.
 */
package com.melmetor.cbnradio.views.stations;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;

import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.InfoFeedsResponse;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.melmetor.cbnradio.models.db.DoaSaveFeed;
import com.melmetor.cbnradio.models.db.FeedsDBItem;
import com.melmetor.cbnradio.services.Service;
import com.melmetor.cbnradio.views.BaseController;
import com.google.gson.Gson;

import java.util.List;

public class InfoFeedsController extends BaseController implements IInfoFeedsController {

    private final Context context;

    /**
     * Static and shared by all instances. Each new DatabaseAsync overwrites it with the user id
     * from preferences.
     */
    static String currentUserId = "";


    InfoFeedsController(IBaseView view, Context context) {
        super(view, context);
        this.context = context;
    }

    @Override
    public void onSuccess(String result) {
        Gson gson = new Gson();
        InfoFeedsResponse infoFeedsResponse = gson.fromJson(result, InfoFeedsResponse.class);
        // The cache write runs alongside the view update, so the view gets the data without
        // waiting for the database.
        new insertFeedToDb(infoFeedsResponse.getData()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        ((IStationsFragment) getView()).feedsFetched(infoFeedsResponse.getData());
    }

    @Override
    public void fetchInfoFeeds(boolean showLoader) {
        try {
            Service service = new Service(context);
            // Method code 0 is Volley's Request.Method.GET.
            service.execute("Feeds/radio/infofeed.aspx?app=cbnradio", 0, "{}", this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveFeed(InfoFeedsResponse.InfoFeed infoFeed) {
        new DatabaseAsync(context, getView()).execute(infoFeed);
    }

    @Override
    public void fetchAllFeedFromDb(List<InfoFeedsResponse.InfoFeed> feedTable) {
    }

    static class DatabaseAsync extends AsyncTask<InfoFeedsResponse.InfoFeed, Void, Boolean> {

        private CBNDatabase cbnDatabase;
        private IBaseView iBaseView;
        private final String userId;

        private DatabaseAsync(Context context,
                              IBaseView iBaseView) {
            currentUserId = PreferenceManager.getInstance(context).getUserId();
            // Copied into a final field on the calling thread, so the background work uses this
            // value even if currentUserId changes afterwards.
            userId = currentUserId;
            this.iBaseView = iBaseView;
            cbnDatabase = CBNDatabase.getDatabase(context);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(InfoFeedsResponse.InfoFeed... item) {

            DoaSaveFeed doaSaveFeed = cbnDatabase.daoSaveFeedAccess();
            // The feed id must be numeric, otherwise Integer.parseInt throws on the background
            // thread. A count of 0 means this user has not saved this feed yet.
            int count = doaSaveFeed.recordExists(Integer.parseInt(item[0].getId()), userId);

            if (count == 0) {
                FeedsDBItem feedsDbItem = new FeedsDBItem();
                // The numeric feed id becomes the row's serial number, so saved rows are keyed by
                // that id.
                feedsDbItem.setSlNo(Integer.parseInt(item[0].getId()));
                feedsDbItem.setCreatedTime(System.currentTimeMillis());
                feedsDbItem.setUserId(userId);
                feedsDbItem.setFeed(new Gson().toJson(item[0]));
                try {
                    cbnDatabase.daoSaveFeedAccess().insertOnlySingleRecord(feedsDbItem);
                    return true;
                } catch (SQLiteConstraintException ex){
                    return false;
                }
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            ((IStationsFragment) iBaseView).feedSaved(aBoolean);
        }
    }

    /**
     * A non-static inner class, because doInBackground reads the outer controller's context.
     */
    public class insertFeedToDb extends AsyncTask<Void, Void, Void> {

        private CBNDatabase cbnDatabase;
        List<InfoFeedsResponse.InfoFeed> table;

        public insertFeedToDb(List<InfoFeedsResponse.InfoFeed> table) {
            this.table = table;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... voids) {

            cbnDatabase = CBNDatabase.getDatabase(context);
            // All cached feeds are deleted before the new list is inserted, so the table is
            // replaced rather than merged.
            cbnDatabase.daoFeedAccess().deleteAll();
            cbnDatabase.daoFeedAccess().insertMultipleListRecord(table);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
