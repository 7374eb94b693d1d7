/*
 * Implements the GameLaunchLogDao contract over Room's lower-level API against
 * game_launch_log_table, whose rows carry the 21 columns written here. The constructor builds one
 * insertion adapter and a set of shared statements once; each write method borrows one, runs it
 * inside a transaction on the same RoomDatabase and gives it back in finally. Reads take a pooled
 * RoomSQLiteQuery, map each cursor row column by column into a new GameLaunchLogEntity, then close
 * the cursor and release the query. Every read except countLogs skips rows whose game_id is 0.
 */
package com.norvinor.website.data.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.norvinor.website.data.database.launchlogentity.GameLaunchLogEntity;

import java.util.ArrayList;
import java.util.List;

public class GameLaunchLogDao2 extends GameLaunchLogDao {
    /**
     * The one database that every statement, query and transaction in this class runs against; the
     * shared statements are tied to it when built.
     */
    private final RoomDatabase __db;

    /**
     * Writes a whole entity with INSERT OR REPLACE; only insertLog uses it.
     */
    private final EntityInsertionAdapter<GameLaunchLogEntity> __insertionAdapterOfGameLaunchLogEntity;

    /**
     * Sets launch_time on the rows matching a package name; it backs updateLaunchTime.
     */
    private final SharedSQLiteStatement __updateAdapterOfGameLaunchLogEntity_1;

    /**
     * Trims the table by launch age; it backs deleteOldestLogs.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteOldestLogs;

    /**
     * Removes the rows for one package name; it backs deleteLogsByPackage.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteLogsByPackage;

    /**
     * Each statement object keeps its SQL and reuses one compiled statement between calls while no
     * caller holds it, which is why every write method must release what it acquires.
     */
    public GameLaunchLogDao2(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfGameLaunchLogEntity = new EntityInsertionAdapter<GameLaunchLogEntity>(__db) {
            @Override
            public String createQuery() {
                // The 21 column names fix the placeholder order that bind must follow: placeholder
                // 1 is game_id and placeholder 21 is launch_time, so adding or moving a column
                // means changing both lists together. OR REPLACE makes a row that clashes with a
                // unique constraint be deleted first, so the insert replaces it instead of
                // failing.
                return "INSERT OR REPLACE INTO `game_launch_log_table`(`game_id`,`game_name`,`game_icon`,`game_class_type`,`game_class_id`,`h5_game_id`,`game_package_name`,`game_version_code`,`game_version_name`,`support_sdk_version`,`file_size`,`md5`,`file_link`,`net_disk_link`,`simulator_type`,`simulator_package_name`,`simulator_game_name`,`simulator_launch_path`,`simulator_cheat`,`first_launch_time`,`launch_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GameLaunchLogEntity value) {
                // game_id is the value the read queries filter on; a row stored with 0 or NULL
                // here is hidden from every read except countLogs.
                if (value.getGameId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getGameId());
                }
                if (value.getGameName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getGameName());
                }
                if (value.getGameIcon() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getGameIcon());
                }
                if (value.getGameClassType() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, value.getGameClassType());
                }
                if (value.getGameClassId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, value.getGameClassId());
                }
                if (value.getH5GameId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, value.getH5GameId());
                }
                // The package name is what updateLaunchTime and deleteLogsByPackage match on; a
                // row stored with NULL here can never be reached by them, since a comparison with
                // NULL is never true in SQL.
                if (value.getGamePackageName() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getGamePackageName());
                }
                if (value.getGameVersionCode() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, value.getGameVersionCode());
                }
                if (value.getGameVersionName() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getGameVersionName());
                }
                if (value.getSupportSdkVersion() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, value.getSupportSdkVersion());
                }
                if (value.getFileSize() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindLong(11, value.getFileSize());
                }
                if (value.getMd5() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getMd5());
                }
                if (value.getFileLink() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getFileLink());
                }
                if (value.getNetDiskLink() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getNetDiskLink());
                }
                if (value.getSimulatorType() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindLong(15, value.getSimulatorType());
                }
                if (value.getSimulatorPackageName() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getSimulatorPackageName());
                }
                if (value.getSimulatorGameName() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getSimulatorGameName());
                }
                if (value.getSimulatorLaunchPath() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getSimulatorLaunchPath());
                }
                if (value.getSimulatorCheat() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getSimulatorCheat());
                }
                // first_launch_time is set only by this insert in this class; updateLaunchTime
                // changes launch_time alone, so a later update keeps the first value.
                if (value.getFirstLaunchTime() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindLong(20, value.getFirstLaunchTime());
                }
                // launch_time is the column that deleteOldestLogs and getLogsSorted order by; a
                // NULL here sorts before every number in SQLite, so such a row comes first in
                // ascending order and is among the first removed.
                if (value.getLaunchTime() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindLong(21, value.getLaunchTime());
                }
            }
        };
        // Created but never stored; this statement is not used here.
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "update game_launch_log_table set launch_time=? where game_id=?";
            }
        };
        // Matching on the package name means every row with that name gets the same launch_time in
        // one statement.
        this.__updateAdapterOfGameLaunchLogEntity_1 = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "update game_launch_log_table set launch_time=? where game_package_name=?";
            }
        };
        // Created but never stored; this statement is not used here.
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "update game_launch_log_table set first_launch_time=?,launch_time=? where game_id=?";
            }
        };
        this.__preparedStmtOfDeleteOldestLogs = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The subquery picks the game_ids of the rows with the earliest launch_time, with
                // NULL times first, up to the bound limit; the outer delete then removes every row
                // whose game_id is among them, so rows sharing a picked game_id go as well. With
                // launch times 10, 20, 30 and 40 and a limit of 2, the rows at 10 and 20 are
                // removed.
                return "delete from game_launch_log_table where game_id in (select game_id from game_launch_log_table order by launch_time asc limit ?)";
            }
        };
        this.__preparedStmtOfDeleteLogsByPackage = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "delete from game_launch_log_table where game_package_name=?";
            }
        };
    }

    @Override
    public void insertLog(final GameLaunchLogEntity entity) {
        // The insert runs in a transaction so that a failure before setTransactionSuccessful is
        // rolled back when endTransaction runs in finally; without an exception the row is
        // committed there.
        __db.beginTransaction();
        try {
            // The adapter acquires its compiled statement, binds the entity through bind above,
            // executes it and releases the statement itself.
            __insertionAdapterOfGameLaunchLogEntity.insert(entity);
            // Marking success as the last step of try means no later step can fail and still
            // commit.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int countLogs() {
        // Counts every row, including those with game_id 0 or NULL that the other reads leave out,
        // so the answer can be larger than the size of getAllLogs.
        final String _sql = "select count(*) from game_launch_log_table";
        // The 0 is the number of bind arguments; the query object comes from a shared pool and
        // must be released after use, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            int _result;
            // count(*) always yields one row, so the 0 branch only guards an empty cursor.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            // The cursor is closed before the pooled query goes back, and both happen on every
            // exit path.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void updateLaunchTime(final String packageName, final long launchTime) {
        // The shared statement is taken before the transaction and handed back in finally after
        // endTransaction, so it is free for the next caller even if execution throws.
        final SupportSQLiteStatement _stmt = __updateAdapterOfGameLaunchLogEntity_1.acquire();
        __db.beginTransaction();
        try {
            // Placeholder 1 is the new launch_time and placeholder 2 the package name, in the
            // order the SQL uses them.
            _stmt.bindLong(1, launchTime);
            // A null package name binds NULL, and game_package_name=NULL is never true in SQL, so
            // the update then changes no row.
            if (packageName == null) {
                _stmt.bindNull(2);
            } else {
                _stmt.bindString(2, packageName);
            }
            // The count of changed rows that executeUpdateDelete answers is dropped, so a caller
            // cannot tell whether any row matched.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Releasing after endTransaction keeps the statement held until the transaction has
            // fully closed.
            __updateAdapterOfGameLaunchLogEntity_1.release(_stmt);
        }
    }

    @Override
    public void deleteOldestLogs(final int count) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldestLogs.acquire();
        __db.beginTransaction();
        try {
            // count is bound as the LIMIT value: 0 removes nothing, and a negative value lifts the
            // limit in SQLite, so every row whose game_id is not NULL is deleted.
            _stmt.bindLong(1, count);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released in finally, so a failing delete still frees the shared statement.
            __preparedStmtOfDeleteOldestLogs.release(_stmt);
        }
    }

    @Override
    public void deleteLogsByPackage(final String packageName) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLogsByPackage.acquire();
        __db.beginTransaction();
        try {
            // As in updateLaunchTime, a null package name binds NULL and deletes nothing, because
            // a comparison with NULL never matches.
            if (packageName == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, packageName);
            }
            // Every row with this package name is removed, whatever its game_id, and the count of
            // removed rows is not returned.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteLogsByPackage.release(_stmt);
        }
    }

    @Override
    public List<GameLaunchLogEntity> getAllLogs() {
        // Rows with game_id 0 are left out, and so are rows with a NULL game_id, because NULL!=0
        // is not true in SQL; with no ORDER BY, the row order is whatever SQLite returns.
        final String _sql =
                "select * from game_launch_log_table where game_id!=0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are resolved once before the loop; getColumnIndexOrThrow throws
            // IllegalArgumentException when a column is missing, which ends the call after the
            // finally block has closed the cursor and released the query.
            final int _cursorIndexOfGId = _cursor.getColumnIndexOrThrow("game_id");
            final int _cursorIndexOfGName = _cursor.getColumnIndexOrThrow("game_name");
            final int _cursorIndexOfGIcon = _cursor.getColumnIndexOrThrow("game_icon");
            final int _cursorIndexOfGClassType = _cursor.getColumnIndexOrThrow("game_class_type");
            final int _cursorIndexOfGClassId = _cursor.getColumnIndexOrThrow("game_class_id");
            final int _cursorIndexOfH5GId = _cursor.getColumnIndexOrThrow("h5_game_id");
            final int _cursorIndexOfGPackageName = _cursor.getColumnIndexOrThrow("game_package_name");
            final int _cursorIndexOfGVersionCode = _cursor.getColumnIndexOrThrow("game_version_code");
            final int _cursorIndexOfGVersionName = _cursor.getColumnIndexOrThrow("game_version_name");
            final int _cursorIndexOfSupportSdkVersion = _cursor.getColumnIndexOrThrow("support_sdk_version");
            final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("file_size");
            final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            final int _cursorIndexOfFileLink = _cursor.getColumnIndexOrThrow("file_link");
            final int _cursorIndexOfNetDiskLink = _cursor.getColumnIndexOrThrow("net_disk_link");
            final int _cursorIndexOfSimulatorType = _cursor.getColumnIndexOrThrow("simulator_type");
            final int _cursorIndexOfSimulatorPackageName = _cursor.getColumnIndexOrThrow("simulator_package_name");
            final int _cursorIndexOfSimulatorGameName = _cursor.getColumnIndexOrThrow("simulator_game_name");
            final int _cursorIndexOfSimulatorLaunchPath = _cursor.getColumnIndexOrThrow("simulator_launch_path");
            final int _cursorIndexOfSimulatorCheat = _cursor.getColumnIndexOrThrow("simulator_cheat");
            final int _cursorIndexOfFirstLaunchTime = _cursor.getColumnIndexOrThrow("first_launch_time");
            final int _cursorIndexOfLaunchTime = _cursor.getColumnIndexOrThrow("launch_time");
            // The list is presized to the cursor's row count, so appending every row never has to
            // grow it.
            final List<GameLaunchLogEntity> _result = new ArrayList<GameLaunchLogEntity>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext both advances and ends the
            // loop; an empty result gives an empty list, never null.
            while (_cursor.moveToNext()) {
                final GameLaunchLogEntity _item;
                _item = new GameLaunchLogEntity();
                final Long _tmpGId;
                // Numeric columns are tested with isNull first because getLong and getInt can only
                // answer a number; the boxed temporary keeps a SQL NULL as null on the entity.
                if (_cursor.isNull(_cursorIndexOfGId)) {
                    _tmpGId = null;
                } else {
                    _tmpGId = _cursor.getLong(_cursorIndexOfGId);
                }
                _item.setGameId(_tmpGId);
                final String _tmpGName;
                // Text columns go straight from getString to the setter, with no boxed temporary
                // or isNull test.
                _tmpGName = _cursor.getString(_cursorIndexOfGName);
                _item.setGameName(_tmpGName);
                final String _tmpGIcon;
                _tmpGIcon = _cursor.getString(_cursorIndexOfGIcon);
                _item.setGameIcon(_tmpGIcon);
                final Integer _tmpGClassType;
                if (_cursor.isNull(_cursorIndexOfGClassType)) {
                    _tmpGClassType = null;
                } else {
                    // Class type, class id and simulator type are read with getInt to match their
                    // Integer setters; the other numeric columns are read with getLong.
                    _tmpGClassType = _cursor.getInt(_cursorIndexOfGClassType);
                }
                _item.setGameClassType(_tmpGClassType);
                final Integer _tmpGClassId;
                if (_cursor.isNull(_cursorIndexOfGClassId)) {
                    _tmpGClassId = null;
                } else {
                    _tmpGClassId = _cursor.getInt(_cursorIndexOfGClassId);
                }
                _item.setGameClassId(_tmpGClassId);
                final Long _tmpH5GId;
                if (_cursor.isNull(_cursorIndexOfH5GId)) {
                    _tmpH5GId = null;
                } else {
                    _tmpH5GId = _cursor.getLong(_cursorIndexOfH5GId);
                }
                _item.setH5GameId(_tmpH5GId);
                final String _tmpGPackageName;
                _tmpGPackageName = _cursor.getString(_cursorIndexOfGPackageName);
                _item.setGamePackageName(_tmpGPackageName);
                final Long _tmpGVersionCode;
                if (_cursor.isNull(_cursorIndexOfGVersionCode)) {
                    _tmpGVersionCode = null;
                } else {
                    _tmpGVersionCode = _cursor.getLong(_cursorIndexOfGVersionCode);
                }
                _item.setGameVersionCode(_tmpGVersionCode);
                final String _tmpGVersionName;
                _tmpGVersionName = _cursor.getString(_cursorIndexOfGVersionName);
                _item.setGameVersionName(_tmpGVersionName);
                final Long _tmpSupportSdkVersion;
                if (_cursor.isNull(_cursorIndexOfSupportSdkVersion)) {
                    _tmpSupportSdkVersion = null;
                } else {
                    _tmpSupportSdkVersion = _cursor.getLong(_cursorIndexOfSupportSdkVersion);
                }
                _item.setSupportSdkVersion(_tmpSupportSdkVersion);
                final Long _tmpFileSize;
                if (_cursor.isNull(_cursorIndexOfFileSize)) {
                    _tmpFileSize = null;
                } else {
                    _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
                }
                _item.setFileSize(_tmpFileSize);
                final String _tmpMd5;
                _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                _item.setMd5(_tmpMd5);
                final String _tmpFileLink;
                _tmpFileLink = _cursor.getString(_cursorIndexOfFileLink);
                _item.setFileLink(_tmpFileLink);
                final String _tmpNetDiskLink;
                _tmpNetDiskLink = _cursor.getString(_cursorIndexOfNetDiskLink);
                _item.setNetDiskLink(_tmpNetDiskLink);
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfSimulatorType)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfSimulatorType);
                }
                _item.setSimulatorType(_tmp);
                final String _tmpSimulatorPackageName;
                _tmpSimulatorPackageName = _cursor.getString(_cursorIndexOfSimulatorPackageName);
                _item.setSimulatorPackageName(_tmpSimulatorPackageName);
                final String _tmpSimulatorGameName;
                _tmpSimulatorGameName = _cursor.getString(_cursorIndexOfSimulatorGameName);
                _item.setSimulatorGameName(_tmpSimulatorGameName);
                final String _tmpSimulatorLaunchPath;
                _tmpSimulatorLaunchPath = _cursor.getString(_cursorIndexOfSimulatorLaunchPath);
                _item.setSimulatorLaunchPath(_tmpSimulatorLaunchPath);
                final String _tmpSimulatorCheat;
                _tmpSimulatorCheat = _cursor.getString(_cursorIndexOfSimulatorCheat);
                _item.setSimulatorCheat(_tmpSimulatorCheat);
                final Long _tmpFirstLaunchTime;
                if (_cursor.isNull(_cursorIndexOfFirstLaunchTime)) {
                    _tmpFirstLaunchTime = null;
                } else {
                    _tmpFirstLaunchTime = _cursor.getLong(_cursorIndexOfFirstLaunchTime);
                }
                _item.setFirstLaunchTime(_tmpFirstLaunchTime);
                final Long _tmpLaunchTime;
                if (_cursor.isNull(_cursorIndexOfLaunchTime)) {
                    _tmpLaunchTime = null;
                } else {
                    _tmpLaunchTime = _cursor.getLong(_cursorIndexOfLaunchTime);
                }
                _item.setLaunchTime(_tmpLaunchTime);
                // Each row gets its own new entity, so entries in the list share no state.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and then releasing the pooled query in finally covers exceptions
            // thrown while mapping too.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public GameLaunchLogEntity getLogByGameId(long gameId) {
        // The extra game_id!=0 test makes a request for id 0 always answer null, matching the
        // filter of the list reads.
        final String _sql =
                "select * from game_launch_log_table where game_id=? and game_id!=0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // gameId fills the single placeholder, so it is passed as a bound value rather than
        // written into the SQL.
        _statement.bindLong(_argIndex, gameId);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column lookups happen before any row is checked, so a missing column throws even
            // when no row matches.
            final int _cursorIndexOfGId = _cursor.getColumnIndexOrThrow("game_id");
            final int _cursorIndexOfGName = _cursor.getColumnIndexOrThrow("game_name");
            final int _cursorIndexOfGIcon = _cursor.getColumnIndexOrThrow("game_icon");
            final int _cursorIndexOfGClassType = _cursor.getColumnIndexOrThrow("game_class_type");
            final int _cursorIndexOfGClassId = _cursor.getColumnIndexOrThrow("game_class_id");
            final int _cursorIndexOfH5GId = _cursor.getColumnIndexOrThrow("h5_game_id");
            final int _cursorIndexOfGPackageName = _cursor.getColumnIndexOrThrow("game_package_name");
            final int _cursorIndexOfGVersionCode = _cursor.getColumnIndexOrThrow("game_version_code");
            final int _cursorIndexOfGVersionName = _cursor.getColumnIndexOrThrow("game_version_name");
            final int _cursorIndexOfSupportSdkVersion = _cursor.getColumnIndexOrThrow("support_sdk_version");
            final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("file_size");
            final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            final int _cursorIndexOfFileLink = _cursor.getColumnIndexOrThrow("file_link");
            final int _cursorIndexOfNetDiskLink = _cursor.getColumnIndexOrThrow("net_disk_link");
            final int _cursorIndexOfSimulatorType = _cursor.getColumnIndexOrThrow("simulator_type");
            final int _cursorIndexOfSimulatorPackageName = _cursor.getColumnIndexOrThrow("simulator_package_name");
            final int _cursorIndexOfSimulatorGameName = _cursor.getColumnIndexOrThrow("simulator_game_name");
            final int _cursorIndexOfSimulatorLaunchPath = _cursor.getColumnIndexOrThrow("simulator_launch_path");
            final int _cursorIndexOfSimulatorCheat = _cursor.getColumnIndexOrThrow("simulator_cheat");
            final int _cursorIndexOfFirstLaunchTime = _cursor.getColumnIndexOrThrow("first_launch_time");
            final int _cursorIndexOfLaunchTime = _cursor.getColumnIndexOrThrow("launch_time");
            final GameLaunchLogEntity _result;
            // Only the first matching row is read; if several rows share the game_id the rest are
            // ignored, and with no ORDER BY which one comes first is up to SQLite.
            if (_cursor.moveToFirst()) {
                _result = new GameLaunchLogEntity();
                final Long _tmpGId;
                if (_cursor.isNull(_cursorIndexOfGId)) {
                    _tmpGId = null;
                } else {
                    _tmpGId = _cursor.getLong(_cursorIndexOfGId);
                }
                _result.setGameId(_tmpGId);
                final String _tmpGName;
                _tmpGName = _cursor.getString(_cursorIndexOfGName);
                _result.setGameName(_tmpGName);
                final String _tmpGIcon;
                _tmpGIcon = _cursor.getString(_cursorIndexOfGIcon);
                _result.setGameIcon(_tmpGIcon);
                final Integer _tmpGClassType;
                if (_cursor.isNull(_cursorIndexOfGClassType)) {
                    _tmpGClassType = null;
                } else {
                    _tmpGClassType = _cursor.getInt(_cursorIndexOfGClassType);
                }
                _result.setGameClassType(_tmpGClassType);
                final Integer _tmpGClassId;
                if (_cursor.isNull(_cursorIndexOfGClassId)) {
                    _tmpGClassId = null;
                } else {
                    _tmpGClassId = _cursor.getInt(_cursorIndexOfGClassId);
                }
                _result.setGameClassId(_tmpGClassId);
                final Long _tmpH5GId;
                if (_cursor.isNull(_cursorIndexOfH5GId)) {
                    _tmpH5GId = null;
                } else {
                    _tmpH5GId = _cursor.getLong(_cursorIndexOfH5GId);
                }
                _result.setH5GameId(_tmpH5GId);
                final String _tmpGPackageName;
                _tmpGPackageName = _cursor.getString(_cursorIndexOfGPackageName);
                _result.setGamePackageName(_tmpGPackageName);
                final Long _tmpGVersionCode;
                if (_cursor.isNull(_cursorIndexOfGVersionCode)) {
                    _tmpGVersionCode = null;
                } else {
                    _tmpGVersionCode = _cursor.getLong(_cursorIndexOfGVersionCode);
                }
                _result.setGameVersionCode(_tmpGVersionCode);
                final String _tmpGVersionName;
                _tmpGVersionName = _cursor.getString(_cursorIndexOfGVersionName);
                _result.setGameVersionName(_tmpGVersionName);
                final Long _tmpSupportSdkVersion;
                if (_cursor.isNull(_cursorIndexOfSupportSdkVersion)) {
                    _tmpSupportSdkVersion = null;
                } else {
                    _tmpSupportSdkVersion = _cursor.getLong(_cursorIndexOfSupportSdkVersion);
                }
                _result.setSupportSdkVersion(_tmpSupportSdkVersion);
                final Long _tmpFileSize;
                if (_cursor.isNull(_cursorIndexOfFileSize)) {
                    _tmpFileSize = null;
                } else {
                    _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
                }
                _result.setFileSize(_tmpFileSize);
                final String _tmpMd5;
                _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                _result.setMd5(_tmpMd5);
                final String _tmpFileLink;
                _tmpFileLink = _cursor.getString(_cursorIndexOfFileLink);
                _result.setFileLink(_tmpFileLink);
                final String _tmpNetDiskLink;
                _tmpNetDiskLink = _cursor.getString(_cursorIndexOfNetDiskLink);
                _result.setNetDiskLink(_tmpNetDiskLink);
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfSimulatorType)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfSimulatorType);
                }
                _result.setSimulatorType(_tmp);
                final String _tmpSimulatorPackageName;
                _tmpSimulatorPackageName = _cursor.getString(_cursorIndexOfSimulatorPackageName);
                _result.setSimulatorPackageName(_tmpSimulatorPackageName);
                final String _tmpSimulatorGameName;
                _tmpSimulatorGameName = _cursor.getString(_cursorIndexOfSimulatorGameName);
                _result.setSimulatorGameName(_tmpSimulatorGameName);
                final String _tmpSimulatorLaunchPath;
                _tmpSimulatorLaunchPath = _cursor.getString(_cursorIndexOfSimulatorLaunchPath);
                _result.setSimulatorLaunchPath(_tmpSimulatorLaunchPath);
                final String _tmpSimulatorCheat;
                _tmpSimulatorCheat = _cursor.getString(_cursorIndexOfSimulatorCheat);
                _result.setSimulatorCheat(_tmpSimulatorCheat);
                final Long _tmpFirstLaunchTime;
                if (_cursor.isNull(_cursorIndexOfFirstLaunchTime)) {
                    _tmpFirstLaunchTime = null;
                } else {
                    _tmpFirstLaunchTime = _cursor.getLong(_cursorIndexOfFirstLaunchTime);
                }
                _result.setFirstLaunchTime(_tmpFirstLaunchTime);
                final Long _tmpLaunchTime;
                if (_cursor.isNull(_cursorIndexOfLaunchTime)) {
                    _tmpLaunchTime = null;
                } else {
                    _tmpLaunchTime = _cursor.getLong(_cursorIndexOfLaunchTime);
                }
                _result.setLaunchTime(_tmpLaunchTime);
            } else {
                // null rather than an empty entity signals that no row matched, so callers must
                // check for it.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<GameLaunchLogEntity> getLogsSorted(final boolean ascending) {
        // The same flag drives two CASE terms. With 1, the first term yields launch_time and sorts
        // ascending while the second yields NULL for every row and has no effect; with 0 the roles
        // swap and rows sort by launch_time descending. Rows with equal or NULL launch_time have
        // no further key, so their relative order is left to SQLite.
        final String _sql =
                "select * from game_launch_log_table where game_id!=0 order by case when ?=1 then launch_time end asc ,case when ?=0 then launch_time end desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // The same 1 or 0 goes to both placeholders because the SQL tests the one flag twice, once
        // in each CASE; true binds 1 and false binds 0.
        _statement.bindLong(_argIndex, ascending == false ? 0 : 1);
        _argIndex = 2;
        _statement.bindLong(_argIndex, ascending == false ? 0 : 1);
        final Cursor _cursor = __db.query(_statement);
        try {
            // As in getAllLogs, each column position is looked up once, and a missing column
            // throws before any row is mapped.
            final int _cursorIndexOfGId = _cursor.getColumnIndexOrThrow("game_id");
            final int _cursorIndexOfGName = _cursor.getColumnIndexOrThrow("game_name");
            final int _cursorIndexOfGIcon = _cursor.getColumnIndexOrThrow("game_icon");
            final int _cursorIndexOfGClassType = _cursor.getColumnIndexOrThrow("game_class_type");
            final int _cursorIndexOfGClassId = _cursor.getColumnIndexOrThrow("game_class_id");
            final int _cursorIndexOfH5GId = _cursor.getColumnIndexOrThrow("h5_game_id");
            final int _cursorIndexOfGPackageName = _cursor.getColumnIndexOrThrow("game_package_name");
            final int _cursorIndexOfGVersionCode = _cursor.getColumnIndexOrThrow("game_version_code");
            final int _cursorIndexOfGVersionName = _cursor.getColumnIndexOrThrow("game_version_name");
            final int _cursorIndexOfSupportSdkVersion = _cursor.getColumnIndexOrThrow("support_sdk_version");
            final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("file_size");
            final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            final int _cursorIndexOfFileLink = _cursor.getColumnIndexOrThrow("file_link");
            final int _cursorIndexOfNetDiskLink = _cursor.getColumnIndexOrThrow("net_disk_link");
            final int _cursorIndexOfSimulatorType = _cursor.getColumnIndexOrThrow("simulator_type");
            final int _cursorIndexOfSimulatorPackageName = _cursor.getColumnIndexOrThrow("simulator_package_name");
            final int _cursorIndexOfSimulatorGameName = _cursor.getColumnIndexOrThrow("simulator_game_name");
            final int _cursorIndexOfSimulatorLaunchPath = _cursor.getColumnIndexOrThrow("simulator_launch_path");
            final int _cursorIndexOfSimulatorCheat = _cursor.getColumnIndexOrThrow("simulator_cheat");
            final int _cursorIndexOfFirstLaunchTime = _cursor.getColumnIndexOrThrow("first_launch_time");
            final int _cursorIndexOfLaunchTime = _cursor.getColumnIndexOrThrow("launch_time");
            final List<GameLaunchLogEntity> _result = new ArrayList<GameLaunchLogEntity>(_cursor.getCount());
            // The loop appends rows in cursor order, so the list keeps the order chosen by the
            // SQL.
            while (_cursor.moveToNext()) {
                final GameLaunchLogEntity _item;
                _item = new GameLaunchLogEntity();
                final Long _tmpGId;
                if (_cursor.isNull(_cursorIndexOfGId)) {
                    _tmpGId = null;
                } else {
                    _tmpGId = _cursor.getLong(_cursorIndexOfGId);
                }
                _item.setGameId(_tmpGId);
                final String _tmpGName;
                _tmpGName = _cursor.getString(_cursorIndexOfGName);
                _item.setGameName(_tmpGName);
                final String _tmpGIcon;
                _tmpGIcon = _cursor.getString(_cursorIndexOfGIcon);
                _item.setGameIcon(_tmpGIcon);
                final Integer _tmpGClassType;
                if (_cursor.isNull(_cursorIndexOfGClassType)) {
                    _tmpGClassType = null;
                } else {
                    _tmpGClassType = _cursor.getInt(_cursorIndexOfGClassType);
                }
                _item.setGameClassType(_tmpGClassType);
                final Integer _tmpGClassId;
                if (_cursor.isNull(_cursorIndexOfGClassId)) {
                    _tmpGClassId = null;
                } else {
                    _tmpGClassId = _cursor.getInt(_cursorIndexOfGClassId);
                }
                _item.setGameClassId(_tmpGClassId);
                final Long _tmpH5GId;
                if (_cursor.isNull(_cursorIndexOfH5GId)) {
                    _tmpH5GId = null;
                } else {
                    _tmpH5GId = _cursor.getLong(_cursorIndexOfH5GId);
                }
                _item.setH5GameId(_tmpH5GId);
                final String _tmpGPackageName;
                _tmpGPackageName = _cursor.getString(_cursorIndexOfGPackageName);
                _item.setGamePackageName(_tmpGPackageName);
                final Long _tmpGVersionCode;
                if (_cursor.isNull(_cursorIndexOfGVersionCode)) {
                    _tmpGVersionCode = null;
                } else {
                    _tmpGVersionCode = _cursor.getLong(_cursorIndexOfGVersionCode);
                }
                _item.setGameVersionCode(_tmpGVersionCode);
                final String _tmpGVersionName;
                _tmpGVersionName = _cursor.getString(_cursorIndexOfGVersionName);
                _item.setGameVersionName(_tmpGVersionName);
                final Long _tmpSupportSdkVersion;
                if (_cursor.isNull(_cursorIndexOfSupportSdkVersion)) {
                    _tmpSupportSdkVersion = null;
                } else {
                    _tmpSupportSdkVersion = _cursor.getLong(_cursorIndexOfSupportSdkVersion);
                }
                _item.setSupportSdkVersion(_tmpSupportSdkVersion);
                final Long _tmpFileSize;
                if (_cursor.isNull(_cursorIndexOfFileSize)) {
                    _tmpFileSize = null;
                } else {
                    _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
                }
                _item.setFileSize(_tmpFileSize);
                final String _tmpMd5;
                _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                _item.setMd5(_tmpMd5);
                final String _tmpFileLink;
                _tmpFileLink = _cursor.getString(_cursorIndexOfFileLink);
                _item.setFileLink(_tmpFileLink);
                final String _tmpNetDiskLink;
                _tmpNetDiskLink = _cursor.getString(_cursorIndexOfNetDiskLink);
                _item.setNetDiskLink(_tmpNetDiskLink);
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfSimulatorType)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfSimulatorType);
                }
                _item.setSimulatorType(_tmp);
                final String _tmpSimulatorPackageName;
                _tmpSimulatorPackageName = _cursor.getString(_cursorIndexOfSimulatorPackageName);
                _item.setSimulatorPackageName(_tmpSimulatorPackageName);
                final String _tmpSimulatorGameName;
                _tmpSimulatorGameName = _cursor.getString(_cursorIndexOfSimulatorGameName);
                _item.setSimulatorGameName(_tmpSimulatorGameName);
                final String _tmpSimulatorLaunchPath;
                _tmpSimulatorLaunchPath = _cursor.getString(_cursorIndexOfSimulatorLaunchPath);
                _item.setSimulatorLaunchPath(_tmpSimulatorLaunchPath);
                final String _tmpSimulatorCheat;
                _tmpSimulatorCheat = _cursor.getString(_cursorIndexOfSimulatorCheat);
                _item.setSimulatorCheat(_tmpSimulatorCheat);
                final Long _tmpFirstLaunchTime;
                if (_cursor.isNull(_cursorIndexOfFirstLaunchTime)) {
                    _tmpFirstLaunchTime = null;
                } else {
                    _tmpFirstLaunchTime = _cursor.getLong(_cursorIndexOfFirstLaunchTime);
                }
                _item.setFirstLaunchTime(_tmpFirstLaunchTime);
                final Long _tmpLaunchTime;
                if (_cursor.isNull(_cursorIndexOfLaunchTime)) {
                    _tmpLaunchTime = null;
                } else {
                    _tmpLaunchTime = _cursor.getLong(_cursorIndexOfLaunchTime);
                }
                _item.setLaunchTime(_tmpLaunchTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor and the pooled query are given back on every exit, as in the other reads.
            _cursor.close();
            _statement.release();
        }
    }
}
