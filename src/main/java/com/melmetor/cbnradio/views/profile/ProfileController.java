/*
 * Carries out the profile screen's work in three paths. Saved feeds are read from or deleted in
 * the local database on background AsyncTasks. User details are posted to a server through
 * Service, and the JSON reply comes back in onSuccess as a ProfileModel. Every result goes to the
 * view cast to IProfileFragment, so the view passed in must implement that interface or the cast
 * throws. Each AsyncTask's onPostExecute runs on the main thread, so view updates happen there.
 */
package com.melmetor.cbnradio.views.profile;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.helpers.PreferenceManager;
import com.melmetor.cbnradio.interfaces.IBaseView;
import com.melmetor.cbnradio.models.InfoFeedsResponse;
import com.melmetor.cbnradio.models.ProfileModel;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.melmetor.cbnradio.models.db.FeedsDBItem;
import com.melmetor.cbnradio.services.Service;
import com.melmetor.cbnradio.views.BaseController;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfileController extends BaseController implements IProfileController, CBNKeys {

    private final Context context;
    /**
     * The view given at construction, which the tasks and clearFeeds report to.
     */
    private final IBaseView view;

    ProfileController(IBaseView iBaseView, Context context) {
        super(iBaseView, context);
        this.context = context;
        this.view = iBaseView;

    }

    /**
     * Called back by Service with the reply from fetchUserDetails, since this controller is passed
     * as the listener there.
     */
    @Override
    public void onSuccess(String response) {
        Gson gson = new Gson();
        // Gson throws JsonSyntaxException on malformed JSON, and nothing here catches it.
        ProfileModel profileModel = gson.fromJson(response, ProfileModel.class);
        ((IProfileFragment)getView()).fetchedUserDetails(profileModel);
    }

    @Override
    public void fetchFeeds(String userId) {
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        new FeedFetchAsync(context, view, userId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void removeFeed(InfoFeedsResponse.InfoFeed infoFeed, int pos) {
        FeedsDBItem feedsDBItem = new FeedsDBItem();
        Gson gson = new Gson();
        // Integer.parseInt throws NumberFormatException on a non-numeric id, on the calling
        // thread, before any task starts.
        feedsDBItem.setId(Integer.parseInt(infoFeed.getId()));
        feedsDBItem.setFeed(gson.toJson(infoFeed));
        // pos is passed through unchanged so the view can remove the matching row once the delete
        // finishes.
        new FeedDeleteAsync(context, view, feedsDBItem, pos).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void clearFeeds() {
        // Notifies the view at once on the calling thread; this method runs no database task
        // itself.
        List<InfoFeedsResponse.InfoFeed> feeds = new ArrayList<>();
        ((IProfileFragment) view).feedsTableCleared();
    }

    @Override
    public void fetchUserDetails() {
        try {
            PreferenceManager prefs = PreferenceManager.getInstance(context);
            final HashMap<String, String> headers = new HashMap<>();
            headers.put("app", "radio");
            // The auth cookie is read from preferences on every call and sent as a header along
            // with the app name.
            headers.put("authcookie", prefs.getCBNAuth());
            // Posts an empty JSON object as the body; the reply arrives later in onSuccess.
            new Service(context).executeUrlEncoded(Request.Method.POST,
                    "https://www1.radio-feeds.example/app_feeds/radio/api/profile.php?app=radioapp", "{}", headers, ProfileController.this);

        } catch (Exception e) {
            // Any exception while building or sending the request is printed and dropped, so the
            // view then gets no user-details callback.
            e.printStackTrace();
        }
    }


    /**
     * Static nested tasks hold no reference to the controller, only to the context-derived
     * database and the view.
     */
    static class FeedFetchAsync extends AsyncTask<Void, Void, Boolean> {

        private final CBNDatabase cbnDatabase;
        private IBaseView iBaseView;
        List<InfoFeedsResponse.InfoFeed> feeds;
        String userId;

        private FeedFetchAsync(Context context, IBaseView iBaseView, String userId) {
            this.iBaseView = iBaseView;
            cbnDatabase = CBNDatabase.getDatabase(context);
            feeds = new ArrayList<>();
            this.userId = userId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Gson gson = new Gson();
            // Runs on the background thread and reads only rows stored for the given user id.
            List<FeedsDBItem> data = cbnDatabase.daoSaveFeedAccess().fetchAllDataByUserId(userId);
            for (int i = 0; i < data.size(); i++) {
                // Each row keeps its feed as JSON, which is turned back into an InfoFeed and added
                // in the order the DAO returned it.
                InfoFeedsResponse.InfoFeed infoFeed = gson.fromJson(data.get(i).getFeed(), InfoFeedsResponse.InfoFeed.class);
                feeds.add(infoFeed);
            }
            // Returns true in every case; onPostExecute ignores the value.
            return true;
        }

        /**
         * An empty result still reaches the view as an empty list.
         */
        @Override
        protected void onPostExecute(Boolean aVoid) {
            ((IProfileFragment) iBaseView).feedsFetched(feeds);
        }
    }

    /**
     * Deletes one saved feed for the current user in the background, then reports the row position
     * to the view.
     */
    static class FeedDeleteAsync extends AsyncTask<Void, Void, Boolean> {

        private final CBNDatabase cbnDatabase;
        private IBaseView iBaseView;
        private FeedsDBItem feedsDBItem;
        private int pos;
        String userId;

        private FeedDeleteAsync(Context context, IBaseView iBaseView, FeedsDBItem feedsDBItem, int pos) {
            this.iBaseView = iBaseView;
            PreferenceManager preferenceManager = PreferenceManager.getInstance(context);
            // The user id is read from preferences when the task is built, on the caller's thread,
            // not passed in.
            userId = preferenceManager.getUserId();
            this.pos=pos;
            cbnDatabase = CBNDatabase.getDatabase(context);
            this.feedsDBItem = feedsDBItem;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Deletes by both feed id and user id; only the id is read from the item, not its
            // stored JSON.
            cbnDatabase.daoSaveFeedAccess().deleteRecordWithId(feedsDBItem.getId(), userId);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aVoid) {
            ((IProfileFragment) iBaseView).feedRemoved(pos);
        }
    }

    /**
     * Empties the whole saved-feeds table in the background, then tells the view it is cleared.
     */
    static class FeedDeleteAllAsync extends AsyncTask<Void, Void, Boolean> {

        private final CBNDatabase cbnDatabase;
        private IBaseView iBaseView;

        private FeedDeleteAllAsync(Context context, IBaseView iBaseView) {
            this.iBaseView = iBaseView;
            cbnDatabase = CBNDatabase.getDatabase(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The DAO's deleteAll takes no user id, so it is not limited to one user.
            cbnDatabase.daoSaveFeedAccess().deleteAll();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aVoid) {
            ((IProfileFragment) iBaseView).feedsTableCleared();
        }
    }

}
