/*
 * Implements TomatoDao with Room over table_tomato. The constructor prepares one insert adapter
 * and one shared UPDATE statement, and each method binds its arguments to numbered placeholders
 * before running. Each write runs inside a transaction that is marked successful only after the
 * statement returns, so an exception rolls it back. Each read runs a RoomSQLiteQuery through
 * DBUtil.query, maps cursor rows by column name into Tomato or ChartPoint objects, and closes the
 * cursor and releases the query in finally blocks.
 */
package com.calmezo.jmschedule.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.calmezo.jmschedule.model.ChartPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Final class. Its three fields are set once in the constructor, so nothing about the object
 * changes between calls.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TomatoDao_Impl implements TomatoDao {
  // Database behind every query, and the one whose transactions wrap both write methods.
  private final RoomDatabase __db;

  // Insert helper reused by each insertTomato call.
  private final EntityInsertionAdapter<Tomato> __insertionAdapterOfTomato;

  // Shared UPDATE that must be acquired before use and released afterwards; updateTomatoStatus
  // releases it in its finally block.
  private final SharedSQLiteStatement __preparedStmtOfUpdateTomatoStatus;

  // Builds both helpers around the same database, so inserts and updates go through one connection
  // and its transactions.
  public TomatoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTomato = new EntityInsertionAdapter<Tomato>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) writes NULL instead of an id of 0, so a new Tomato does not store 0 as its
        // id. A non-zero id is written as given; under OR ABORT, a constraint clash aborts the
        // statement and throws.
        return "INSERT OR ABORT INTO `table_tomato` (`id`,`userId`,`tomatoId`,`status`,`startTime`,`endTime`,`focusDuration`,`restDuration`,`isFocus`,`isRest`,`taskId`,`taskContent`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Tomato value) {
        // Placeholder positions 1 to 12 follow the column list in createQuery, so adding or
        // reordering a column means changing both together.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUserId());
        // bindString does not accept null, so each nullable String field goes through bindNull
        // instead.
        if (value.getTomatoId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTomatoId());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getStatus());
        }
        stmt.bindLong(5, value.getStartTime());
        stmt.bindLong(6, value.getEndTime());
        stmt.bindLong(7, value.getFocusDuration());
        stmt.bindLong(8, value.getRestDuration());
        // Booleans are stored as 1 or 0. The read methods turn any non-zero value back into true.
        final int _tmp;
        _tmp = value.isFocus() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isRest() ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        if (value.getTaskId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTaskId());
        }
        if (value.getTaskContent() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTaskContent());
        }
      }
    };
    this.__preparedStmtOfUpdateTomatoStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is status, userId, tomatoId. That is why updateTomatoStatus binds
        // status first, even though status is its last parameter.
        final String _query = "UPDATE table_tomato SET status = ? WHERE userId = ? and tomatoId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertTomato(final Tomato newTomato) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // transaction back, leaving the table unchanged.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTomato.insert(newTomato);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateTomatoStatus(final int userId, final String tomatoId, final String status) {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared compiled statement. It is handed back in the finally block below.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTomatoStatus.acquire();
    int _argIndex = 1;
    // A null status writes SQL NULL into the column.
    if (status == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, status);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 3;
    // A null tomatoId binds NULL, and tomatoId = NULL is never true in SQL, so no row changes.
    if (tomatoId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, tomatoId);
    }
    __db.beginTransaction();
    try {
      // The count of changed rows is discarded, so updating a tomatoId that does not exist passes
      // silently.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Sits in finally so the statement is returned even when the update throws.
      __preparedStmtOfUpdateTomatoStatus.release(_stmt);
    }
  }

  @Override
  public List<Tomato> queryAllLocalTomatos() {
    // Reads every row with no userId filter, so the result mixes all users' records in no stated
    // order.
    final String _sql = "SELECT * FROM table_tomato";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop. A missing column throws here
      // instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfTomatoId = CursorUtil.getColumnIndexOrThrow(_cursor, "tomatoId");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final int _cursorIndexOfFocusDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "focusDuration");
      final int _cursorIndexOfRestDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "restDuration");
      final int _cursorIndexOfIsFocus = CursorUtil.getColumnIndexOrThrow(_cursor, "isFocus");
      final int _cursorIndexOfIsRest = CursorUtil.getColumnIndexOrThrow(_cursor, "isRest");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfTaskContent = CursorUtil.getColumnIndexOrThrow(_cursor, "taskContent");
      // Presized to the row count. An empty table gives an empty list, not null.
      final List<Tomato> _result = new ArrayList<Tomato>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Tomato _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final String _tmpTomatoId;
        _tmpTomatoId = _cursor.getString(_cursorIndexOfTomatoId);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        final long _tmpFocusDuration;
        _tmpFocusDuration = _cursor.getLong(_cursorIndexOfFocusDuration);
        final long _tmpRestDuration;
        _tmpRestDuration = _cursor.getLong(_cursorIndexOfRestDuration);
        final boolean _tmpIsFocus;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFocus);
        // Any non-zero stored value maps to true, not only 1.
        _tmpIsFocus = _tmp != 0;
        final boolean _tmpIsRest;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRest);
        _tmpIsRest = _tmp_1 != 0;
        final String _tmpTaskId;
        _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        final String _tmpTaskContent;
        _tmpTaskContent = _cursor.getString(_cursorIndexOfTaskContent);
        // Each Tomato is built with its no-argument constructor and then filled field by field
        // through setters.
        _item = new Tomato();
        _item.setId(_tmpId);
        _item.setUserId(_tmpUserId);
        _item.setTomatoId(_tmpTomatoId);
        _item.setStatus(_tmpStatus);
        _item.setStartTime(_tmpStartTime);
        _item.setEndTime(_tmpEndTime);
        _item.setFocusDuration(_tmpFocusDuration);
        _item.setRestDuration(_tmpRestDuration);
        _item.setFocus(_tmpIsFocus);
        _item.setRest(_tmpIsRest);
        _item.setTaskId(_tmpTaskId);
        _item.setTaskContent(_tmpTaskContent);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing and releasing in finally keeps an exception during mapping from leaking the cursor
      // or the pooled query object.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Tomato> queryNeedSyncTomato(final int userId) {
    // status != 'sync' also skips rows whose status is NULL, because comparing with NULL yields
    // NULL rather than true. Results come back in ascending id order.
    final String _sql = "SELECT * FROM table_tomato WHERE userId = ? and status != 'sync' ORDER BY id ASC";
    // The second argument is the number of placeholders to bind, one here.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfTomatoId = CursorUtil.getColumnIndexOrThrow(_cursor, "tomatoId");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final int _cursorIndexOfFocusDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "focusDuration");
      final int _cursorIndexOfRestDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "restDuration");
      final int _cursorIndexOfIsFocus = CursorUtil.getColumnIndexOrThrow(_cursor, "isFocus");
      final int _cursorIndexOfIsRest = CursorUtil.getColumnIndexOrThrow(_cursor, "isRest");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfTaskContent = CursorUtil.getColumnIndexOrThrow(_cursor, "taskContent");
      // Rows are mapped exactly as in queryAllLocalTomatos.
      final List<Tomato> _result = new ArrayList<Tomato>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Tomato _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final String _tmpTomatoId;
        _tmpTomatoId = _cursor.getString(_cursorIndexOfTomatoId);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        final long _tmpFocusDuration;
        _tmpFocusDuration = _cursor.getLong(_cursorIndexOfFocusDuration);
        final long _tmpRestDuration;
        _tmpRestDuration = _cursor.getLong(_cursorIndexOfRestDuration);
        final boolean _tmpIsFocus;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFocus);
        _tmpIsFocus = _tmp != 0;
        final boolean _tmpIsRest;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRest);
        _tmpIsRest = _tmp_1 != 0;
        final String _tmpTaskId;
        _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        final String _tmpTaskContent;
        _tmpTaskContent = _cursor.getString(_cursorIndexOfTaskContent);
        _item = new Tomato();
        _item.setId(_tmpId);
        _item.setUserId(_tmpUserId);
        _item.setTomatoId(_tmpTomatoId);
        _item.setStatus(_tmpStatus);
        _item.setStartTime(_tmpStartTime);
        _item.setEndTime(_tmpEndTime);
        _item.setFocusDuration(_tmpFocusDuration);
        _item.setRestDuration(_tmpRestDuration);
        _item.setFocus(_tmpIsFocus);
        _item.setRest(_tmpIsRest);
        _item.setTaskId(_tmpTaskId);
        _item.setTaskContent(_tmpTaskContent);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int queryTomatoGetByDate(final int userId, final String completeDate) {
    // endTime is in milliseconds. Integer division by 1000 gives Unix seconds (1500 becomes 1),
    // and date(..., 'localtime') turns that into a YYYY-MM-DD string in the device's time zone.
    // completeDate must match that form exactly, with zero-padded month and day. Every row is
    // counted, including those with isFocus 0, unlike queryCompleteNumPerDay.
    final String _sql = "SELECT count(*) FROM table_tomato WHERE userId = ? and date(endTime/1000, 'unixepoch', 'localtime') = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    // A null date compares as NULL, so the count comes out 0.
    if (completeDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, completeDate);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // Takes column 0 of the first row as the count, and falls back to 0 if the cursor has no
      // row.
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp;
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
  public List<ChartPoint> queryCompleteNumPerDay(final int userId, final long startTime,
      final long endTime) {
    // Groups focus records by the local calendar day of endTime. For example, focus rows ending at
    // 09:00 and 17:00 on one day and at 08:00 the next day give two points, with values 2 then 1.
    // Rows with isFocus 0 are left out, and a row just after local midnight counts toward the new
    // day. Sorting the YYYY-MM-DD labels as text matches calendar order.
    final String _sql = "SELECT date(endTime/1000, 'unixepoch', 'localtime') AS label, COUNT(*) AS value FROM table_tomato WHERE userId = ? and endTime >= ? and endTime <= ? and isFocus = 1 GROUP BY date(endTime/1000, 'unixepoch', 'localtime') ORDER BY date(endTime/1000, 'unixepoch', 'localtime') ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    // Both bounds are inclusive and in the same milliseconds as endTime. The binding order is
    // userId, startTime, endTime, matching the placeholders.
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      // Only days with at least one focus record appear. Days with none are missing from the list,
      // not present with a value of 0.
      final List<ChartPoint> _result = new ArrayList<ChartPoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChartPoint _item;
        _item = new ChartPoint();
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        _item.label = _tmpLabel;
        final float _tmpValue;
        // COUNT yields an integer, but it is read as a float to fit ChartPoint.value. Counts stay
        // exact up to 16777216.
        _tmpValue = _cursor.getFloat(_cursorIndexOfValue);
        _item.value = _tmpValue;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
