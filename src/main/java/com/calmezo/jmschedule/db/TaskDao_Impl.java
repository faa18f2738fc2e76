/*
 * Implements the task DAO on Room over table_task. The constructor builds one insert adapter, one
 * full-row update adapter and thirteen shared UPDATE statements; each write method binds its
 * arguments by position into one of these and runs it, while each read binds a pooled
 * RoomSQLiteQuery and maps the cursor. Whole-task reads share __readTasks; the chart reads map day
 * labels and counts or sums into ChartPoint. Day-based queries turn the millisecond columns into
 * local calendar days with SQLite's date(), so a caller passes a day as text rather than a time
 * range. Parameters named local_id or user_id are matched against the userId column.
 */
package com.calmezo.jmschedule.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.calmezo.jmschedule.model.ChartPoint;
import com.calmezo.jmschedule.model.RepeatGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-backed TaskDao over table_task. Each write runs in its own transaction, and each read
 * closes its cursor and releases its statement in finally. Every read of the task lists leaves
 * out the rows marked isDeleting; only the sync queries see them.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TaskDao_Impl implements TaskDao {
  // Database on which every statement, query and transaction in this class runs; the adapters and
  // shared statements below are all built on it.
  private final RoomDatabase __db;

  // Builds and binds the INSERT of one whole Task; insertTask is its only user in this class.
  private final EntityInsertionAdapter<Task> __insertionAdapterOfTask;

  // Binds a full-row UPDATE keyed by the local id; updateTasks is its only user in this class.
  private final EntityDeletionOrUpdateAdapter<Task> __updateAdapterOfTask;

  // Each SharedSQLiteStatement compiles its SQL once and hands the same compiled statement to the
  // next acquire after release, so every method that acquires one must release it in finally.
  private final SharedSQLiteStatement __preparedStmtOfChangeNewSortAndTodoTime;

  private final SharedSQLiteStatement __preparedStmtOfChangeNewSort;

  private final SharedSQLiteStatement __preparedStmtOfUpdateTaskStatus;

  // The _1 suffix marks the statement of the second updateTaskStatus overload, which also writes
  // syncStatus.
  private final SharedSQLiteStatement __preparedStmtOfUpdateTaskStatus_1;

  private final SharedSQLiteStatement __preparedStmtOfUpdateContentById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateIsCompleteById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateIsDeletingById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateTodoTimeById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSnowAssessById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateReminderTimeById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDescribeById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSubTask;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSubTaskCom;

  // Only builds the SQL holders; no statement is compiled or run until a method acquires it.
  public TaskDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTask = new EntityInsertionAdapter<Task>(__db) {
      @Override
      public String createQuery() {
        // As for tomatoes: an id of 0 becomes NULL, so SQLite assigns the new row id.
        return "INSERT OR ABORT INTO `table_task` (`id`,`userId`,`taskId`,`taskContent`,`taskDescribe`,`isComplete`,`isDeleting`,`todoTime`,`reminderTime`,`taskSort`,`createLocalTime`,`snowAssess`,`status`,`syncStatus`,`anchor`,`eventId`,`standbyStr1`,`standbyStr2`,`standbyInt1`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds the nineteen values in the column order of the INSERT above: booleans as 1 or 0, the
      // float sort as a double, and each null string as SQL NULL.
      @Override
      public void bind(SupportSQLiteStatement stmt, Task value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUserId());
        if (value.getTaskId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTaskId());
        }
        if (value.getTaskContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTaskContent());
        }
        if (value.getTaskDescribe() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTaskDescribe());
        }
        // SQLite has no boolean type, so both flags are stored as integers; __readTasks turns any
        // nonzero value back into true.
        final int _tmp;
        _tmp = value.isComplete() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isDeleting() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        stmt.bindLong(8, value.getTodoTime());
        stmt.bindLong(9, value.getReminderTime());
        // The float is widened to double for binding; __readTasks reads it back with getFloat,
        // which narrows it again.
        stmt.bindDouble(10, value.getTaskSort());
        stmt.bindLong(11, value.getCreateLocalTime());
        stmt.bindLong(12, value.getSnowAssess());
        if (value.getStatus() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getStatus());
        }
        stmt.bindLong(14, value.getSyncStatus());
        stmt.bindLong(15, value.getAnchor());
        if (value.getEventId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getEventId());
        }
        if (value.getStandbyStr1() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getStandbyStr1());
        }
        if (value.getStandbyStr2() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getStandbyStr2());
        }
        stmt.bindLong(19, value.getStandbyInt1());
      }
    };
    // OR ABORT makes a constraint failure abort the statement and throw, which ends updateTasks'
    // transaction without success and so rolls back every row of that call.
    this.__updateAdapterOfTask = new EntityDeletionOrUpdateAdapter<Task>(__db) {
      @Override
      public String createQuery() {
        // The id is both written and used as the key, so a Task whose id is 0 matches no row
        // inserted through the adapter above, whose nullif turns 0 into a new row id.
        return "UPDATE OR ABORT `table_task` SET `id` = ?,`userId` = ?,`taskId` = ?,`taskContent` = ?,`taskDescribe` = ?,`isComplete` = ?,`isDeleting` = ?,`todoTime` = ?,`reminderTime` = ?,`taskSort` = ?,`createLocalTime` = ?,`snowAssess` = ?,`status` = ?,`syncStatus` = ?,`anchor` = ?,`eventId` = ?,`standbyStr1` = ?,`standbyStr2` = ?,`standbyInt1` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Task value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUserId());
        if (value.getTaskId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTaskId());
        }
        if (value.getTaskContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTaskContent());
        }
        if (value.getTaskDescribe() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTaskDescribe());
        }
        final int _tmp;
        _tmp = value.isComplete() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isDeleting() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        stmt.bindLong(8, value.getTodoTime());
        stmt.bindLong(9, value.getReminderTime());
        stmt.bindDouble(10, value.getTaskSort());
        stmt.bindLong(11, value.getCreateLocalTime());
        stmt.bindLong(12, value.getSnowAssess());
        if (value.getStatus() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getStatus());
        }
        stmt.bindLong(14, value.getSyncStatus());
        stmt.bindLong(15, value.getAnchor());
        if (value.getEventId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getEventId());
        }
        if (value.getStandbyStr1() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getStandbyStr1());
        }
        if (value.getStandbyStr2() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getStandbyStr2());
        }
        stmt.bindLong(19, value.getStandbyInt1());
        // Parameter 20 is the WHERE key and repeats the id bound as parameter 1.
        stmt.bindLong(20, value.getId());
      }
    };
    // Moves a task to another day in one statement, changing its date, reminder and position
    // together.
    this.__preparedStmtOfChangeNewSortAndTodoTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE table_task SET todoTime = ?, reminderTime = ?, taskSort = ? WHERE userId = ? and id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfChangeNewSort = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE table_task SET taskSort = ? WHERE userId = ? and id = ?";
        return _query;
      }
    };
    // Matches on taskId, the cross-device id, not the local row id; every row of the user carrying
    // that taskId is changed.
    this.__preparedStmtOfUpdateTaskStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE table_task SET status = ? WHERE userId = ? and taskId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTaskStatus_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE table_task SET status = ?, syncStatus = ? WHERE userId = ? and taskId = ?";
        return _query;
      }
    };
    // The statements from here on each set one or two columns of a single row picked by both
    // userId and the local id; if the pair does not match, nothing changes and no error is raised.
    this.__preparedStmtOfUpdateContentById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE table_task SET taskContent = ? WHERE userId = ? and id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateIsCompleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE table_task SET isComplete = ? WHERE userId = ? and id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateIsDeletingById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE table_task SET isDeleting = ? WHERE userId = ? and id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTodoTimeById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE table_task SET todoTime = ? WHERE userId = ? and id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSnowAssessById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE table_task SET snowAssess = ? WHERE userId = ? and id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateReminderTimeById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE table_task SET reminderTime = ? WHERE userId = ? and id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDescribeById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE table_task SET taskDescribe = ? WHERE userId = ? and id = ?";
        return _query;
      }
    };
    // Replaces the packed subtask string as a whole; there is no partial edit.
    this.__preparedStmtOfUpdateSubTask = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE table_task SET standbyStr2 = ? WHERE userId = ? and id = ?";
        return _query;
      }
    };
    // Writes the subtasks and the completion flag in one statement, so both change together or
    // neither does.
    this.__preparedStmtOfUpdateSubTaskCom = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE table_task SET standbyStr2 = ?, isComplete = ? WHERE userId = ? and id = ?";
        return _query;
      }
    };
  }

  // local_id is bound to userId and _id to the row id; the binding order follows the SET list
  // first and then the WHERE clause.
  @Override
  public void changeNewSortAndTodoTime(final int local_id, final int _id, final long newTodoTime, final long newReminderTime, final float newSort) {
    // Room rejects blocking DAO calls from inside a suspending transaction; this check throws
    // IllegalStateException in that case before anything is bound.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfChangeNewSortAndTodoTime.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, newTodoTime);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, newReminderTime);
    _argIndex = 3;
    _stmt.bindDouble(_argIndex, newSort);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, local_id);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, _id);
    // endTransaction commits only if setTransactionSuccessful ran, so an exception from
    // executeUpdateDelete rolls the change back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after the transaction ends, so the next call can reuse the compiled
      // statement.
      __preparedStmtOfChangeNewSortAndTodoTime.release(_stmt);
    }
  }

  @Override
  public void changeNewSort(final int local_id, final int _id, final float newSort) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfChangeNewSort.acquire();
    int _argIndex = 1;
    _stmt.bindDouble(_argIndex, newSort);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, local_id);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, _id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfChangeNewSort.release(_stmt);
    }
  }

  @Override
  public int queryMaxAnchor(final int local_id) {
    // max() of no rows is NULL, which getInt reads as 0.
    final String _sql = "SELECT max(anchor) FROM table_task WHERE userId = ?";
    // Pooled query with one placeholder; releasing it in finally returns it to the pool even when
    // the read throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, local_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An aggregate without GROUP BY always yields exactly one row, so the else branch is only a
      // guard.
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

  // Filters on the category alone, not on the user, so rows of every user in that category count
  // toward the maximum. No rows give NULL, which is read as 0.
  @Override
  public int querySyncTaskMaxAnchor(final int categoryId) {
    final String _sql = "SELECT max(anchor) FROM table_task WHERE standbyInt1 = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, categoryId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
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

  // Returns the user's rows whose status is anything but 'sync', as full tasks in id order. A row
  // whose status is NULL is not returned, because NULL != 'sync' evaluates to NULL in SQL, not to
  // true.
  @Override
  public List<Task> queryNeedSyncTask(final int local_id) {
    // Deleted rows are included, so their deletion can be synced too.
    final String _sql = "SELECT * FROM table_task WHERE userId = ? and status != 'sync' ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, local_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readTasks(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts exactly the rows queryNeedSyncTask would return; rows with a NULL status are left out
  // here as well.
  @Override
  public int querySyncNum(final int userId) {
    final String _sql = "SELECT count(*) FROM table_task WHERE userId = ? and status != 'sync'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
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

  // createLocalTime is divided by 1000 because 'unixepoch' takes seconds; both sides are formatted
  // as 'YYYY-MM', so a row counts when its local year and month equal the current ones, whatever
  // the day.
  @Override
  public int queryCurrentMonthSyncNum(final int userId) {
    // Counts the pending rows created in the current local month.
    final String _sql = "SELECT count(*) FROM table_task WHERE userId = ? and status != 'sync' and strftime('%Y-%m', createLocalTime/1000, 'unixepoch', 'localtime') = strftime('%Y-%m', 'now', 'localtime')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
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

  // A null status is bound as SQL NULL, which then hides the row from the sync queries. A null
  // taskId makes the WHERE read taskId = NULL, which matches no row, so nothing is updated.
  @Override
  public void updateTaskStatus(final int userId, final String taskId, final String status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTaskStatus.acquire();
    int _argIndex = 1;
    if (status == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, status);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 3;
    if (taskId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, taskId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTaskStatus.release(_stmt);
    }
  }

  // Same match on userId and taskId as the overload above, but also stores syncStatus in the same
  // statement.
  @Override
  public void updateTaskStatus(final int userId, final String taskId, final String status, final int syncStatus) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTaskStatus_1.acquire();
    int _argIndex = 1;
    if (status == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, status);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, syncStatus);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 4;
    if (taskId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, taskId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTaskStatus_1.release(_stmt);
    }
  }

  // Only taskContent changes; status is left as it is.
  @Override
  public void updateContentById(final int local_id, final int _id, final String newContent) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateContentById.acquire();
    int _argIndex = 1;
    if (newContent == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newContent);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, local_id);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, _id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateContentById.release(_stmt);
    }
  }

  // Sets the row's completion flag alone; subtasks and status keep their values. updateSubTaskCom
  // changes the flag together with the subtasks.
  @Override
  public void updateIsCompleteById(final int local_id, final int _id, final boolean isComplete) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIsCompleteById.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = isComplete ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, local_id);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, _id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateIsCompleteById.release(_stmt);
    }
  }

  // Flags the row rather than deleting it: the row stays in the table and drops out of every query
  // filtering on isDeleting = 0, while the sync queries still return it.
  @Override
  public void updateIsDeletingById(final int local_id, final int _id, final boolean isDeleting) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIsDeletingById.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = isDeleting ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, local_id);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, _id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateIsDeletingById.release(_stmt);
    }
  }

  @Override
  public void updateTodoTimeById(final int local_id, final int _id, final long newTodoTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTodoTimeById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, newTodoTime);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, local_id);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, _id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTodoTimeById.release(_stmt);
    }
  }

  // The three checks on standbyStr1 skip NULL, the empty string and the text 'null'; all three
  // mean the task is in no group.
  @Override
  public List<RepeatGroup> queryRepeatGroup(final int local_id) {
    // One row per group, the newest group first; content comes from one of the group's tasks.
    final String _sql = "SELECT standbyStr1 AS repeatId, taskContent AS content FROM table_task WHERE userId = ? and isDeleting = 0 and standbyStr1 IS NOT NULL and standbyStr1 != '' and standbyStr1 != 'null' GROUP BY standbyStr1 ORDER BY max(id) DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, local_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by their SQL aliases, so renaming repeatId or content in the query makes
      // these lookups throw.
      final int _cursorIndexOfRepeatId = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatId");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final List<RepeatGroup> _result = new ArrayList<RepeatGroup>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RepeatGroup _item;
        _item = new RepeatGroup();
        final String _tmpRepeatId;
        _tmpRepeatId = _cursor.getString(_cursorIndexOfRepeatId);
        _item.setRepeatId(_tmpRepeatId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Tasks of one repeat group in date order. A null group id binds NULL and matches nothing, so
  // the list comes back empty.
  @Override
  public List<Task> queryRepeatTasks(final int local_id, final String all_in_one_id) {
    final String _sql = "SELECT * FROM table_task WHERE userId = ? and isDeleting = 0 and standbyStr1 = ? ORDER BY todoTime ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, local_id);
    _argIndex = 2;
    if (all_in_one_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, all_in_one_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readTasks(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Like the overload above, limited to tasks whose completion flag equals isComplete, which is
  // bound as 1 or 0.
  @Override
  public List<Task> queryRepeatTasks(final int local_id, final String all_in_one_id, final boolean isComplete) {
    final String _sql = "SELECT * FROM table_task WHERE userId = ? and isDeleting = 0 and standbyStr1 = ? and isComplete = ? ORDER BY todoTime ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, local_id);
    _argIndex = 2;
    if (all_in_one_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, all_in_one_id);
    }
    _argIndex = 3;
    final int _tmp;
    _tmp = isComplete ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readTasks(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Updates every given task in one transaction: if any update throws, none of them is kept.
  @Override
  public int updateTasks(final Task... tasks) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Rows are matched by id; the count is the number of rows changed, 0 for no tasks.
      _total += __updateAdapterOfTask.handleMultiple(tasks);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Task> queryTasksByDateDESC(final int user_id, final String date) {
    // The id tie-break keeps equal sorts in a fixed order, so DESC is the exact reverse of ASC.
    final String _sql = "SELECT * FROM table_task WHERE userId = ? and isDeleting = 0 and date(todoTime/1000, 'unixepoch', 'localtime') = ? ORDER BY taskSort DESC, id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    _argIndex = 2;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readTasks(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Task> queryTasksByDate(final int user_id, final String date) {
    // date is "yyyy-MM-dd" of the local day; todoTime is cut to that day in local time.
    final String _sql = "SELECT * FROM table_task WHERE userId = ? and isDeleting = 0 and date(todoTime/1000, 'unixepoch', 'localtime') = ? ORDER BY taskSort ASC, id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    _argIndex = 2;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readTasks(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // max(taskSort) is a float but is read with getInt, which drops the fraction: a maximum of 3.5
  // is returned as 3. A day with no tasks gives NULL, read as 0.
  @Override
  public int queryTaskMaxSortByDate(final int user_id, final String date) {
    final String _sql = "SELECT max(taskSort) FROM table_task WHERE userId = ? and isDeleting = 0 and date(todoTime/1000, 'unixepoch', 'localtime') = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    _argIndex = 2;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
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

  // Only the incomplete tasks of the day, in ascending sort order with id as the tie-break.
  @Override
  public List<Task> queryTasksByDate_unCom(final int user_id, final String date) {
    final String _sql = "SELECT * FROM table_task WHERE userId = ? and isDeleting = 0 and date(todoTime/1000, 'unixepoch', 'localtime') = ? and isComplete = 0 ORDER BY taskSort ASC, id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    _argIndex = 2;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readTasks(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The reverse of queryTasksByDate_unCom, down to the id tie-break.
  @Override
  public List<Task> queryTasksByDateDESC_unCom(final int user_id, final String date) {
    final String _sql = "SELECT * FROM table_task WHERE userId = ? and isDeleting = 0 and date(todoTime/1000, 'unixepoch', 'localtime') = ? and isComplete = 0 ORDER BY taskSort DESC, id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    _argIndex = 2;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readTasks(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts the rows that queryTasksByDate_unCom would return for the same day.
  @Override
  public int queryUncompleteTaskByDate(final int user_id, final String date) {
    final String _sql = "SELECT count(*) FROM table_task WHERE userId = ? and isDeleting = 0 and date(todoTime/1000, 'unixepoch', 'localtime') = ? and isComplete = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    _argIndex = 2;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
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

  // Runs the same SQL as queryTasksByDate_unCom and returns the same list.
  @Override
  public List<Task> queryUncompleteTaskListByDate(final int user_id, final String date) {
    final String _sql = "SELECT * FROM table_task WHERE userId = ? and isDeleting = 0 and date(todoTime/1000, 'unixepoch', 'localtime') = ? and isComplete = 0 ORDER BY taskSort ASC, id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    _argIndex = 2;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readTasks(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Task> queryTasksByDate_ComBot(final int user_id, final String date) {
    // Completed tasks go to the bottom; within each part the sort order holds.
    final String _sql = "SELECT * FROM table_task WHERE userId = ? and isDeleting = 0 and date(todoTime/1000, 'unixepoch', 'localtime') = ? ORDER BY isComplete ASC, taskSort ASC, id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    _argIndex = 2;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readTasks(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Task> queryTasksByDateDESC_ComBot(final int user_id, final String date) {
    // Completed tasks stay at the bottom; only the sort order within each part is reversed.
    final String _sql = "SELECT * FROM table_task WHERE userId = ? and isDeleting = 0 and date(todoTime/1000, 'unixepoch', 'localtime') = ? ORDER BY isComplete ASC, taskSort DESC, id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    _argIndex = 2;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readTasks(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // With isComplete = 0 in the WHERE, the isComplete sort key is the same for every row, so the
  // result equals queryTasksByDate_unCom.
  @Override
  public List<Task> queryTasksByDate_ComBot_unCom(final int user_id, final String date) {
    final String _sql = "SELECT * FROM table_task WHERE userId = ? and isDeleting = 0 and date(todoTime/1000, 'unixepoch', 'localtime') = ? and isComplete = 0 ORDER BY isComplete ASC, taskSort ASC, id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    _argIndex = 2;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readTasks(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // As above, the first sort key is constant, so the result equals queryTasksByDateDESC_unCom.
  @Override
  public List<Task> queryTasksByDateDESC_ComBot_unCom(final int user_id, final String date) {
    final String _sql = "SELECT * FROM table_task WHERE userId = ? and isDeleting = 0 and date(todoTime/1000, 'unixepoch', 'localtime') = ? and isComplete = 0 ORDER BY isComplete ASC, taskSort DESC, id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    _argIndex = 2;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readTasks(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Task> queryTasksInBox(final int user_id) {
    // The inbox holds the tasks without a date, the newest first.
    final String _sql = "SELECT * FROM table_task WHERE userId = ? and isDeleting = 0 and todoTime = 0 ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readTasks(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts the rows that queryTasksInBox returns.
  @Override
  public int queryTasksInBoxNum(final int user_id) {
    final String _sql = "SELECT count(*) FROM table_task WHERE userId = ? and isDeleting = 0 and todoTime = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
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
  public List<Task> queryTasksInBox_missCategory(final int user_id) {
    // Only the inbox tasks in no category.
    final String _sql = "SELECT * FROM table_task WHERE userId = ? and isDeleting = 0 and todoTime = 0 and standbyInt1 = 0 ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readTasks(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts the rows that queryTasksInBox_missCategory returns.
  @Override
  public int queryTasksInBoxNum_missCategory(final int user_id) {
    final String _sql = "SELECT count(*) FROM table_task WHERE userId = ? and isDeleting = 0 and todoTime = 0 and standbyInt1 = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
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

  // Same window and overdue rule as queryTasksRecently, limited to tasks with standbyInt1 = 0, the
  // tasks in no category.
  @Override
  public List<Task> queryTasksRecently_none_category(final int user_id, final long startTime, final long endTime, final long now) {
    final String _sql = "SELECT * FROM table_task WHERE userId = ? and isDeleting = 0 and ((todoTime >= ? and todoTime <= ?) or (todoTime > 0 and todoTime < ? and isComplete = 0)) and standbyInt1 = 0 ORDER BY todoTime ASC, taskSort ASC, id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    _argIndex = 4;
    _statement.bindLong(_argIndex, now);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readTasks(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Task> queryTasksRecently(final int user_id, final long startTime, final long endTime, final long now) {
    // The window [startTime, endTime] plus the uncompleted tasks dated before now, by day.
    final String _sql = "SELECT * FROM table_task WHERE userId = ? and isDeleting = 0 and ((todoTime >= ? and todoTime <= ?) or (todoTime > 0 and todoTime < ? and isComplete = 0)) ORDER BY todoTime ASC, taskSort ASC, id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    _argIndex = 4;
    _statement.bindLong(_argIndex, now);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readTasks(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same rule as the four-argument queryTasksRecently, limited to one category.
  @Override
  public List<Task> queryTasksRecently(final int user_id, final long startTime, final long endTime, final long now, final int categoryId) {
    final String _sql = "SELECT * FROM table_task WHERE userId = ? and isDeleting = 0 and ((todoTime >= ? and todoTime <= ?) or (todoTime > 0 and todoTime < ? and isComplete = 0)) and standbyInt1 = ? ORDER BY todoTime ASC, taskSort ASC, id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    _argIndex = 4;
    _statement.bindLong(_argIndex, now);
    _argIndex = 5;
    _statement.bindLong(_argIndex, categoryId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readTasks(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Undated tasks of one category in sort order, unlike the inbox lists, which put the newest id
  // first.
  @Override
  public List<Task> queryTasksRecentlyNoDate(final int user_id, final int categoryId) {
    final String _sql = "SELECT * FROM table_task WHERE userId = ? and isDeleting = 0 and todoTime = 0 and standbyInt1 = ? ORDER BY taskSort ASC, id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, categoryId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readTasks(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same rows as queryTasksInBox_missCategory, but ordered by taskSort instead of newest id first.
  @Override
  public List<Task> queryTasksNoDateNoCategory(final int user_id) {
    final String _sql = "SELECT * FROM table_task WHERE userId = ? and isDeleting = 0 and todoTime = 0 and standbyInt1 = 0 ORDER BY taskSort ASC, id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readTasks(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Matches the stored millisecond value exactly rather than the local day used by the date
  // queries, so a task stored at any other time of the same day is not returned.
  @Override
  public List<Task> queryTasksByTodoTime(final int user_id, final long time) {
    final String _sql = "SELECT * FROM table_task WHERE userId = ? and isDeleting = 0 and todoTime = ? ORDER BY taskSort ASC, id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, time);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readTasks(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Every task of the user not flagged for deletion, dated or not, in id order.
  @Override
  public List<Task> queryAllTasks(final int user_id) {
    final String _sql = "SELECT * FROM table_task WHERE userId = ? and isDeleting = 0 ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readTasks(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Task> queryTasksByCategoryId(final int user_id, final int categoryId) {
    final String _sql = "SELECT * FROM table_task WHERE userId = ? and isDeleting = 0 and standbyInt1 = ? ORDER BY todoTime ASC, taskSort ASC, id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, categoryId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readTasks(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns a list because nothing in the query limits the match to one row; rows flagged for
  // deletion are left out even when their taskId matches.
  @Override
  public List<Task> queryTaskByTaskId(final int local_id, final String taskId) {
    final String _sql = "SELECT * FROM table_task WHERE userId = ? and isDeleting = 0 and taskId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, local_id);
    _argIndex = 2;
    if (taskId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, taskId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readTasks(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // There is no lower time bound, so reminders already in the past are included; only reminderTime
  // > 0 is required.
  @Override
  public List<Task> queryTaskHaveReminder(final int local_id) {
    final String _sql = "SELECT * FROM table_task WHERE userId = ? and isDeleting = 0 and reminderTime > 0 ORDER BY reminderTime ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, local_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readTasks(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChartPoint> queryTaskNumPerDay(final int user_id, final long startTime, final long endTime) {
    // Both bounds are inclusive; days without tasks give no row, so callers fill the gaps.
    final String _sql = "SELECT date(todoTime/1000, 'unixepoch', 'localtime') AS label, COUNT(*) AS value FROM table_task WHERE userId = ? and isDeleting = 0 and todoTime >= ? and todoTime <= ? GROUP BY date(todoTime/1000, 'unixepoch', 'localtime') ORDER BY date(todoTime/1000, 'unixepoch', 'localtime') ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // COUNT is read with getFloat into ChartPoint's value, so counts and the sums below share
      // one float field.
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final List<ChartPoint> _result = new ArrayList<ChartPoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChartPoint _item;
        _item = new ChartPoint();
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        // The label is the local day as text in the 'YYYY-MM-DD' form that SQLite's date()
        // produces.
        _item.label = _tmpLabel;
        final float _tmpValue;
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

  // Same daily count as the three-argument overload, limited to one category.
  @Override
  public List<ChartPoint> queryTaskNumPerDay(final int user_id, final long startTime, final long endTime, final int categoryId) {
    final String _sql = "SELECT date(todoTime/1000, 'unixepoch', 'localtime') AS label, COUNT(*) AS value FROM table_task WHERE userId = ? and isDeleting = 0 and todoTime >= ? and todoTime <= ? and standbyInt1 = ? GROUP BY date(todoTime/1000, 'unixepoch', 'localtime') ORDER BY date(todoTime/1000, 'unixepoch', 'localtime') ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    _argIndex = 4;
    _statement.bindLong(_argIndex, categoryId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final List<ChartPoint> _result = new ArrayList<ChartPoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChartPoint _item;
        _item = new ChartPoint();
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        _item.label = _tmpLabel;
        final float _tmpValue;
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

  // Like queryTaskNumPerDay, but only completed tasks are counted.
  @Override
  public List<ChartPoint> queryTaskCompleteNumPerDay(final int user_id, final long startTime, final long endTime) {
    final String _sql = "SELECT date(todoTime/1000, 'unixepoch', 'localtime') AS label, COUNT(*) AS value FROM table_task WHERE userId = ? and isDeleting = 0 and todoTime >= ? and todoTime <= ? and isComplete = 1 GROUP BY date(todoTime/1000, 'unixepoch', 'localtime') ORDER BY date(todoTime/1000, 'unixepoch', 'localtime') ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final List<ChartPoint> _result = new ArrayList<ChartPoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChartPoint _item;
        _item = new ChartPoint();
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        _item.label = _tmpLabel;
        final float _tmpValue;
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

  // Daily count of completed tasks, limited to one category.
  @Override
  public List<ChartPoint> queryTaskCompleteNumPerDay(final int user_id, final long startTime, final long endTime, final int categoryId) {
    final String _sql = "SELECT date(todoTime/1000, 'unixepoch', 'localtime') AS label, COUNT(*) AS value FROM table_task WHERE userId = ? and isDeleting = 0 and todoTime >= ? and todoTime <= ? and isComplete = 1 and standbyInt1 = ? GROUP BY date(todoTime/1000, 'unixepoch', 'localtime') ORDER BY date(todoTime/1000, 'unixepoch', 'localtime') ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    _argIndex = 4;
    _statement.bindLong(_argIndex, categoryId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final List<ChartPoint> _result = new ArrayList<ChartPoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChartPoint _item;
        _item = new ChartPoint();
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        _item.label = _tmpLabel;
        final float _tmpValue;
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

  @Override
  public List<ChartPoint> queryCompleteNumPerDay(final int user_id, final long startTime) {
    // Open-ended: every completed task dated from startTime on.
    final String _sql = "SELECT date(todoTime/1000, 'unixepoch', 'localtime') AS label, COUNT(*) AS value FROM table_task WHERE userId = ? and isDeleting = 0 and todoTime >= ? and isComplete = 1 GROUP BY date(todoTime/1000, 'unixepoch', 'localtime') ORDER BY date(todoTime/1000, 'unixepoch', 'localtime') ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final List<ChartPoint> _result = new ArrayList<ChartPoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChartPoint _item;
        _item = new ChartPoint();
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        _item.label = _tmpLabel;
        final float _tmpValue;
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

  // Runs the same SQL as the three-argument queryTaskCompleteNumPerDay.
  @Override
  public List<ChartPoint> queryCompleteNumPerDay(final int user_id, final long startTime, final long endTime) {
    final String _sql = "SELECT date(todoTime/1000, 'unixepoch', 'localtime') AS label, COUNT(*) AS value FROM table_task WHERE userId = ? and isDeleting = 0 and todoTime >= ? and todoTime <= ? and isComplete = 1 GROUP BY date(todoTime/1000, 'unixepoch', 'localtime') ORDER BY date(todoTime/1000, 'unixepoch', 'localtime') ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final List<ChartPoint> _result = new ArrayList<ChartPoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChartPoint _item;
        _item = new ChartPoint();
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        _item.label = _tmpLabel;
        final float _tmpValue;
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

  // Adds up snowAssess of each day's completed tasks: two completed tasks with priorities 5 and 9
  // on one day give a value of 14.
  @Override
  public List<ChartPoint> queryCompleteSnowSumPerDay(final int user_id, final long startTime, final long endTime) {
    final String _sql = "SELECT date(todoTime/1000, 'unixepoch', 'localtime') AS label, SUM(snowAssess) AS value FROM table_task WHERE userId = ? and isDeleting = 0 and todoTime >= ? and todoTime <= ? and isComplete = 1 GROUP BY date(todoTime/1000, 'unixepoch', 'localtime') ORDER BY date(todoTime/1000, 'unixepoch', 'localtime') ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final List<ChartPoint> _result = new ArrayList<ChartPoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChartPoint _item;
        _item = new ChartPoint();
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        _item.label = _tmpLabel;
        final float _tmpValue;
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

  // Same daily priority sum, limited to one category.
  @Override
  public List<ChartPoint> queryCompleteSnowSumPerDay(final int user_id, final long startTime, final long endTime, final int categoryId) {
    final String _sql = "SELECT date(todoTime/1000, 'unixepoch', 'localtime') AS label, SUM(snowAssess) AS value FROM table_task WHERE userId = ? and isDeleting = 0 and todoTime >= ? and todoTime <= ? and isComplete = 1 and standbyInt1 = ? GROUP BY date(todoTime/1000, 'unixepoch', 'localtime') ORDER BY date(todoTime/1000, 'unixepoch', 'localtime') ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    _argIndex = 4;
    _statement.bindLong(_argIndex, categoryId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final List<ChartPoint> _result = new ArrayList<ChartPoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChartPoint _item;
        _item = new ChartPoint();
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        _item.label = _tmpLabel;
        final float _tmpValue;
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

  // Inserts one row inside its own transaction. A constraint clash under OR ABORT throws and rolls
  // back. This method neither returns the new row id nor sets it on task, so the caller must read
  // the row back to learn it.
  @Override
  public void insertTask(final Task task) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTask.insert(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Only snowAssess changes; the value is stored as given, with no check against the priority
  // scale.
  @Override
  public void updateSnowAssessById(final int userId, final int _id, final int snowAssess) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSnowAssessById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, snowAssess);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, _id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSnowAssessById.release(_stmt);
    }
  }

  // Passing 0 clears the reminder, and queryTaskHaveReminder then skips the row; the event id is
  // left unchanged.
  @Override
  public void updateReminderTimeById(final int local_id, final int _id, final long reminderTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReminderTimeById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, reminderTime);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, local_id);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, _id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateReminderTimeById.release(_stmt);
    }
  }

  // A null description is stored as SQL NULL, so a LIKE search on taskDescribe never matches it.
  @Override
  public void updateDescribeById(final int local_id, final int _id, final String newDescribe) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDescribeById.acquire();
    int _argIndex = 1;
    if (newDescribe == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newDescribe);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, local_id);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, _id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDescribeById.release(_stmt);
    }
  }

  // Rewrites the packed subtasks only; the completion flag is left unchanged.
  @Override
  public void updateSubTask(final int local_id, final int _id, final String newSubTask) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSubTask.acquire();
    int _argIndex = 1;
    if (newSubTask == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newSubTask);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, local_id);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, _id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSubTask.release(_stmt);
    }
  }

  // Binding order follows the SET list, subtasks then flag, and then the WHERE clause, userId then
  // row id.
  @Override
  public void updateSubTaskCom(final int local_id, final int _id, final String newSubTask, final boolean isComplete) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSubTaskCom.acquire();
    int _argIndex = 1;
    if (newSubTask == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newSubTask);
    }
    _argIndex = 2;
    final int _tmp;
    _tmp = isComplete ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, local_id);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, _id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSubTaskCom.release(_stmt);
    }
  }

  @Override
  public List<Task> searchTaskByLike(final int user_id, final String keyword) {
    // keyword is bound twice, once for the content and once for the description.
    final String _sql = "SELECT * FROM table_task WHERE userId = ? and isDeleting = 0 and (taskContent LIKE '%' || ? || '%' or taskDescribe LIKE '%' || ? || '%') ORDER BY todoTime DESC, id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user_id);
    _argIndex = 2;
    // A null keyword makes both LIKE terms NULL, so no row matches. '%' and '_' inside the keyword
    // act as wildcards because no ESCAPE is given, and SQLite's default LIKE ignores case only for
    // ASCII letters.
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    _argIndex = 3;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readTasks(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Maps every row of a SELECT * over table_task; the caller closes the cursor.
   */
  private List<Task> __readTasks(final Cursor _cursor) {
    // Indexes are looked up once by name before the loop, so the SELECT must return every Task
    // column; a missing one makes getColumnIndexOrThrow throw.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
    final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
    final int _cursorIndexOfTaskContent = CursorUtil.getColumnIndexOrThrow(_cursor, "taskContent");
    final int _cursorIndexOfTaskDescribe = CursorUtil.getColumnIndexOrThrow(_cursor, "taskDescribe");
    final int _cursorIndexOfIsComplete = CursorUtil.getColumnIndexOrThrow(_cursor, "isComplete");
    final int _cursorIndexOfIsDeleting = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleting");
    final int _cursorIndexOfTodoTime = CursorUtil.getColumnIndexOrThrow(_cursor, "todoTime");
    final int _cursorIndexOfReminderTime = CursorUtil.getColumnIndexOrThrow(_cursor, "reminderTime");
    final int _cursorIndexOfTaskSort = CursorUtil.getColumnIndexOrThrow(_cursor, "taskSort");
    final int _cursorIndexOfCreateLocalTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createLocalTime");
    final int _cursorIndexOfSnowAssess = CursorUtil.getColumnIndexOrThrow(_cursor, "snowAssess");
    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
    final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
    final int _cursorIndexOfAnchor = CursorUtil.getColumnIndexOrThrow(_cursor, "anchor");
    final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
    final int _cursorIndexOfStandbyStr1 = CursorUtil.getColumnIndexOrThrow(_cursor, "standbyStr1");
    final int _cursorIndexOfStandbyStr2 = CursorUtil.getColumnIndexOrThrow(_cursor, "standbyStr2");
    final int _cursorIndexOfStandbyInt1 = CursorUtil.getColumnIndexOrThrow(_cursor, "standbyInt1");
    // getCount sizes the list up front; an empty cursor yields an empty list, never null.
    final List<Task> _result = new ArrayList<Task>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final Task _item;
      _item = new Task();
      final int _tmpId;
      _tmpId = _cursor.getInt(_cursorIndexOfId);
      _item.setId(_tmpId);
      final int _tmpUserId;
      _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
      _item.setUserId(_tmpUserId);
      final String _tmpTaskId;
      _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
      _item.setTaskId(_tmpTaskId);
      final String _tmpTaskContent;
      _tmpTaskContent = _cursor.getString(_cursorIndexOfTaskContent);
      _item.setTaskContent(_tmpTaskContent);
      final String _tmpTaskDescribe;
      _tmpTaskDescribe = _cursor.getString(_cursorIndexOfTaskDescribe);
      _item.setTaskDescribe(_tmpTaskDescribe);
      final boolean _tmpIsComplete;
      final int _tmp;
      // Any nonzero stored value reads as true, not only 1.
      _tmp = _cursor.getInt(_cursorIndexOfIsComplete);
      _tmpIsComplete = _tmp != 0;
      _item.setComplete(_tmpIsComplete);
      final boolean _tmpIsDeleting;
      final int _tmp_1;
      _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleting);
      _tmpIsDeleting = _tmp_1 != 0;
      _item.setDeleting(_tmpIsDeleting);
      final long _tmpTodoTime;
      // A NULL in a numeric column reads as 0, so a missing time comes back looking like an
      // undated task or no reminder.
      _tmpTodoTime = _cursor.getLong(_cursorIndexOfTodoTime);
      _item.setTodoTime(_tmpTodoTime);
      final long _tmpReminderTime;
      _tmpReminderTime = _cursor.getLong(_cursorIndexOfReminderTime);
      _item.setReminderTime(_tmpReminderTime);
      final float _tmpTaskSort;
      // Read back as float, matching the double that the adapters bind from the float field.
      _tmpTaskSort = _cursor.getFloat(_cursorIndexOfTaskSort);
      _item.setTaskSort(_tmpTaskSort);
      final long _tmpCreateLocalTime;
      _tmpCreateLocalTime = _cursor.getLong(_cursorIndexOfCreateLocalTime);
      _item.setCreateLocalTime(_tmpCreateLocalTime);
      final int _tmpSnowAssess;
      _tmpSnowAssess = _cursor.getInt(_cursorIndexOfSnowAssess);
      _item.setSnowAssess(_tmpSnowAssess);
      final String _tmpStatus;
      // String columns keep NULL as null; no default value is filled in.
      _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
      _item.setStatus(_tmpStatus);
      final int _tmpSyncStatus;
      _tmpSyncStatus = _cursor.getInt(_cursorIndexOfSyncStatus);
      _item.setSyncStatus(_tmpSyncStatus);
      final int _tmpAnchor;
      _tmpAnchor = _cursor.getInt(_cursorIndexOfAnchor);
      _item.setAnchor(_tmpAnchor);
      final String _tmpEventId;
      _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
      _item.setEventId(_tmpEventId);
      final String _tmpStandbyStr1;
      _tmpStandbyStr1 = _cursor.getString(_cursorIndexOfStandbyStr1);
      _item.setStandbyStr1(_tmpStandbyStr1);
      final String _tmpStandbyStr2;
      _tmpStandbyStr2 = _cursor.getString(_cursorIndexOfStandbyStr2);
      _item.setStandbyStr2(_tmpStandbyStr2);
      final int _tmpStandbyInt1;
      _tmpStandbyInt1 = _cursor.getInt(_cursorIndexOfStandbyInt1);
      _item.setStandbyInt1(_tmpStandbyInt1);
      _result.add(_item);
    }
    // Rows come in the cursor's order, so each query's ORDER BY decides the order of the list.
    return _result;
  }
}
