/*
 * Caches feed items in the InfoFeed table. Both insert methods go through one INSERT OR REPLACE
 * adapter inside a transaction, and deleteAll runs one shared DELETE statement. The two reads turn
 * rows into objects through readFeeds: fetchAllFeedFromDb queries once on the calling thread,
 * while fetchAllFeedLiveData hands its query to Room's invalidation tracker so it re-runs after
 * each change to the table. Each write and fetchAllFeedFromDb first asserts that it is not inside
 * a suspending transaction.
 */
package com.melmetor.cbnradio.models.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melmetor.cbnradio.models.InfoFeedsResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Hand-written in the shape of Room's generated DAO code, for the cached `InfoFeed` table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DoaFeed_Impl implements DoaFeed {
    private final RoomDatabase __db;

    // REPLACE: a feed id that is already cached is overwritten by the newer copy.
    private final EntityInsertionAdapter<InfoFeedsResponse.InfoFeed> insertInfoFeedAdapter;

    // One compiled DELETE is shared across calls. acquire hands out the cached statement, so every
    // use must end with release.
    private final SharedSQLiteStatement deleteAllStatement;

    public DoaFeed_Impl(RoomDatabase _db) {
        this.__db = _db;
        this.insertInfoFeedAdapter = new EntityInsertionAdapter<InfoFeedsResponse.InfoFeed>(_db) {
            @Override
            public String createQuery() {
                // The order of the placeholders fixes the bind indices 1 to 5 used in bind below.
                return "INSERT OR REPLACE INTO `InfoFeed` (`id`,`title`,`description`,`linkUrl`,`image`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, InfoFeedsResponse.InfoFeed value) {
                // getId is declared @NonNull, but an object Gson built from JSON without an id
                // still holds null. Binding null to the NOT NULL id column makes SQLite fail that
                // insert, and the enclosing transaction then ends without committing.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDescription());
                }
                if (value.getLinkUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getLinkUrl());
                }
                if (value.getImage() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getImage());
                }
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(_db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM InfoFeed";
                return _query;
            }
        };
    }

    @Override
    public void insertMultipleListRecord(final List<InfoFeedsResponse.InfoFeed> infoFeed) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Rows are inserted one by one inside a single transaction, so one failing row undoes
            // the whole batch. An empty list inserts nothing.
            insertInfoFeedAdapter.insert(infoFeed);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertOnlySingleRecord(final InfoFeedsResponse.InfoFeed infoFeed) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            insertInfoFeedAdapter.insert(infoFeed);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it returns to the shared slot even when the delete throws.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public List<InfoFeedsResponse.InfoFeed> fetchAllFeedFromDb() {
        final String _sql = "SELECT * FROM InfoFeed";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // false makes DBUtil read from the database cursor directly rather than copying the rows
        // first, and null means there is no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            return readFeeds(_cursor);
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<InfoFeedsResponse.InfoFeed>> fetchAllFeedLiveData() {
        final String _sql = "SELECT * FROM InfoFeed";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Re-runs the query whenever the InfoFeed table changes.
        return __db.getInvalidationTracker().createLiveData(new String[]{"InfoFeed"}, false, new Callable<List<InfoFeedsResponse.InfoFeed>>() {
            @Override
            public List<InfoFeedsResponse.InfoFeed> call() throws Exception {
                // Each run opens a fresh cursor on the same kept statement. The tracker calls this
                // when the table changes while the LiveData has an active observer.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    return readFeeds(_cursor);
                } finally {
                    // The statement is kept for later re-runs and released in finalize.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Column positions are looked up once by name before the loop, so the column order of SELECT *
    // does not matter. A missing column makes the lookup throw.
    private static List<InfoFeedsResponse.InfoFeed> readFeeds(Cursor _cursor) {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
        final int _cursorIndexOfLinkUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "linkUrl");
        final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
        // getCount only presizes the list. An empty table yields an empty list, never null.
        final List<InfoFeedsResponse.InfoFeed> _result = new ArrayList<InfoFeedsResponse.InfoFeed>(_cursor.getCount());
        while (_cursor.moveToNext()) {
            final InfoFeedsResponse.InfoFeed _item = new InfoFeedsResponse.InfoFeed();
            // Each column gets an isNull check first, so an SQL NULL becomes a Java null field.
            _item.setId(_cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId));
            _item.setTitle(_cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle));
            _item.setDescription(_cursor.isNull(_cursorIndexOfDescription) ? null : _cursor.getString(_cursorIndexOfDescription));
            _item.setLinkUrl(_cursor.isNull(_cursorIndexOfLinkUrl) ? null : _cursor.getString(_cursorIndexOfLinkUrl));
            _item.setImage(_cursor.isNull(_cursorIndexOfImage) ? null : _cursor.getString(_cursorIndexOfImage));
            _result.add(_item);
        }
        return _result;
    }
}
