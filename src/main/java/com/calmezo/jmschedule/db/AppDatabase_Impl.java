/*
 * Builds and opens the SQLite database behind AppDatabase through Room's open helper.
 * createOpenHelper makes a RoomOpenHelper whose delegate creates, drops and checks the two tables
 * at schema version 1. The InvalidationTracker watches the same two tables, so Room can tell
 * observers of either one about changes. clearAllTables empties both tables in one transaction.
 * The DAO getters build each DAO once on first use and share it after that.
 */
package com.calmezo.jmschedule.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of AppDatabase, version 1, with the entities Task (table_task) and Tomato
 * (table_tomato). The identity hash written to room_master_table must stay as it is, or Room
 * refuses to open an existing database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so a DAO built by one thread is seen whole by others in the checks outside the lock.
  private volatile TaskDao _taskDao;

  private volatile TomatoDao _tomatoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // The 1 given to the delegate is the schema version; a database with a different version goes
    // through migration, and with none registered, through dropAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // Both tables use an auto-increment id. Primitive fields are NOT NULL and text columns may
        // be null. This DDL must match onValidateSchema column by column, or the database fails
        // its own check after creation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_task` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `taskId` TEXT, `taskContent` TEXT, `taskDescribe` TEXT, `isComplete` INTEGER NOT NULL, `isDeleting` INTEGER NOT NULL, `todoTime` INTEGER NOT NULL, `reminderTime` INTEGER NOT NULL, `taskSort` REAL NOT NULL, `createLocalTime` INTEGER NOT NULL, `snowAssess` INTEGER NOT NULL, `status` TEXT, `syncStatus` INTEGER NOT NULL, `anchor` INTEGER NOT NULL, `eventId` TEXT, `standbyStr1` TEXT, `standbyStr2` TEXT, `standbyInt1` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_tomato` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `tomatoId` TEXT, `status` TEXT, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `focusDuration` INTEGER NOT NULL, `restDuration` INTEGER NOT NULL, `isFocus` INTEGER NOT NULL, `isRest` INTEGER NOT NULL, `taskId` TEXT, `taskContent` TEXT)");
        // Room stores the schema's identity hash in this table and compares it on each open.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '342e739675de3e70b79aed254f97ad16')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Runs on a destructive migration. Dropping both tables lets createAllTables rebuild them
        // empty, and the callbacks are told afterwards.
        db.execSQL("DROP TABLE IF EXISTS `table_task`");
        db.execSQL("DROP TABLE IF EXISTS `table_tomato`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        // Runs once, right after the tables are first created, and forwards the event to the
        // registered callbacks.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // The open database is kept before the tracker starts, since the tracker runs its queries
        // on it.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        // FTS sync triggers are dropped before a migration. Neither table is an FTS table, so this
        // finds nothing to drop here.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // 19 is the column count of table_task. The arguments are name, SQL type, not-null,
        // primary-key position (1 for id, 0 for the rest), default value and origin.
        final HashMap<String, TableInfo.Column> _columnsTableTask = new HashMap<String, TableInfo.Column>(19);
        _columnsTableTask.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTask.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTask.put("taskId", new TableInfo.Column("taskId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTask.put("taskContent", new TableInfo.Column("taskContent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTask.put("taskDescribe", new TableInfo.Column("taskDescribe", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTask.put("isComplete", new TableInfo.Column("isComplete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTask.put("isDeleting", new TableInfo.Column("isDeleting", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTask.put("todoTime", new TableInfo.Column("todoTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTask.put("reminderTime", new TableInfo.Column("reminderTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTask.put("taskSort", new TableInfo.Column("taskSort", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTask.put("createLocalTime", new TableInfo.Column("createLocalTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTask.put("snowAssess", new TableInfo.Column("snowAssess", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTask.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTask.put("syncStatus", new TableInfo.Column("syncStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTask.put("anchor", new TableInfo.Column("anchor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTask.put("eventId", new TableInfo.Column("eventId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTask.put("standbyStr1", new TableInfo.Column("standbyStr1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTask.put("standbyStr2", new TableInfo.Column("standbyStr2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTask.put("standbyInt1", new TableInfo.Column("standbyInt1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableTask = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableTask = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableTask = new TableInfo("table_task", _columnsTableTask, _foreignKeysTableTask, _indicesTableTask);
        // The live schema is read from the database and compared with the expected TableInfo. Any
        // difference in a column, a foreign key or an index fails the open with both descriptions.
        final TableInfo _existingTableTask = TableInfo.read(db, "table_task");
        if (!_infoTableTask.equals(_existingTableTask)) {
          return new RoomOpenHelper.ValidationResult(false, "table_task(com.calmezo.jmschedule.db.Task).\n"
                  + " Expected:\n" + _infoTableTask + "\n"
                  + " Found:\n" + _existingTableTask);
        }
        // 12 is the column count of table_tomato, and its columns follow the same rules as
        // table_task.
        final HashMap<String, TableInfo.Column> _columnsTableTomato = new HashMap<String, TableInfo.Column>(12);
        _columnsTableTomato.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTomato.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTomato.put("tomatoId", new TableInfo.Column("tomatoId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTomato.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTomato.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTomato.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTomato.put("focusDuration", new TableInfo.Column("focusDuration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTomato.put("restDuration", new TableInfo.Column("restDuration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTomato.put("isFocus", new TableInfo.Column("isFocus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTomato.put("isRest", new TableInfo.Column("isRest", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTomato.put("taskId", new TableInfo.Column("taskId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableTomato.put("taskContent", new TableInfo.Column("taskContent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableTomato = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableTomato = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableTomato = new TableInfo("table_tomato", _columnsTableTomato, _foreignKeysTableTomato, _indicesTableTomato);
        final TableInfo _existingTableTomato = TableInfo.read(db, "table_tomato");
        if (!_infoTableTomato.equals(_existingTableTomato)) {
          return new RoomOpenHelper.ValidationResult(false, "table_tomato(com.calmezo.jmschedule.db.Tomato).\n"
                  + " Expected:\n" + _infoTableTomato + "\n"
                  + " Found:\n" + _existingTableTomato);
        }
        // The check passes only when both tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "342e739675de3e70b79aed254f97ad16", "7b5b4891e4f90f76092357f27c7865a3");
    // The database file name and the callback above go to the factory from the builder's
    // configuration, which creates the real helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "table_task","table_tomato");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes, checkpoint and VACUUM can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `table_task`");
      _db.execSQL("DELETE FROM `table_tomato`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the deletes into the main file
      // before VACUUM shrinks it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller holds an outer
      // one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Neither DAO uses a type converter.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TaskDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(TomatoDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs and no auto-migrations are declared for version 1.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public TaskDao taskDao() {
    // A fast path without locking once the DAO exists. The second null check inside the lock stops
    // two threads from each building one.
    if (_taskDao != null) {
      return _taskDao;
    } else {
      synchronized(this) {
        if(_taskDao == null) {
          _taskDao = new TaskDao_Impl(this);
        }
        return _taskDao;
      }
    }
  }

  @Override
  public TomatoDao tomatoDao() {
    // Same double-checked build as taskDao, for the tomato DAO.
    if (_tomatoDao != null) {
      return _tomatoDao;
    } else {
      synchronized(this) {
        if(_tomatoDao == null) {
          _tomatoDao = new TomatoDao_Impl(this);
        }
        return _tomatoDao;
      }
    }
  }
}
