/*
 * Stores and reads alarm rows in the AlarmDBItem table through the RoomDatabase passed to the
 * constructor. The constructor builds three reusable statement adapters holding the insert, delete
 * and update SQL. Each one binds an AlarmDBItem's slNo, alarm and createdTime to its placeholders.
 * Each write method wraps one adapter call in its own transaction, so a thrown error rolls that
 * write back. The two read methods borrow a pooled query and map each cursor row into a fresh
 * AlarmDBItem. They close the cursor and return the query to the pool in a finally block.
 */
package com.melmetor.cbnradio.models.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DoaAlarm_Impl implements DoaAlarm {
  // Shared by all adapters and queries; every transaction and cursor in this class goes through
  // it.
  private final RoomDatabase db;

  private final EntityInsertionAdapter<AlarmDBItem> insertionAdapter;

  // Matches rows only on slNo, so the other fields of the item passed for deletion play no part.
  private final EntityDeletionOrUpdateAdapter<AlarmDBItem> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<AlarmDBItem> updateAdapter;

  public DoaAlarm_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<AlarmDBItem>(db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a uniqueness conflict deletes the existing row and writes this one,
        // instead of making the insert fail.
        return "INSERT OR REPLACE INTO `AlarmDBItem` (`slNo`,`alarm`,`createdTime`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlarmDBItem value) {
        stmt.bindLong(1, value.getSlNo());
        // A null alarm is stored as SQL NULL; both read methods map NULL back to null rather than
        // an empty string.
        if (value.getAlarm() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAlarm());
        }
        stmt.bindLong(3, value.getCreatedTime());
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<AlarmDBItem>(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `AlarmDBItem` WHERE `slNo` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlarmDBItem value) {
        stmt.bindLong(1, value.getSlNo());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<AlarmDBItem>(db) {
      @Override
      public String createQuery() {
        // slNo is bound in both SET and WHERE with the same value, so the row's key never changes.
        // An item whose slNo matches no row changes nothing and raises no error. OR ABORT makes a
        // constraint violation throw, and the surrounding transaction then rolls back.
        return "UPDATE OR ABORT `AlarmDBItem` SET `slNo` = ?,`alarm` = ?,`createdTime` = ? WHERE `slNo` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlarmDBItem value) {
        stmt.bindLong(1, value.getSlNo());
        if (value.getAlarm() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAlarm());
        }
        stmt.bindLong(3, value.getCreatedTime());
        // Fourth placeholder is the WHERE slNo; the binding order must follow the placeholder
        // order in the query above.
        stmt.bindLong(4, value.getSlNo());
      }
    };
  }

  @Override
  public void insertOnlySingleRecord(final AlarmDBItem alarm) {
    // Room rejects this blocking call when it is made inside a suspending transaction.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      insertionAdapter.insert(alarm);
      // Reached only if the insert did not throw; without it, endTransaction rolls the insert
      // back.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteRecord(final AlarmDBItem alarm) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // handle returns the number of deleted rows, which is discarded, so deleting an absent slNo
      // passes silently.
      deletionAdapter.handle(alarm);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void updateRecord(final AlarmDBItem alarm) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      updateAdapter.handle(alarm);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void updateRecords(final List<AlarmDBItem> alarmDBItems) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // All items are updated inside one transaction: if any update throws, none of the earlier
      // updates in the list are kept.
      updateAdapter.handleMultiple(alarmDBItems);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List<AlarmDBItem> fetchAllData() {
    // Newest createdTime first; rows with equal createdTime have no guaranteed relative order.
    final String _sql = "SELECT * FROM AlarmDBItem ORDER BY createdTime DESC";
    // Borrows a pooled query with zero bind arguments; it goes back to the pool in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    // false skips copying the cursor into memory; null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Column positions are looked up once rather than per row; a missing column throws here.
      final int _cursorIndexOfSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "slNo");
      final int _cursorIndexOfAlarm = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
      // Presized to the row count; an empty table yields an empty list, not null.
      final List<AlarmDBItem> _result = new ArrayList<AlarmDBItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AlarmDBItem _item;
        _item = new AlarmDBItem();
        final int _tmpSlNo;
        _tmpSlNo = _cursor.getInt(_cursorIndexOfSlNo);
        _item.setSlNo(_tmpSlNo);
        final String _tmpAlarm;
        if (_cursor.isNull(_cursorIndexOfAlarm)) {
          _tmpAlarm = null;
        } else {
          _tmpAlarm = _cursor.getString(_cursorIndexOfAlarm);
        }
        _item.setAlarm(_tmpAlarm);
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
  public AlarmDBItem getSingleRecord(final int id) {
    final String _sql = "SELECT * FROM AlarmDBItem WHERE slNo =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "slNo");
      final int _cursorIndexOfAlarm = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
      final AlarmDBItem _result;
      // Only the first row is read. When no slNo matches, the result is null, so callers have to
      // check for it.
      if(_cursor.moveToFirst()) {
        _result = new AlarmDBItem();
        final int _tmpSlNo;
        _tmpSlNo = _cursor.getInt(_cursorIndexOfSlNo);
        _result.setSlNo(_tmpSlNo);
        final String _tmpAlarm;
        if (_cursor.isNull(_cursorIndexOfAlarm)) {
          _tmpAlarm = null;
        } else {
          _tmpAlarm = _cursor.getString(_cursorIndexOfAlarm);
        }
        _result.setAlarm(_tmpAlarm);
        final long _tmpCreatedTime;
        _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
        _result.setCreatedTime(_tmpCreatedTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every column is read and bound as int, long or String, none of which needs a
  // type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
