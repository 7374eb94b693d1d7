/*
 * Database implementation with one table, game_launch_log_table, in the style Room generates. The
 * DAO is built lazily as a single GameLaunchLogDao2 shared by all callers. createOpenHelper
 * supplies a delegate that creates, drops and validates the table against a fixed column layout,
 * and that runs registered callbacks on create and open. clearAllTables empties the table inside a
 * transaction, then checkpoints the write-ahead log and vacuums the file.
 */
package com.norvinor.website.data.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.norvinor.website.data.database.dao.GameLaunchLogDao;
import com.norvinor.website.data.database.dao.GameLaunchLogDao2;

import java.util.HashMap;
import java.util.HashSet;

public class AppDataBase_Impl extends AppDataBase {
    /**
     * volatile is needed for the double-checked locking in getLaunchLogDao, so a thread reading a
     * non-null value also sees the fully built DAO.
     */
    private volatile GameLaunchLogDao launchLogDao;

    @Override
    public GameLaunchLogDao getLaunchLogDao() {
        // Lock-free fast path; the second null check inside the synchronized block stops two
        // racing threads from each creating their own DAO.
        if (launchLogDao != null) {
            return launchLogDao;
        } else {
            synchronized(this) {
                if(launchLogDao == null) {
                    launchLogDao = new GameLaunchLogDao2(this);
                }
                return launchLogDao;
            }
        }
    }

    @Override
    public void clearAllTables() {
        // Room rejects this call on the main thread, because the delete, checkpoint and vacuum
        // below block on disk I/O.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Without setTransactionSuccessful, the endTransaction in the finally block rolls
            // back, so a failed DELETE leaves the rows in place.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `game_launch_log_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The FULL checkpoint copies write-ahead-log pages into the main file before VACUUM;
            // the cursor is closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside an open transaction, so it is skipped when an outer
            // transaction is still running on this connection.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only this table is observed, so invalidation notifications fire only for writes to
        // game_launch_log_table.
        return new InvalidationTracker(this, "game_launch_log_table");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Schema version 3, as in @Database. The two hash strings passed below must match the identity stored in
        // room_master_table, or opening the database fails.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // All columns are nullable, including the game_id primary key; this DDL must stay
                // in step with the expected map in validateMigration.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `game_launch_log_table` (`game_id` INTEGER, `game_name` TEXT, `game_icon` TEXT, `game_class_type` INTEGER, `game_class_id` INTEGER, `h5_game_id` INTEGER, `game_package_name` TEXT, `game_version_code` INTEGER, `game_version_name` TEXT, `support_sdk_version` INTEGER, `file_size` INTEGER, `md5` TEXT, `file_link` TEXT, `net_disk_link` TEXT, `simulator_type` INTEGER, `simulator_package_name` TEXT, `simulator_game_name` TEXT, `simulator_launch_path` TEXT, `simulator_cheat` TEXT, `first_launch_time` INTEGER, `launch_time` INTEGER, PRIMARY KEY(`game_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 of room_master_table holds the identity hash; it has to equal the first
                // hash passed to RoomOpenHelper below.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"440532ab9b3e1a9105aa612429d5c28f\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops only the data table and leaves room_master_table alone; createAllTables
                // then rewrites its row with INSERT OR REPLACE.
                _db.execSQL("DROP TABLE IF EXISTS `game_launch_log_table`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks is null when no callbacks were registered; the indexed loop calls
                // them in registration order.
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the invalidation tracker is initialised and before
                // callbacks run, so both work on the database that has just been opened.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Expected schema: each Column gives its name, SQL type, a notNull flag (false for
                // all 21) and a primary-key position, which is 1 for game_id and 0 for the rest.
                final HashMap<String, TableInfo.Column> _columnsGameLaunchLogTable = new HashMap<String, TableInfo.Column>(21);
                _columnsGameLaunchLogTable.put("game_id", new TableInfo.Column("game_id", "INTEGER", false, 1));
                _columnsGameLaunchLogTable.put("game_name", new TableInfo.Column("game_name", "TEXT", false, 0));
                _columnsGameLaunchLogTable.put("game_icon", new TableInfo.Column("game_icon", "TEXT", false, 0));
                _columnsGameLaunchLogTable.put("game_class_type", new TableInfo.Column("game_class_type", "INTEGER", false, 0));
                _columnsGameLaunchLogTable.put("game_class_id", new TableInfo.Column("game_class_id", "INTEGER", false, 0));
                _columnsGameLaunchLogTable.put("h5_game_id", new TableInfo.Column("h5_game_id", "INTEGER", false, 0));
                _columnsGameLaunchLogTable.put("game_package_name", new TableInfo.Column("game_package_name", "TEXT", false, 0));
                _columnsGameLaunchLogTable.put("game_version_code", new TableInfo.Column("game_version_code", "INTEGER", false, 0));
                _columnsGameLaunchLogTable.put("game_version_name", new TableInfo.Column("game_version_name", "TEXT", false, 0));
                _columnsGameLaunchLogTable.put("support_sdk_version", new TableInfo.Column("support_sdk_version", "INTEGER", false, 0));
                _columnsGameLaunchLogTable.put("file_size", new TableInfo.Column("file_size", "INTEGER", false, 0));
                _columnsGameLaunchLogTable.put("md5", new TableInfo.Column("md5", "TEXT", false, 0));
                _columnsGameLaunchLogTable.put("file_link", new TableInfo.Column("file_link", "TEXT", false, 0));
                _columnsGameLaunchLogTable.put("net_disk_link", new TableInfo.Column("net_disk_link", "TEXT", false, 0));
                _columnsGameLaunchLogTable.put("simulator_type", new TableInfo.Column("simulator_type", "INTEGER", false, 0));
                _columnsGameLaunchLogTable.put("simulator_package_name", new TableInfo.Column("simulator_package_name", "TEXT", false, 0));
                _columnsGameLaunchLogTable.put("simulator_game_name", new TableInfo.Column("simulator_game_name", "TEXT", false, 0));
                _columnsGameLaunchLogTable.put("simulator_launch_path", new TableInfo.Column("simulator_launch_path", "TEXT", false, 0));
                _columnsGameLaunchLogTable.put("simulator_cheat", new TableInfo.Column("simulator_cheat", "TEXT", false, 0));
                _columnsGameLaunchLogTable.put("first_launch_time", new TableInfo.Column("first_launch_time", "INTEGER", false, 0));
                _columnsGameLaunchLogTable.put("launch_time", new TableInfo.Column("launch_time", "INTEGER", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysGameLaunchLogTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesGameLaunchLogTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoGameLaunchLogTable = new TableInfo("game_launch_log_table", _columnsGameLaunchLogTable, _foreignKeysGameLaunchLogTable, _indicesGameLaunchLogTable);
                final TableInfo _existingGameLaunchLogTable = TableInfo.read(_db, "game_launch_log_table");
                // TableInfo.read describes the table as it exists on disk; any difference from the
                // expected layout, such as a missing column or a changed type, aborts opening with
                // both layouts shown in the message.
                if (! _infoGameLaunchLogTable.equals(_existingGameLaunchLogTable)) {
                    throw new IllegalStateException("Migration didn't properly handle game_launch_log_table(com.norvinor.website.data.database.launchlogentity.GameLaunchLogEntity).\n"
                            + " Expected:\n" + _infoGameLaunchLogTable + "\n"
                            + " Found:\n" + _existingGameLaunchLogTable);
                }
            }
        }, "440532ab9b3e1a9105aa612429d5c28f", "6620e5bbb6b611b7547dfa6c7e514e9d");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build();
        // The factory from the configuration chooses the concrete SQLite helper; Room takes the
        // returned helper as its open helper.
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }
}
