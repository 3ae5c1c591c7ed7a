package com.jd.chappie.report.db;

import androidx.j.d;
import androidx.k.a.c_2;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Holds only the ErrCode table. The CREATE TABLE statement, the invalidation table name and the
 * expected layout in validateMigration must change together.
 */
public class DB_Impl extends DB {
  @Override
  public void clearAllTables() {
    // Must not be called on the main thread, since the delete, checkpoint and VACUUM below all
    // touch the whole file.
    super.assertNotMainThread();
    final androidx.k.a.b_2 _db = super.getOpenHelper().a();
    try {
      super.beginTransaction();
      // Only ErrCode is listed, so a table added to the schema must also be deleted here.
      _db.c("DELETE FROM `ErrCode`");
      super.setTransactionSuccessful();
    } finally {
      // The transaction is ended before VACUUM because SQLite refuses VACUUM inside an open
      // transaction.
      super.endTransaction();
      // This runs even if the delete threw. A FULL checkpoint moves the write-ahead log back into
      // the main file before the space is reclaimed.
      _db.b("PRAGMA wal_checkpoint(FULL)").close();
      if(!_db.d()) {
        _db.c("VACUUM");
      }
    }
  }

  @Override
  protected androidx.j.b_2 createInvalidationTracker() {
    // Invalidation is tracked for ErrCode only, and the name must match the created table.
    return new androidx.j.b_2(this, "ErrCode");
  }

  @Override
  protected c_2 createOpenHelper(androidx.j.a_2 configuration) {
    // The first hash passed below is the same value written into room_master_table at creation, so
    // change both together with the schema.
    final d _openCallback = new d(configuration, new d.a_2(1) {
      @Override
      public final void createAllTables(androidx.k.a.b_2 _db) {
        // Columns and NOT NULL flags here must match the expected layout in validateMigration, or
        // opening an existing file throws.
        _db.c("CREATE TABLE IF NOT EXISTS `ErrCode` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hostVersionName` TEXT, `hostVersionCode` INTEGER NOT NULL, `patchVersion` INTEGER NOT NULL, `code` INTEGER NOT NULL)");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps one row for this id, so running creation again overwrites the
        // hash instead of failing on the key.
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ebf4f628a83b33a613677311219f5ce8\")");
      }

      @Override
      public final void dropAllTables(androidx.k.a.b_2 _db) {
        _db.c("DROP TABLE IF EXISTS `ErrCode`");
      }

      @Override
      protected final void onCreate(androidx.k.a.b_2 _db) {
        // A null list means no callbacks were added. Otherwise each one is told in registration
        // order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).a(_db);
          }
        }
      }

      @Override
      public final void onOpen(androidx.k.a.b_2 _db) {
        // Stored first, so the tracker setup and the callbacks below already see this database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).b(_db);
          }
        }
      }

      @Override
      protected final void validateMigration(androidx.k.a.b_2 _db) {
        // Each entry mirrors the CREATE TABLE above: same name and type, true for NOT NULL
        // columns, and id alone marked 1.
        final HashMap<String, androidx.j.a.a_2.a_3> _columnsErrCode = new HashMap<String, androidx.j.a.a_2.a_3>(5);
        _columnsErrCode.put("id", new androidx.j.a.a_2.a_3("id", "INTEGER", true, 1));
        _columnsErrCode.put("hostVersionName", new androidx.j.a.a_2.a_3("hostVersionName", "TEXT", false, 0));
        _columnsErrCode.put("hostVersionCode", new androidx.j.a.a_2.a_3("hostVersionCode", "INTEGER", true, 0));
        _columnsErrCode.put("patchVersion", new androidx.j.a.a_2.a_3("patchVersion", "INTEGER", true, 0));
        _columnsErrCode.put("code", new androidx.j.a.a_2.a_3("code", "INTEGER", true, 0));
        // ErrCode declares no foreign keys or indices, so both sets start empty.
        final HashSet<androidx.j.a.a_2.b_2> _foreignKeysErrCode = new HashSet<androidx.j.a.a_2.b_2>(0);
        final HashSet<androidx.j.a.a_2.d> _indicesErrCode = new HashSet<androidx.j.a.a_2.d>(0);
        final androidx.j.a.a_2 _infoErrCode = new androidx.j.a.a_2("ErrCode", _columnsErrCode, _foreignKeysErrCode, _indicesErrCode);
        final androidx.j.a.a_2 _existingErrCode = androidx.j.a.a_2.a(_db, "ErrCode");
        // Any difference aborts the open and prints both layouts, instead of carrying on with a
        // mismatched table.
        if (! _infoErrCode.equals(_existingErrCode)) {
          throw new IllegalStateException("Migration didn't properly handle ErrCode(com.jd.chappie.report.db.ErrCode).\n"
                  + " Expected:\n" + _infoErrCode + "\n"
                  + " Found:\n" + _existingErrCode);
        }
      }
    }, "ebf4f628a83b33a613677311219f5ce8", "47965d86d1b18a07df175529292cb898");
    final c_2.b_2 _sqliteConfig = c_2.b_2.a(configuration.b).a(configuration.c).a(_openCallback).a();
    final c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }
}
