/*
 * Stores and reads radio stations in the Room `Station` table, converting between Station objects
 * and rows. The constructor builds three statement adapters once against the shared RoomDatabase:
 * an insert that aborts on conflict, an insert that ignores conflicts, and an update keyed on
 * stationId that replaces on conflict. Each write method wraps one adapter call in its own
 * transaction. Both reads run the same query sorted by stationFeedPosition and copy each row into
 * a new Station, column by column. One read returns a plain list on the calling thread, and the
 * other returns LiveData that reruns the query when the Station table changes.
 */
package com.melmetor.cbnradio.models.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melmetor.cbnradio.models.Station;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DoaStation_Impl implements DoaStation {
    // The database that every adapter and query runs against. It also supplies the transactions
    // used by the writes and the invalidation tracker behind the LiveData read.
    private final RoomDatabase __db;

    // Insert with OR ABORT: a row that breaks a table constraint makes the statement fail and
    // throw, instead of overwriting or skipping.
    private final EntityInsertionAdapter<Station> insertStationAdapter;

    // Same columns as the insert above, but with OR IGNORE: a row that conflicts is skipped
    // without error, and the other rows of a batch are still written.
    private final EntityInsertionAdapter<Station> insertIgnoreStationAdapter;

    // Update matched on stationId with OR REPLACE: if the new values clash with another row's
    // unique constraint, that other row is deleted so that this update can go through.
    private final EntityDeletionOrUpdateAdapter<Station> updateStationAdapter;

    // Only stores the database and wires the three adapters to it. No SQL runs here.
    public DoaStation_Impl(RoomDatabase _db) {
        this.__db = _db;
        this.insertStationAdapter = new EntityInsertionAdapter<Station>(_db) {
            @Override
            public String createQuery() {
                // The order of these thirteen columns fixes the 1-based indexes used in bind
                // below, so adding or reordering a column means changing both places together.
                return "INSERT OR ABORT INTO `Station` (`stationId`,`stationName`,`stationDescription`,`stationLogo`,`station16x9Image`,`station4x3Image`,`stationAlbumArt`,`stationPrimaryStream`,`stationBackupStream`,`stationMetadataUrl`,`isFavorite`,`sOnDemandStationID`,`stationFeedPosition`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Station value) {
                if (value.getStationId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getStationId());
                }
                if (value.getStationName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getStationName());
                }
                if (value.getStationDescription() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getStationDescription());
                }
                if (value.getStationLogo() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getStationLogo());
                }
                if (value.getStation16x9Image() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getStation16x9Image());
                }
                if (value.getStation4x3Image() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getStation4x3Image());
                }
                if (value.getStationAlbumArt() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getStationAlbumArt());
                }
                if (value.getStationPrimaryStream() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getStationPrimaryStream());
                }
                if (value.getStationBackupStream() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getStationBackupStream());
                }
                if (value.getStationMetadataUrl() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getStationMetadataUrl());
                }
                final int _tmp;
                // isFavorite is stored as an integer: true becomes 1 and false becomes 0. The
                // readers below turn any non-zero value back into true.
                _tmp = value.isFavorite() ? 1 : 0;
                stmt.bindLong(11, _tmp);
                if (value.getSOnDemandStationID() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getSOnDemandStationID());
                }
                // stationFeedPosition is the sort key of both reads, so the value bound here
                // decides the order in which stations come back.
                stmt.bindLong(13, value.getStationFeedPosition());
            }
        };
        this.insertIgnoreStationAdapter = new EntityInsertionAdapter<Station>(_db) {
            @Override
            public String createQuery() {
                // Same statement as the abort insert except for the conflict clause. The bind
                // method below must keep to this exact column order as well.
                return "INSERT OR IGNORE INTO `Station` (`stationId`,`stationName`,`stationDescription`,`stationLogo`,`station16x9Image`,`station4x3Image`,`stationAlbumArt`,`stationPrimaryStream`,`stationBackupStream`,`stationMetadataUrl`,`isFavorite`,`sOnDemandStationID`,`stationFeedPosition`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Station value) {
                if (value.getStationId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getStationId());
                }
                if (value.getStationName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getStationName());
                }
                if (value.getStationDescription() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getStationDescription());
                }
                if (value.getStationLogo() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getStationLogo());
                }
                if (value.getStation16x9Image() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getStation16x9Image());
                }
                if (value.getStation4x3Image() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getStation4x3Image());
                }
                if (value.getStationAlbumArt() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getStationAlbumArt());
                }
                if (value.getStationPrimaryStream() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getStationPrimaryStream());
                }
                if (value.getStationBackupStream() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getStationBackupStream());
                }
                if (value.getStationMetadataUrl() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getStationMetadataUrl());
                }
                final int _tmp;
                _tmp = value.isFavorite() ? 1 : 0;
                stmt.bindLong(11, _tmp);
                if (value.getSOnDemandStationID() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getSOnDemandStationID());
                }
                stmt.bindLong(13, value.getStationFeedPosition());
            }
        };
        this.updateStationAdapter = new EntityDeletionOrUpdateAdapter<Station>(_db) {
            @Override
            public String createQuery() {
                // Parameters 1 to 13 set every column, including stationId itself. Parameter 14 is
                // the WHERE key, so the row is found by its id and that id is written back
                // unchanged.
                return "UPDATE OR REPLACE `Station` SET `stationId` = ?,`stationName` = ?,`stationDescription` = ?,`stationLogo` = ?,`station16x9Image` = ?,`station4x3Image` = ?,`stationAlbumArt` = ?,`stationPrimaryStream` = ?,`stationBackupStream` = ?,`stationMetadataUrl` = ?,`isFavorite` = ?,`sOnDemandStationID` = ?,`stationFeedPosition` = ? WHERE `stationId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Station value) {
                if (value.getStationId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getStationId());
                }
                if (value.getStationName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getStationName());
                }
                if (value.getStationDescription() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getStationDescription());
                }
                if (value.getStationLogo() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getStationLogo());
                }
                if (value.getStation16x9Image() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getStation16x9Image());
                }
                if (value.getStation4x3Image() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getStation4x3Image());
                }
                if (value.getStationAlbumArt() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getStationAlbumArt());
                }
                if (value.getStationPrimaryStream() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getStationPrimaryStream());
                }
                if (value.getStationBackupStream() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getStationBackupStream());
                }
                if (value.getStationMetadataUrl() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getStationMetadataUrl());
                }
                final int _tmp;
                _tmp = value.isFavorite() ? 1 : 0;
                stmt.bindLong(11, _tmp);
                if (value.getSOnDemandStationID() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getSOnDemandStationID());
                }
                stmt.bindLong(13, value.getStationFeedPosition());
                // Binds the WHERE key from the same getter as parameter 1. With a null stationId,
                // `stationId = NULL` is never true in SQL, so the update matches no row.
                if (value.getStationId() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getStationId());
                }
            }
        };
    }

    // Runs the OR ABORT insert inside its own begin/end pair. When called inside an outer
    // transaction, as StationRepository does, the pair nests and the row is committed only with
    // the outer transaction.
    @Override
    public void insertOnlySingleRecord(final Station station) {
        // Throws if called from within a suspending (coroutine) transaction. The plain blocking
        // begin/end pair below is not meant for that context.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            insertStationAdapter.insert(station);
            // Marks success only after insert has returned. If insert throws,
            // setTransactionSuccessful is skipped, endTransaction in the finally block rolls back,
            // and the exception reaches the caller.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Writes the whole list in one transaction with OR IGNORE, so conflicting rows are dropped one
    // by one while the rest are kept. An empty list commits a transaction that changes nothing.
    @Override
    public void insertMultipleListRecord(final List<Station> mStationTableItems) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            insertIgnoreStationAdapter.insert(mStationTableItems);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Updates the stored row whose stationId equals station's, overwriting all of its columns with
    // station's values.
    @Override
    public void updateSingleRecord(final Station station) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the number of rows changed, and that count is discarded here. A
            // caller therefore cannot tell an update that matched a row from one that matched
            // none.
            updateStationAdapter.handle(station);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<Station> fetchAllStationFromDb() {
        // Rows are sorted ascending by stationFeedPosition. Rows with equal positions come back in
        // no guaranteed order.
        final String _sql = "SELECT * FROM Station ORDER BY stationFeedPosition";
        // The statement takes zero bind arguments. It is taken from RoomSQLiteQuery's pool and
        // must be handed back, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // The query runs synchronously on the calling thread, with no cancellation signal and
        // without asking for the cursor to be copied.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once, before the loop. A renamed or missing
            // column therefore throws here rather than partway through the rows.
            final int _cursorIndexOfStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "stationId");
            final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "stationName");
            final int _cursorIndexOfStationDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "stationDescription");
            final int _cursorIndexOfStationLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "stationLogo");
            final int _cursorIndexOfStation16x9Image = CursorUtil.getColumnIndexOrThrow(_cursor, "station16x9Image");
            final int _cursorIndexOfStation4x3Image = CursorUtil.getColumnIndexOrThrow(_cursor, "station4x3Image");
            final int _cursorIndexOfStationAlbumArt = CursorUtil.getColumnIndexOrThrow(_cursor, "stationAlbumArt");
            final int _cursorIndexOfStationPrimaryStream = CursorUtil.getColumnIndexOrThrow(_cursor, "stationPrimaryStream");
            final int _cursorIndexOfStationBackupStream = CursorUtil.getColumnIndexOrThrow(_cursor, "stationBackupStream");
            final int _cursorIndexOfStationMetadataUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "stationMetadataUrl");
            final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
            final int _cursorIndexOfSOnDemandStationID = CursorUtil.getColumnIndexOrThrow(_cursor, "sOnDemandStationID");
            final int _cursorIndexOfStationFeedPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "stationFeedPosition");
            // The list is sized to the row count up front. An empty table yields an empty list,
            // never null.
            final List<Station> _result = new ArrayList<Station>(_cursor.getCount());
            // Each row becomes a new Station filled through its setters. Each String column is
            // checked with isNull first, so an SQL NULL is set as a Java null.
            while (_cursor.moveToNext()) {
                final Station _item;
                _item = new Station();
                final String _tmpStationId;
                if (_cursor.isNull(_cursorIndexOfStationId)) {
                    _tmpStationId = null;
                } else {
                    _tmpStationId = _cursor.getString(_cursorIndexOfStationId);
                }
                _item.setStationId(_tmpStationId);
                final String _tmpStationName;
                if (_cursor.isNull(_cursorIndexOfStationName)) {
                    _tmpStationName = null;
                } else {
                    _tmpStationName = _cursor.getString(_cursorIndexOfStationName);
                }
                _item.setStationName(_tmpStationName);
                final String _tmpStationDescription;
                if (_cursor.isNull(_cursorIndexOfStationDescription)) {
                    _tmpStationDescription = null;
                } else {
                    _tmpStationDescription = _cursor.getString(_cursorIndexOfStationDescription);
                }
                _item.setStationDescription(_tmpStationDescription);
                final String _tmpStationLogo;
                if (_cursor.isNull(_cursorIndexOfStationLogo)) {
                    _tmpStationLogo = null;
                } else {
                    _tmpStationLogo = _cursor.getString(_cursorIndexOfStationLogo);
                }
                _item.setStationLogo(_tmpStationLogo);
                final String _tmpStation16x9Image;
                if (_cursor.isNull(_cursorIndexOfStation16x9Image)) {
                    _tmpStation16x9Image = null;
                } else {
                    _tmpStation16x9Image = _cursor.getString(_cursorIndexOfStation16x9Image);
                }
                _item.setStation16x9Image(_tmpStation16x9Image);
                final String _tmpStation4x3Image;
                if (_cursor.isNull(_cursorIndexOfStation4x3Image)) {
                    _tmpStation4x3Image = null;
                } else {
                    _tmpStation4x3Image = _cursor.getString(_cursorIndexOfStation4x3Image);
                }
                _item.setStation4x3Image(_tmpStation4x3Image);
                final String _tmpStationAlbumArt;
                if (_cursor.isNull(_cursorIndexOfStationAlbumArt)) {
                    _tmpStationAlbumArt = null;
                } else {
                    _tmpStationAlbumArt = _cursor.getString(_cursorIndexOfStationAlbumArt);
                }
                _item.setStationAlbumArt(_tmpStationAlbumArt);
                final String _tmpStationPrimaryStream;
                if (_cursor.isNull(_cursorIndexOfStationPrimaryStream)) {
                    _tmpStationPrimaryStream = null;
                } else {
                    _tmpStationPrimaryStream = _cursor.getString(_cursorIndexOfStationPrimaryStream);
                }
                _item.setStationPrimaryStream(_tmpStationPrimaryStream);
                final String _tmpStationBackupStream;
                if (_cursor.isNull(_cursorIndexOfStationBackupStream)) {
                    _tmpStationBackupStream = null;
                } else {
                    _tmpStationBackupStream = _cursor.getString(_cursorIndexOfStationBackupStream);
                }
                _item.setStationBackupStream(_tmpStationBackupStream);
                final String _tmpStationMetadataUrl;
                if (_cursor.isNull(_cursorIndexOfStationMetadataUrl)) {
                    _tmpStationMetadataUrl = null;
                } else {
                    _tmpStationMetadataUrl = _cursor.getString(_cursorIndexOfStationMetadataUrl);
                }
                _item.setStationMetadataUrl(_tmpStationMetadataUrl);
                final boolean _tmpIsFavorite;
                final int _tmp;
                // Reverses the 1/0 encoding used by the adapters: any non-zero integer becomes
                // true.
                _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
                _tmpIsFavorite = _tmp != 0;
                _item.setFavorite(_tmpIsFavorite);
                final String _tmpSOnDemandStationID;
                if (_cursor.isNull(_cursorIndexOfSOnDemandStationID)) {
                    _tmpSOnDemandStationID = null;
                } else {
                    _tmpSOnDemandStationID = _cursor.getString(_cursorIndexOfSOnDemandStationID);
                }
                _item.setSOnDemandStationID(_tmpSOnDemandStationID);
                final int _tmpStationFeedPosition;
                // Read as an int with no null check, matching the int that the adapters bind for
                // this column.
                _tmpStationFeedPosition = _cursor.getInt(_cursorIndexOfStationFeedPosition);
                _item.setStationFeedPosition(_tmpStationFeedPosition);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<Station>> fetchAllStationFromDbForViewModel() {
        // Same query as fetchAllStationFromDb (the doubled space changes nothing). The database is
        // not read here: the query runs only once the returned LiveData is observed.
        final String _sql = "SELECT * FROM Station ORDER BY  stationFeedPosition";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Watches only the Station table: each committed change to it reruns call() and posts a
        // new list. false means the query runs on Room's query executor rather than inside a
        // transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"Station"}, false, new Callable<List<Station>>() {
            @Override
            public List<Station> call() throws Exception {
                // The one statement is reused by every rerun, so only the cursor is closed after
                // each run.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "stationId");
                    final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "stationName");
                    final int _cursorIndexOfStationDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "stationDescription");
                    final int _cursorIndexOfStationLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "stationLogo");
                    final int _cursorIndexOfStation16x9Image = CursorUtil.getColumnIndexOrThrow(_cursor, "station16x9Image");
                    final int _cursorIndexOfStation4x3Image = CursorUtil.getColumnIndexOrThrow(_cursor, "station4x3Image");
                    final int _cursorIndexOfStationAlbumArt = CursorUtil.getColumnIndexOrThrow(_cursor, "stationAlbumArt");
                    final int _cursorIndexOfStationPrimaryStream = CursorUtil.getColumnIndexOrThrow(_cursor, "stationPrimaryStream");
                    final int _cursorIndexOfStationBackupStream = CursorUtil.getColumnIndexOrThrow(_cursor, "stationBackupStream");
                    final int _cursorIndexOfStationMetadataUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "stationMetadataUrl");
                    final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
                    final int _cursorIndexOfSOnDemandStationID = CursorUtil.getColumnIndexOrThrow(_cursor, "sOnDemandStationID");
                    final int _cursorIndexOfStationFeedPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "stationFeedPosition");
                    final List<Station> _result = new ArrayList<Station>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Station _item;
                        _item = new Station();
                        final String _tmpStationId;
                        if (_cursor.isNull(_cursorIndexOfStationId)) {
                            _tmpStationId = null;
                        } else {
                            _tmpStationId = _cursor.getString(_cursorIndexOfStationId);
                        }
                        _item.setStationId(_tmpStationId);
                        final String _tmpStationName;
                        if (_cursor.isNull(_cursorIndexOfStationName)) {
                            _tmpStationName = null;
                        } else {
                            _tmpStationName = _cursor.getString(_cursorIndexOfStationName);
                        }
                        _item.setStationName(_tmpStationName);
                        final String _tmpStationDescription;
                        if (_cursor.isNull(_cursorIndexOfStationDescription)) {
                            _tmpStationDescription = null;
                        } else {
                            _tmpStationDescription = _cursor.getString(_cursorIndexOfStationDescription);
                        }
                        _item.setStationDescription(_tmpStationDescription);
                        final String _tmpStationLogo;
                        if (_cursor.isNull(_cursorIndexOfStationLogo)) {
                            _tmpStationLogo = null;
                        } else {
                            _tmpStationLogo = _cursor.getString(_cursorIndexOfStationLogo);
                        }
                        _item.setStationLogo(_tmpStationLogo);
                        final String _tmpStation16x9Image;
                        if (_cursor.isNull(_cursorIndexOfStation16x9Image)) {
                            _tmpStation16x9Image = null;
                        } else {
                            _tmpStation16x9Image = _cursor.getString(_cursorIndexOfStation16x9Image);
                        }
                        _item.setStation16x9Image(_tmpStation16x9Image);
                        final String _tmpStation4x3Image;
                        if (_cursor.isNull(_cursorIndexOfStation4x3Image)) {
                            _tmpStation4x3Image = null;
                        } else {
                            _tmpStation4x3Image = _cursor.getString(_cursorIndexOfStation4x3Image);
                        }
                        _item.setStation4x3Image(_tmpStation4x3Image);
                        final String _tmpStationAlbumArt;
                        if (_cursor.isNull(_cursorIndexOfStationAlbumArt)) {
                            _tmpStationAlbumArt = null;
                        } else {
                            _tmpStationAlbumArt = _cursor.getString(_cursorIndexOfStationAlbumArt);
                        }
                        _item.setStationAlbumArt(_tmpStationAlbumArt);
                        final String _tmpStationPrimaryStream;
                        if (_cursor.isNull(_cursorIndexOfStationPrimaryStream)) {
                            _tmpStationPrimaryStream = null;
                        } else {
                            _tmpStationPrimaryStream = _cursor.getString(_cursorIndexOfStationPrimaryStream);
                        }
                        _item.setStationPrimaryStream(_tmpStationPrimaryStream);
                        final String _tmpStationBackupStream;
                        if (_cursor.isNull(_cursorIndexOfStationBackupStream)) {
                            _tmpStationBackupStream = null;
                        } else {
                            _tmpStationBackupStream = _cursor.getString(_cursorIndexOfStationBackupStream);
                        }
                        _item.setStationBackupStream(_tmpStationBackupStream);
                        final String _tmpStationMetadataUrl;
                        if (_cursor.isNull(_cursorIndexOfStationMetadataUrl)) {
                            _tmpStationMetadataUrl = null;
                        } else {
                            _tmpStationMetadataUrl = _cursor.getString(_cursorIndexOfStationMetadataUrl);
                        }
                        _item.setStationMetadataUrl(_tmpStationMetadataUrl);
                        final boolean _tmpIsFavorite;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
                        _tmpIsFavorite = _tmp != 0;
                        _item.setFavorite(_tmpIsFavorite);
                        final String _tmpSOnDemandStationID;
                        if (_cursor.isNull(_cursorIndexOfSOnDemandStationID)) {
                            _tmpSOnDemandStationID = null;
                        } else {
                            _tmpSOnDemandStationID = _cursor.getString(_cursorIndexOfSOnDemandStationID);
                        }
                        _item.setSOnDemandStationID(_tmpSOnDemandStationID);
                        final int _tmpStationFeedPosition;
                        _tmpStationFeedPosition = _cursor.getInt(_cursorIndexOfStationFeedPosition);
                        _item.setStationFeedPosition(_tmpStationFeedPosition);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The shared statement goes back to the pool only when this Callable is
            // garbage-collected, because the LiveData may rerun the query at any time until then.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Lists the type converters this DAO relies on. It needs none.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
