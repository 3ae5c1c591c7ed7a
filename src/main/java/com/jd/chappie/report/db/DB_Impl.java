/*
 * Implements the Room database for a single ErrCode table at schema version 1. createOpenHelper
 * builds a RoomOpenHelper delegate that creates or drops that table and stores Room's identity
 * hash in room_master_table. After a migration, the delegate checks that the ErrCode table on disk
 * has exactly the expected columns. onOpen keeps the opened database and starts the invalidation
 * tracker, which watches only ErrCode. clearAllTables deletes every row inside a transaction and
 * then compacts the file.
 */
package com.jd.chappie.report.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public class DB_Impl extends DB {
  @Override
  public void clearAllTables() {
    // Room throws here when called on the main thread, unless the configuration allows main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction goes through RoomDatabase rather than the raw handle, so Room's
      // transaction bookkeeping and invalidation tracking see the delete.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ErrCode`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run only after endTransaction, because SQLite rejects VACUUM
      // inside a transaction. The inTransaction check skips VACUUM when an outer transaction is
      // still open on this connection.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if(!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "ErrCode");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 is the schema version. The two strings passed after the delegate are the identity
    // hash and legacy hash that RoomOpenHelper compares against the stored row when the database
    // opens.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public final void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ErrCode` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hostVersionName` TEXT, `hostVersionCode` INTEGER NOT NULL, `patchVersion` INTEGER NOT NULL, `code` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single master row, so recreating the tables overwrites the
        // stored hash instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ebf4f628a83b33a613677311219f5ce8\")");
      }

      @Override
      public final void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ErrCode`");
      }

      @Override
      protected final void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public final void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be assigned before the invalidation tracker is initialised, because the
        // tracker works on this open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected final void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsErrCode = new HashMap<String, TableInfo.Column>(5);
        // The Column arguments are name, type, notNull and primary-key position. id is the first
        // and only key column, and hostVersionName is the only nullable column.
        _columnsErrCode.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsErrCode.put("hostVersionName", new TableInfo.Column("hostVersionName", "TEXT", false, 0));
        _columnsErrCode.put("hostVersionCode", new TableInfo.Column("hostVersionCode", "INTEGER", true, 0));
        _columnsErrCode.put("patchVersion", new TableInfo.Column("patchVersion", "INTEGER", true, 0));
        _columnsErrCode.put("code", new TableInfo.Column("code", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysErrCode = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesErrCode = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoErrCode = new TableInfo("ErrCode", _columnsErrCode, _foreignKeysErrCode, _indicesErrCode);
        final TableInfo _existingErrCode = TableInfo.read(_db, "ErrCode");
        // Any difference in columns, types, nullability, keys or indices throws, and the message
        // includes both the expected and the found table descriptions.
        if (! _infoErrCode.equals(_existingErrCode)) {
          throw new IllegalStateException("Migration didn't properly handle ErrCode(com.jd.chappie.report.db.ErrCode).\n"
                  + " Expected:\n" + _infoErrCode + "\n"
                  + " Found:\n" + _existingErrCode);
        }
      }
    }, "ebf4f628a83b33a613677311219f5ce8", "47965d86d1b18a07df175529292cb898");
    // Builds the platform helper configuration from Room's configuration, using its context and
    // database name and this file's open callback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }
}
