/*
 * Exercises the app's Room database through its DAOs, with the test thread waiting on each call.
 * Alarms are stored and read back by serial number. Favourites and saved feeds are written for two
 * users, so deleting one user's row can be shown to leave the other's. The station list is saved
 * twice in quick succession through StationRepository, and a Station set is looked up by id.
 */
package com.melmetor.cbnradio.models.db;

import static com.melmetor.cbnradio.Waits.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melmetor.cbnradio.Waits;
import com.melmetor.cbnradio.models.Station;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Runs the DAOs through CBNDatabase.getDatabase. Room refuses queries on the main thread (the test
 * thread here), so every DAO call runs on a worker thread and the test waits for it.
 */
@RunWith(RobolectricTestRunner.class)
public class CBNDatabaseTest {

    /**
     * Goes through getDatabase on every call instead of keeping a field; each DAO the tests use
     * comes from what this returns.
     */
    private static CBNDatabase db() {
        return CBNDatabase.getDatabase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storesAndReadsBackAnAlarm() throws Exception {
        DoaAlarm alarms = db().daoAlarmAccess();
        AlarmDBItem item = new AlarmDBItem();
        item.setSlNo(7);
        item.setAlarm("{\"slNo\":7}");
        item.setCreatedTime(1000L);

        // onWorker takes a callable that must return a value, so void DAO calls return null.
        onWorker(() -> {
            alarms.insertOnlySingleRecord(item);
            return null;
        });

        // Reads back by the serial number 7 set on the item above.
        AlarmDBItem read = onWorker(() -> alarms.getSingleRecord(7));
        assertEquals("{\"slNo\":7}", read.getAlarm());
        assertEquals(1000L, read.getCreatedTime());
        // Counts only rows whose slNo is 7, so other alarms in the table leave the result alone;
        // exactly 1 means the insert stored the item once.
        assertEquals(1, onWorker(alarms::fetchAllData).stream().filter(a -> a.getSlNo() == 7).count());
    }

    @Test
    public void countsAndDeletesAFavouriteOfOneUserOnly() throws Exception {
        DoaFavorite favorites = db().daoFavoriteAccess();
        // Same station for two users, so the per-user filtering of the later queries can be seen.
        onWorker(() -> {
            favorites.insertOnlySingleRecord(favorite("station-1", "user-a"));
            favorites.insertOnlySingleRecord(favorite("station-1", "user-b"));
            return null;
        });
        // recordExists answers a count, cast to int here; 1 means one row for this station and
        // user.
        assertEquals(1, (int) onWorker(() -> favorites.recordExists("station-1", "user-a")));

        onWorker(() -> {
            favorites.removeFavorite("station-1", "user-a");
            return null;
        });

        // After removeFavorite for user-a, user-a counts 0 while user-b still counts 1, so the
        // delete matched on both station and user.
        assertEquals(0, (int) onWorker(() -> favorites.recordExists("station-1", "user-a")));
        assertEquals(1, (int) onWorker(() -> favorites.recordExists("station-1", "user-b")));
        List<FavoriteDbItem> left = onWorker(() -> favorites.fetchAllData("user-b"));
        assertEquals(1, left.size());
        assertEquals("station-1", left.get(0).getStationId());
    }

    @Test
    public void savesFetchesAndDeletesAFeedOfOneUserOnly() throws Exception {
        DoaSaveFeed saved = db().daoSaveFeedAccess();
        // Before any insert, feed 42 counts 0 for user-a.
        assertEquals(0, (int) onWorker(() -> saved.recordExists(42, "user-a")));

        onWorker(() -> {
            saved.insertOnlySingleRecord(savedFeed(42, "user-a"));
            saved.insertOnlySingleRecord(savedFeed(42, "user-b"));
            return null;
        });
        assertEquals(1, (int) onWorker(() -> saved.recordExists(42, "user-a")));
        // Only user-a's row comes back, and its feed is the JSON savedFeed built from 42.
        List<FeedsDBItem> mine = onWorker(() -> saved.fetchAllDataByUserId("user-a"));
        assertEquals(1, mine.size());
        assertEquals("{\"id\":\"42\"}", mine.get(0).getFeed());

        onWorker(() -> {
            saved.deleteRecordWithId(42, "user-a");
            return null;
        });

        // The delete takes both feed id and user, so user-b's copy of feed 42 stays.
        assertEquals(0, (int) onWorker(() -> saved.recordExists(42, "user-a")));
        assertEquals(1, (int) onWorker(() -> saved.recordExists(42, "user-b")));
    }

    @Test
    public void twoSavesOfTheStationListCloseTogetherStoreBoth() {
        // saveStationsInDB is not awaited; the test polls the DAO afterwards.
        StationRepository repository = new StationRepository(RuntimeEnvironment.getApplication());
        List<Station> first = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            first.add(station("station-" + i, "Station " + i));
        }
        // The second list is the first plus one, so only station-late tells whether the second
        // save was stored.
        List<Station> second = new ArrayList<>(first);
        second.add(station("station-late", "Late"));

        repository.saveStationsInDB(first, RuntimeEnvironment.getApplication());
        repository.saveStationsInDB(second, RuntimeEnvironment.getApplication());

        // Waits.until repeats the query on a worker until station-late is found.
        Waits.until("the second save", () -> onWorker(() -> db().daoStationAccess().fetchAllStationFromDb())
                .stream().anyMatch(s -> s.getStationId().equals("station-late")));
    }

    @Test
    public void aStationFoundByIdInASetWhateverItsName() {
        HashSet<Station> stations = new HashSet<>(List.of(station("station-1", "Old name")));
        // Passes only if Station's equals and hashCode match two objects sharing station-1 but
        // differing in name.
        assertTrue(stations.contains(station("station-1", "New name")));
    }

    private static Station station(String id, String name) {
        Station station = new Station();
        station.setStationId(id);
        station.setStationName(name);
        return station;
    }

    /**
     * createdTime comes from the clock and is never compared.
     */
    private static FavoriteDbItem favorite(String stationId, String user) {
        FavoriteDbItem item = new FavoriteDbItem();
        item.setStationId(stationId);
        item.setUser(user);
        item.setCreatedTime(System.currentTimeMillis());
        return item;
    }

    /**
     * slNo is the feed id, and the feed text embeds it as a string: 42 gives {"id":"42"}.
     */
    private static FeedsDBItem savedFeed(int feedId, String userId) {
        FeedsDBItem item = new FeedsDBItem();
        item.setSlNo(feedId);
        item.setUserId(userId);
        item.setFeed("{\"id\":\"" + feedId + "\"}");
        item.setCreatedTime(System.currentTimeMillis());
        return item;
    }
}
