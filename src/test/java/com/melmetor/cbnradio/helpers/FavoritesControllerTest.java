/*
 * Adds one station as a favourite for a saved user id, waits until Room holds the row, fetches the
 * favourites through an IMoreFragment callback, then removes the favourite and waits for the row
 * to disappear. awaitCount and the fetch loop both poll with the same bound of 250 rounds of 20
 * ms, about five seconds.
 */
package com.melmetor.cbnradio.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.melmetor.cbnradio.models.Station;
import com.melmetor.cbnradio.models.db.CBNDatabase;
import com.melmetor.cbnradio.models.db.DoaFavorite;
import com.melmetor.cbnradio.models.db.FavoriteDbItem;
import com.melmetor.cbnradio.views.more.IMoreFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * FavoritesController writes on its own background thread; the test reads DoaFavorite on another
 * worker (Room refuses the main thread) until the write shows, and idles the main looper for the
 * fetch answer.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesControllerTest {

    private static final String USER_ID = "user-1";
    private static final String STATION_ID = "station-1";

    @Test
    public void addsAndRemovesAFavouriteForTheLoggedInUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The user id is saved before the controller acts; the fetched row's user is later checked
        // against it.
        PreferenceManager.getInstance(context).saveUserId(USER_ID);
        DoaFavorite favorites = CBNDatabase.getDatabase(context).daoFavoriteAccess();
        FavoritesController controller = new FavoritesController(context);
        Station station = new Station();
        // Only the station id is set, and together with the user id it is the key that
        // recordExists checks.
        station.setStationId(STATION_ID);

        controller.addToFav(station);
        awaitCount(favorites, 1);

        AtomicReference<List<FavoriteDbItem>> fetched = new AtomicReference<>();
        // Only fetchAllFavorites matters here: it stores the list for the loop below, and
        // stationIsFavorite just echoes its argument.
        controller.fetchAllFavorites(new IMoreFragment() {
            @Override
            public boolean stationIsFavorite(boolean aBoolean) {
                return aBoolean;
            }

            @Override
            public void fetchAllFavorites(List<FavoriteDbItem> favoriteDbItems) {
                fetched.set(favoriteDbItems);
            }
        });
        // Each round sleeps and then drains the main looper, where the fetch answer is delivered;
        // if it never comes, assertNotNull reports the timeout.
        for (int i = 0; i < 250 && fetched.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(fetched.get());
        assertEquals(1, fetched.get().size());
        assertEquals(STATION_ID, fetched.get().get(0).getStationId());
        assertEquals(USER_ID, fetched.get().get(0).getUser());

        controller.removeFavorite(STATION_ID);
        awaitCount(favorites, 0);
    }

    /**
     * Count starts at -1, so the loop runs at least once even when zero rows are expected; it
     * sleeps only after a mismatch, so a match returns without delay.
     */
    private static void awaitCount(DoaFavorite favorites, int expected) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            int count = -1;
            for (int i = 0; i < 250 && count != expected; i++) {
                count = worker.submit(() -> favorites.recordExists(STATION_ID, USER_ID)).get();
                if (count != expected) {
                    Thread.sleep(20);
                }
            }
            // On timeout, the last count read is reported against the expected one.
            assertEquals(expected, count);
        } finally {
            worker.shutdown();
        }
    }
}
