/*
 * Writes and reads FavoriteDbItem rows through the DoaFavorite from CBNDatabase, keyed by station
 * id and by the user id from PreferenceManager. Each call queues a task on one shared
 * single-thread executor, so an add followed by a remove or a fetch runs in that order. Fetch
 * results are posted to the main looper and passed to IMoreFragment.fetchAllFavorites.
 */
package com.melmetor.cbnradio.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.melmetor.cbnradio.models.db.DoaFavorite;
import com.melmetor.cbnradio.models.db.FavoriteDbItem;
import com.melmetor.cbnradio.views.more.IMoreFragment;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Adds, removes and fetches the logged-in user's favorite stations. The database work runs on one
 * background thread, in call order, so callers may use it from the main thread; fetched lists are
 * answered on the main thread.
 */
public class FavoritesController {

    /**
     * Static, so all instances share one queue and one worker thread; the shown code never shuts
     * it down.
     */
    private static final Executor DB_EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;

    public FavoritesController(Context context) {
        // The application context is kept so that a queued task cannot hold an Activity alive.
        this.context = context.getApplicationContext();
    }

    public void addToFav(final Station station) {
        // The user id is read on the calling thread when the call is made, so a task queued before
        // a user change still uses the earlier user.
        final String userId = PreferenceManager.getInstance(context).getUserId();
        DB_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                FavoriteDbItem favoriteDbItem = new FavoriteDbItem();
                favoriteDbItem.setStationId(station.getStationId());
                favoriteDbItem.setUser(userId);
                // The created time is the wall-clock time in milliseconds when the task runs, not
                // when addToFav was called.
                favoriteDbItem.setCreatedTime(System.currentTimeMillis());
                getDoaFavorite().insertOnlySingleRecord(favoriteDbItem);
            }
        });
    }

    public void removeFavorite(final String stationId) {
        final String userId = PreferenceManager.getInstance(context).getUserId();
        DB_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                getDoaFavorite().removeFavorite(stationId, userId);
            }
        });
    }

    public void fetchAllFavorites(final IMoreFragment iMoreFragment) {
        final String userId = PreferenceManager.getInstance(context).getUserId();
        DB_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final List<FavoriteDbItem> favoriteDbItems = getDoaFavorite().fetchAllData(userId);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        iMoreFragment.fetchAllFavorites(favoriteDbItems);
                    }
                });
            }
        });
    }

    private DoaFavorite getDoaFavorite() {
        return CBNDatabase.getDatabase(context).daoFavoriteAccess();
    }
}
