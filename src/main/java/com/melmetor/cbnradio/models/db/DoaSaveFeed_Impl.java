/*
 * Implements DoaSaveFeed over a RoomDatabase by hand. The insert and both deletes reuse statements
 * compiled once in the constructor, while the two reads build a pooled query on each call. Every
 * write runs in its own transaction, which is marked successful only after the statement returns,
 * so a thrown SQL error rolls it back. Each method first checks that it is not running inside a
 * suspending transaction. Every cursor and pooled statement is released in a finally block, even
 * when mapping throws.
 */
package com.melmetor.cbnradio.models.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Hand-written in the shape of Room's generated DAO code, for the `FeedsDBItem` table of feeds
 * saved per user. The feed id is kept in slNo; id is the row's own key.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DoaSaveFeed_Impl implements DoaSaveFeed {
    // The database that every statement and transaction goes through; the adapter and shared
    // statements below are bound to it as well.
    private final RoomDatabase __db;

    // Binds a FeedsDBItem's five fields to the insert statement in column order and runs it.
    private final EntityInsertionAdapter<FeedsDBItem> insertFeedsDBItemAdapter;

    // Compiled once and shared: acquire hands out the statement and release returns it, so each
    // call must bind fresh arguments.
    private final SharedSQLiteStatement deleteRecordWithIdStatement;

    private final SharedSQLiteStatement deleteAllStatement;

    public DoaSaveFeed_Impl(RoomDatabase _db) {
        this.__db = _db;
        this.insertFeedsDBItemAdapter = new EntityInsertionAdapter<FeedsDBItem>(_db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) lets SQLite assign the id when it is left 0; OR ABORT fails on a
                // duplicate id.
                return "INSERT OR ABORT INTO `FeedsDBItem` (`id`,`slNo`,`userId`,`feed`,`createdTime`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FeedsDBItem value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getSlNo());
                // Null text fields are stored as SQL NULL rather than passed to bindString.
                if (value.getUserId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUserId());
                }
                if (value.getFeed() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getFeed());
                }
                stmt.bindLong(5, value.getCreatedTime());
            }
        };
        this.deleteRecordWithIdStatement = new SharedSQLiteStatement(_db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM FeedsDBItem WHERE slNo = ? AND userId = ?";
                return _query;
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(_db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM FeedsDBItem";
                return _query;
            }
        };
    }

    @Override
    public int recordExists(final int feedId, final String userId) {
        final String _sql = "SELECT COUNT(id) FROM FeedsDBItem WHERE slNo = ? AND userId = ?";
        // Pooled query taking two arguments, released in the finally block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, feedId);
        _argIndex = 2;
        // A null userId binds NULL, and NULL equals nothing in SQL, so the count is then 0.
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // COUNT yields a single row, and an empty cursor is still read as 0.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertOnlySingleRecord(final FeedsDBItem feed) {
        // Even a single insert gets a transaction, so a constraint failure leaves nothing written
        // and the exception reaches the caller.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            insertFeedsDBItemAdapter.insert(feed);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<FeedsDBItem> fetchAllDataByUserId(final String userId) {
        // Rows come back ordered by their key, smallest assigned id first.
        final String _sql = "SELECT * FROM FeedsDBItem WHERE userId = ? ORDER BY id ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null userId matches no row, so the result is then an empty list rather than null.
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up once by name; a missing column throws before any row
            // is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "slNo");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfFeed = CursorUtil.getColumnIndexOrThrow(_cursor, "feed");
            final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
            // Sized to the row count up front; with no matching rows the loop never runs and an
            // empty list is returned.
            final List<FeedsDBItem> _result = new ArrayList<FeedsDBItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FeedsDBItem _item = new FeedsDBItem();
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setSlNo(_cursor.getInt(_cursorIndexOfSlNo));
                // Text columns keep NULL as null instead of reading it as a string.
                _item.setUserId(_cursor.isNull(_cursorIndexOfUserId) ? null : _cursor.getString(_cursorIndexOfUserId));
                _item.setFeed(_cursor.isNull(_cursorIndexOfFeed) ? null : _cursor.getString(_cursorIndexOfFeed));
                _item.setCreatedTime(_cursor.getLong(_cursorIndexOfCreatedTime));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteRecordWithId(final int id, final String userId) {
        __db.assertNotSuspendingTransaction();
        // The shared statement is bound before the transaction starts, and it is returned to its
        // pool in finally whether or not the delete succeeded.
        final SupportSQLiteStatement _stmt = deleteRecordWithIdStatement.acquire();
        int _argIndex = 1;
        // The id is matched against slNo, the feed id, not the row key, and only this user's copy
        // is removed.
        _stmt.bindLong(_argIndex, id);
        _argIndex = 2;
        if (userId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, userId);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            deleteRecordWithIdStatement.release(_stmt);
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // Removes the saved feeds of every user at once, inside one transaction.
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
}
