/*
 * Implements the favorites operations against FavoriteDbItem through the RoomDatabase passed to
 * the constructor. Inserts go through a reusable insertion adapter and deletes through a shared
 * statement, each inside its own transaction. The one-shot reads borrow a pooled query, bind
 * stationId and user, and map cursor rows into FavoriteDbItem objects. fetchFavoriteLiveData
 * instead hands its query to the invalidation tracker, which re-runs it when FavoriteDbItem
 * changes, so observers see inserts and removals made through the other methods.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DoaFavorite_Impl implements DoaFavorite {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<FavoriteDbItem> insertionAdapter;

  // Compiled once and reused by removeFavorite; each use pairs an acquire with a release.
  private final SharedSQLiteStatement removeFavoriteStatement;

  public DoaFavorite_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<FavoriteDbItem>(db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns the id itself. For example, an
        // item with id 0 gets a database-chosen id, while an item with id 7 is written with id 7.
        return "INSERT OR ABORT INTO `FavoriteDbItem` (`id`,`stationId`,`user`,`createdTime`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteDbItem value) {
        // The id is always bound; the nullif in the query decides whether the bound value is used.
        stmt.bindLong(1, value.getId());
        if (value.getStationId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStationId());
        }
        if (value.getUser() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUser());
        }
        stmt.bindLong(4, value.getCreatedTime());
      }
    };
    this.removeFavoriteStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FavoriteDbItem WHERE stationId=? AND user=?";
        return _query;
      }
    };
  }

  @Override
  public void insertOnlySingleRecord(final FavoriteDbItem favorite) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      insertionAdapter.insert(favorite);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void removeFavorite(final String stationId, final String user) {
    db.assertNotSuspendingTransaction();
    // Arguments are bound before the transaction starts; the statement is released in finally even
    // if the delete throws.
    final SupportSQLiteStatement _stmt = removeFavoriteStatement.acquire();
    int _argIndex = 1;
    // A null argument binds NULL, and since stationId=NULL is never true in SQL, nothing is
    // deleted.
    if (stationId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, stationId);
    }
    _argIndex = 2;
    if (user == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, user);
    }
    db.beginTransaction();
    try {
      // Deletes every row matching both station and user, so duplicate favorites for the pair all
      // go at once.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      removeFavoriteStatement.release(_stmt);
    }
  }

  @Override
  public int recordExists(final String stationId, final String user) {
    // Returns a count, not a flag: 0 means not a favorite, and a value above 1 means several rows
    // match the pair.
    final String _sql = "SELECT COUNT(id) FROM FavoriteDbItem WHERE stationId = ? AND user=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (stationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, stationId);
    }
    _argIndex = 2;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _result;
      // An aggregate COUNT returns one row even when nothing matches, so both branches yield 0 for
      // an absent favorite.
      if(_cursor.moveToFirst()) {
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
  public List<FavoriteDbItem> fetchAllData(final String user) {
    // Ascending id gives insertion order when ids are assigned by the database through the nullif
    // path.
    final String _sql = "SELECT * FROM FavoriteDbItem WHERE user=? ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // user=NULL matches no rows, so a null user yields an empty list.
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "stationId");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
      // Presized to the row count; no matches give an empty list, not null.
      final List<FavoriteDbItem> _result = new ArrayList<FavoriteDbItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FavoriteDbItem _item;
        _item = new FavoriteDbItem();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpStationId;
        if (_cursor.isNull(_cursorIndexOfStationId)) {
          _tmpStationId = null;
        } else {
          _tmpStationId = _cursor.getString(_cursorIndexOfStationId);
        }
        _item.setStationId(_tmpStationId);
        final String _tmpUser;
        if (_cursor.isNull(_cursorIndexOfUser)) {
          _tmpUser = null;
        } else {
          _tmpUser = _cursor.getString(_cursorIndexOfUser);
        }
        _item.setUser(_tmpUser);
        final long _tmpCreatedTime;
        _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
        _item.setCreatedTime(_tmpCreatedTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<FavoriteDbItem>> fetchFavoriteLiveData(final String user) {
    final String _sql = "SELECT * FROM FavoriteDbItem WHERE user=? ORDER BY id ASC";
    // Every re-run of the callable below reuses this one bound statement, so it is not released
    // after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    // Watches only FavoriteDbItem; false means each re-query is not wrapped in a transaction. The
    // callable re-runs when that table is invalidated while the LiveData has active observers.
    return db.getInvalidationTracker().createLiveData(new String[]{"FavoriteDbItem"}, false, new Callable<List<FavoriteDbItem>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<FavoriteDbItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "stationId");
          final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
          final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
          final List<FavoriteDbItem> _result = new ArrayList<FavoriteDbItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FavoriteDbItem _item;
            _item = new FavoriteDbItem();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpStationId;
            if (_cursor.isNull(_cursorIndexOfStationId)) {
              _tmpStationId = null;
            } else {
              _tmpStationId = _cursor.getString(_cursorIndexOfStationId);
            }
            _item.setStationId(_tmpStationId);
            final String _tmpUser;
            if (_cursor.isNull(_cursorIndexOfUser)) {
              _tmpUser = null;
            } else {
              _tmpUser = _cursor.getString(_cursorIndexOfUser);
            }
            _item.setUser(_tmpUser);
            final long _tmpCreatedTime;
            _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
            _item.setCreatedTime(_tmpCreatedTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after each run, while the statement stays bound for the next one.
          _cursor.close();
        }
      }
    });
  }

  // No type converters are needed, since every column is int, long or String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
