package com.melmetor.cbnradio.models.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.melmetor.cbnradio.models.InfoFeedsResponse;
import com.melmetor.cbnradio.models.Station;

/**
 * The app's Room database, opened once per process. No Room annotation processor runs in this
 * build: Room.databaseBuilder loads the hand-written CBNDatabase_Impl, and the DAO getters return
 * the hand-written Doa*_Impl classes.
 */
@Database(entities = {Station.class, AlarmDBItem.class, FavoriteDbItem.class, FeedsDBItem.class,
        InfoFeedsResponse.InfoFeed.class}, version = 1)
public abstract class CBNDatabase extends RoomDatabase {

    // volatile makes sure the unlocked first check sees a fully built database.
    private static volatile CBNDatabase INSTANCE;

    public abstract DoaStation daoStationAccess();

    public abstract DoaAlarm daoAlarmAccess();

    public abstract DoaFavorite daoFavoriteAccess();

    public abstract DoaFeed daoFeedAccess();

    public abstract DoaSaveFeed daoSaveFeedAccess();

    /**
     * A schema change without a migration drops and recreates the tables.
     */
    public static CBNDatabase getDatabase(Context context) {
        // The lock is taken only until the instance exists. The second check stops two threads
        // from each building a database.
        if (INSTANCE == null) {
            synchronized (CBNDatabase.class) {
                if (INSTANCE == null) {
                    // The application context keeps the singleton from holding an Activity. A
                    // context is used only on the first call; later calls return the same instance
                    // whatever they pass.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            CBNDatabase.class, StationRepository.DB_NAME)
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
