/*
 * Supplies the open helper, the invalidation tracker and the DAO instances that RoomDatabase asks
 * for while it builds and opens the file. On first open the helper's delegate creates the five
 * tables and records IDENTITY_HASH. On a version change with no migration it drops and recreates
 * them. When Room validates, it compares each live table with the columns expected here. onOpen
 * sets up the invalidation tracker, which LiveData queries in the DAOs depend on. Each DAO getter
 * builds its implementation once and then returns the cached instance, and clearAllTables empties
 * every table in one transaction.
 */
package com.melmetor.cbnradio.models.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Hand-written in the shape of Room's generated database class, since no Room processor runs in
 * this build. The CREATE TABLE statements hold the columns the Doa*_Impl classes bind and read;
 * a change to them needs a new version number in CBNDatabase and a new IDENTITY_HASH here.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CBNDatabase_Impl extends CBNDatabase {
    // MD5 of the five CREATE TABLE statements below, concatenated. Room stores it in
    // room_master_table and refuses to open a file whose stored hash differs.
    private static final String IDENTITY_HASH = "635cff8ab27545bc16ea1650d3e9696b";

    // Each DAO field is filled on first request and then reused. volatile lets the unlocked read
    // in the getters see an instance that another thread fully constructed.
    private volatile DoaStation _doaStation;

    private volatile DoaAlarm _doaAlarm;

    private volatile DoaFavorite _doaFavorite;

    private volatile DoaFeed _doaFeed;

    private volatile DoaSaveFeed _doaSaveFeed;

    // Room calls this once while building the database. The returned helper opens the file only
    // when a connection is first requested, and that is when the callbacks below run.
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 passed to the Delegate is the schema version and must equal version = 1 in
        // CBNDatabase's @Database. RoomOpenHelper compares that version and IDENTITY_HASH with
        // what the file records to decide whether to create, migrate or validate.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Runs only for a file with no schema yet. Each column name, type and NOT NULL
                // flag must match the TableInfo in onValidateSchema and the names the Doa*_Impl
                // classes bind and read, or validation fails or a cursor lookup throws.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Station` (`stationId` TEXT NOT NULL, `stationName` TEXT, `stationDescription` TEXT, `stationLogo` TEXT, `station16x9Image` TEXT, `station4x3Image` TEXT, `stationAlbumArt` TEXT, `stationPrimaryStream` TEXT, `stationBackupStream` TEXT, `stationMetadataUrl` TEXT, `sOnDemandStationID` TEXT, `isFavorite` INTEGER NOT NULL, `stationFeedPosition` INTEGER NOT NULL, PRIMARY KEY(`stationId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `AlarmDBItem` (`slNo` INTEGER NOT NULL, `alarm` TEXT, `createdTime` INTEGER NOT NULL, PRIMARY KEY(`slNo`))");
                // AUTOINCREMENT makes SQLite hand out ids that are never reused after a delete. By
                // contrast, Station's stationId and AlarmDBItem's slNo must be supplied by the
                // caller.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `FavoriteDbItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `stationId` TEXT, `user` TEXT, `createdTime` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `FeedsDBItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `slNo` INTEGER NOT NULL, `userId` TEXT, `feed` TEXT, `createdTime` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `InfoFeed` (`id` TEXT NOT NULL, `title` TEXT, `description` TEXT, `linkUrl` TEXT, `image` TEXT, PRIMARY KEY(`id`))");
                // The master table and its hash row are written in the same create pass, so a
                // freshly created file matches IDENTITY_HASH when it is next opened.
                _db.execSQL(RoomMasterTable.CREATE_QUERY);
                _db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Reached when fallbackToDestructiveMigration handles a version change that has no
                // migration. Every row in all five tables is lost, and Room then recreates them
                // with createAllTables.
                _db.execSQL("DROP TABLE IF EXISTS `Station`");
                _db.execSQL("DROP TABLE IF EXISTS `AlarmDBItem`");
                _db.execSQL("DROP TABLE IF EXISTS `FavoriteDbItem`");
                _db.execSQL("DROP TABLE IF EXISTS `FeedsDBItem`");
                _db.execSQL("DROP TABLE IF EXISTS `InfoFeed`");
                // Registered RoomDatabase callbacks are told about the wipe only after all five
                // drops have run.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Runs only after createAllTables on a brand-new file, so a listener's onCreate
                // never fires for an existing database.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Keeps the open connection for RoomDatabase, then sets up the invalidation
                // tracker on it. Without the tracker, fetchAllFeedLiveData in DoaFeed_Impl would
                // never re-run after a write.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes FTS sync triggers before a migration. No table here is an FTS table, so
                // there are none for it to find.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Compares each table as found in the file with the columns the entities declare.
            // Room runs this after a migration and on a pre-filled file.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The capacity of 13 equals Station's column count. Each Column holds the name,
                // the SQL type, the not-null flag, the primary-key position (1 for the key, 0
                // otherwise) and no default.
                final HashMap<String, TableInfo.Column> _columnsStation = new HashMap<String, TableInfo.Column>(13);
                _columnsStation.put("stationId", new TableInfo.Column("stationId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStation.put("stationName", new TableInfo.Column("stationName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStation.put("stationDescription", new TableInfo.Column("stationDescription", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStation.put("stationLogo", new TableInfo.Column("stationLogo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStation.put("station16x9Image", new TableInfo.Column("station16x9Image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStation.put("station4x3Image", new TableInfo.Column("station4x3Image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStation.put("stationAlbumArt", new TableInfo.Column("stationAlbumArt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStation.put("stationPrimaryStream", new TableInfo.Column("stationPrimaryStream", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStation.put("stationBackupStream", new TableInfo.Column("stationBackupStream", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStation.put("stationMetadataUrl", new TableInfo.Column("stationMetadataUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStation.put("sOnDemandStationID", new TableInfo.Column("sOnDemandStationID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStation.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStation.put("stationFeedPosition", new TableInfo.Column("stationFeedPosition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysStation = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesStation = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoStation = new TableInfo("Station", _columnsStation, _foreignKeysStation, _indicesStation);
                final TableInfo _existingStation = TableInfo.read(_db, "Station");
                // The first mismatching table ends validation, and its message shows the expected
                // and found schemas, so the tables after it are not checked.
                if (!_infoStation.equals(_existingStation)) {
                    return new RoomOpenHelper.ValidationResult(false, "Station(com.melmetor.cbnradio.models.Station).\n"
                            + " Expected:\n" + _infoStation + "\n"
                            + " Found:\n" + _existingStation);
                }
                final HashMap<String, TableInfo.Column> _columnsAlarmDBItem = new HashMap<String, TableInfo.Column>(3);
                // slNo is both the key and the number the caller gives each alarm. createdTime is
                // NOT NULL because the entity holds it as a Java long.
                _columnsAlarmDBItem.put("slNo", new TableInfo.Column("slNo", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAlarmDBItem.put("alarm", new TableInfo.Column("alarm", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAlarmDBItem.put("createdTime", new TableInfo.Column("createdTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAlarmDBItem = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAlarmDBItem = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAlarmDBItem = new TableInfo("AlarmDBItem", _columnsAlarmDBItem, _foreignKeysAlarmDBItem, _indicesAlarmDBItem);
                final TableInfo _existingAlarmDBItem = TableInfo.read(_db, "AlarmDBItem");
                if (!_infoAlarmDBItem.equals(_existingAlarmDBItem)) {
                    return new RoomOpenHelper.ValidationResult(false, "AlarmDBItem(com.melmetor.cbnradio.models.db.AlarmDBItem).\n"
                            + " Expected:\n" + _infoAlarmDBItem + "\n"
                            + " Found:\n" + _existingAlarmDBItem);
                }
                final HashMap<String, TableInfo.Column> _columnsFavoriteDbItem = new HashMap<String, TableInfo.Column>(4);
                // id is expected as not-null at key position 1, which is how SQLite reports an
                // INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL column, so a file built by
                // createAllTables passes.
                _columnsFavoriteDbItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFavoriteDbItem.put("stationId", new TableInfo.Column("stationId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFavoriteDbItem.put("user", new TableInfo.Column("user", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFavoriteDbItem.put("createdTime", new TableInfo.Column("createdTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFavoriteDbItem = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFavoriteDbItem = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoFavoriteDbItem = new TableInfo("FavoriteDbItem", _columnsFavoriteDbItem, _foreignKeysFavoriteDbItem, _indicesFavoriteDbItem);
                final TableInfo _existingFavoriteDbItem = TableInfo.read(_db, "FavoriteDbItem");
                if (!_infoFavoriteDbItem.equals(_existingFavoriteDbItem)) {
                    return new RoomOpenHelper.ValidationResult(false, "FavoriteDbItem(com.melmetor.cbnradio.models.db.FavoriteDbItem).\n"
                            + " Expected:\n" + _infoFavoriteDbItem + "\n"
                            + " Found:\n" + _existingFavoriteDbItem);
                }
                final HashMap<String, TableInfo.Column> _columnsFeedsDBItem = new HashMap<String, TableInfo.Column>(5);
                _columnsFeedsDBItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                // slNo here is an ordinary NOT NULL integer with no unique index, so several
                // saved-feed rows may share one slNo. Rows differ only by their autoincrement id.
                _columnsFeedsDBItem.put("slNo", new TableInfo.Column("slNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedsDBItem.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedsDBItem.put("feed", new TableInfo.Column("feed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeedsDBItem.put("createdTime", new TableInfo.Column("createdTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFeedsDBItem = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFeedsDBItem = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoFeedsDBItem = new TableInfo("FeedsDBItem", _columnsFeedsDBItem, _foreignKeysFeedsDBItem, _indicesFeedsDBItem);
                final TableInfo _existingFeedsDBItem = TableInfo.read(_db, "FeedsDBItem");
                if (!_infoFeedsDBItem.equals(_existingFeedsDBItem)) {
                    return new RoomOpenHelper.ValidationResult(false, "FeedsDBItem(com.melmetor.cbnradio.models.db.FeedsDBItem).\n"
                            + " Expected:\n" + _infoFeedsDBItem + "\n"
                            + " Found:\n" + _existingFeedsDBItem);
                }
                final HashMap<String, TableInfo.Column> _columnsInfoFeed = new HashMap<String, TableInfo.Column>(5);
                // The InfoFeed key is TEXT, matching the @NonNull String id field in
                // InfoFeedsResponse.InfoFeed, even though the value is numeric text.
                _columnsInfoFeed.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInfoFeed.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInfoFeed.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInfoFeed.put("linkUrl", new TableInfo.Column("linkUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInfoFeed.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysInfoFeed = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesInfoFeed = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoInfoFeed = new TableInfo("InfoFeed", _columnsInfoFeed, _foreignKeysInfoFeed, _indicesInfoFeed);
                final TableInfo _existingInfoFeed = TableInfo.read(_db, "InfoFeed");
                if (!_infoInfoFeed.equals(_existingInfoFeed)) {
                    return new RoomOpenHelper.ValidationResult(false, "InfoFeed(com.melmetor.cbnradio.models.InfoFeedsResponse.InfoFeed).\n"
                            + " Expected:\n" + _infoInfoFeed + "\n"
                            + " Found:\n" + _existingInfoFeed);
                }
                // Reached only when all five tables matched.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH);
        // The file name comes from the builder, which CBNDatabase.getDatabase gives
        // StationRepository.DB_NAME. The builder's factory then creates the helper that runs the
        // callback above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so both maps stay empty. The table names
        // passed after them are the ones observers may watch, and DoaFeed_Impl's LiveData names
        // InfoFeed from this list.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Station", "AlarmDBItem", "FavoriteDbItem", "FeedsDBItem", "InfoFeed");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, because deleting every row and vacuuming can take
        // a long time.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All five deletes commit together, so a failure in any of them rolls back every
            // delete.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Station`");
            _db.execSQL("DELETE FROM `AlarmDBItem`");
            _db.execSQL("DELETE FROM `FavoriteDbItem`");
            _db.execSQL("DELETE FROM `FeedsDBItem`");
            _db.execSQL("DELETE FROM `InfoFeed`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Once the transaction has ended, a full WAL checkpoint moves the deletions into the
            // main file so that VACUUM can shrink it. VACUUM is skipped while an outer transaction
            // is still open, since SQLite rejects VACUUM inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    // Double-checked locking: the fast path reads the volatile field without taking a lock. The
    // synchronized block checks again, so two racing threads never each build a DoaStation_Impl.
    // The other four getters follow the same pattern for their DAOs.
    @Override
    public DoaStation daoStationAccess() {
        if (_doaStation != null) {
            return _doaStation;
        } else {
            synchronized (this) {
                if (_doaStation == null) {
                    _doaStation = new DoaStation_Impl(this);
                }
                return _doaStation;
            }
        }
    }

    @Override
    public DoaAlarm daoAlarmAccess() {
        if (_doaAlarm != null) {
            return _doaAlarm;
        } else {
            synchronized (this) {
                if (_doaAlarm == null) {
                    _doaAlarm = new DoaAlarm_Impl(this);
                }
                return _doaAlarm;
            }
        }
    }

    @Override
    public DoaFavorite daoFavoriteAccess() {
        if (_doaFavorite != null) {
            return _doaFavorite;
        } else {
            synchronized (this) {
                if (_doaFavorite == null) {
                    _doaFavorite = new DoaFavorite_Impl(this);
                }
                return _doaFavorite;
            }
        }
    }

    @Override
    public DoaFeed daoFeedAccess() {
        if (_doaFeed != null) {
            return _doaFeed;
        } else {
            synchronized (this) {
                if (_doaFeed == null) {
                    _doaFeed = new DoaFeed_Impl(this);
                }
                return _doaFeed;
            }
        }
    }

    @Override
    public DoaSaveFeed daoSaveFeedAccess() {
        if (_doaSaveFeed != null) {
            return _doaSaveFeed;
        } else {
            synchronized (this) {
                if (_doaSaveFeed == null) {
                    _doaSaveFeed = new DoaSaveFeed_Impl(this);
                }
                return _doaSaveFeed;
            }
        }
    }
}
