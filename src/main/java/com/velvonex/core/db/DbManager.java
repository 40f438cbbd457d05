/*
 * Reference-counted holder for one writable SQLiteDatabase. initializeInstance must be called with
 * the helper before getInstance, which otherwise throws. Later initialize calls are ignored and
 * the first helper is kept. Every openDatabase must be paired with exactly one closeDatabase.
 */
package com.velvonex.core.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one database among the DAOs: it opens on the first openDatabase and closes when the last
 * user has called closeDatabase.
 */
public class DbManager {

    private static DbManager sInstance;
    private static SQLiteOpenHelper sDatabaseHelper;

    private int mOpenCounter;
    private SQLiteDatabase mDatabase;

    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (sInstance == null) {
            sInstance = new DbManager();
            sDatabaseHelper = helper;
        }
    }

    public static synchronized DbManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("DbManager is not initialized, call initializeInstance first");
        }
        return sInstance;
    }

    /**
     * Example with two users: open, open, close leaves the count at 1 and the database open, and
     * the second close closes it.
     */
    public synchronized SQLiteDatabase openDatabase() {
        mOpenCounter++;
        if (mOpenCounter == 1) {
            mDatabase = sDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        mOpenCounter--;
        if (mOpenCounter == 0) {
            mDatabase.close();
        }
    }
}
