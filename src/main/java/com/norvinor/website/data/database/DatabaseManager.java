/*
 * Creates one DatabaseHelper and its writable SQLiteDatabase when getInstance is first called,
 * through a holder class the JVM initialises once. Opening the database runs onCreate or onUpgrade
 * as needed, and all callers share that one connection.
 */
package com.norvinor.website.data.database;

import android.database.sqlite.SQLiteDatabase;

import com.norvinor.website.AppApplication;

public class DatabaseManager {

    private DatabaseHelper dbHelper;
    private SQLiteDatabase mDatabase;

    private static class SingletonHolder {
        private static DatabaseManager INSTANCE = new DatabaseManager();
    }

    private DatabaseManager() {
        dbHelper = new DatabaseHelper(AppApplication.getmApplicationContext());
        mDatabase = dbHelper.getWritableDatabase();
    }

    public static DatabaseManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }
}
