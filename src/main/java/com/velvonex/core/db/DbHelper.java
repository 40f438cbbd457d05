/*
 * Defines the SQLite file and schema shared by UserDao and AnalysisEventDao. It holds a user table
 * for saved accounts and an AnalysisEvent table for queued statistics events, and both are created
 * on first open. A higher DB_VERSION triggers onUpgrade, which only logs, so existing tables keep
 * their columns.
 */
package com.velvonex.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvonex.core.utils.LogUtil;

class DbHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 2;
    public static final String TABLE_NAME_ANALYSIS_EVENT = "AnalysisEvent";
    public static final String DB_NAME = "jh_user.db";
    public static final String TABLE_NAME_USER = "user";       //用户表

    DbHelper(Context context) {
        // A plain name keeps the database in the app's own database folder, out of other apps' reach.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        LogUtil.d("DbHelper  onCreate");
        // "if not exists" lets the statement succeed even when the table is already present.
        String sql = "create table if not exists " + TABLE_NAME_USER + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "user_account" + " varchar(32) not null , "
                + "password" + " varchar(32) not null,"
                + "time" + " int not null);";
        db.execSQL(sql);
        sql = "create table if not exists " + TABLE_NAME_ANALYSIS_EVENT + " "
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "createTime" + " int not null , "
                + "event" + " varchar(64) not null, "
                + "userName" + " varchar(64) not null , "
                + "isUploader" + " bit(1) not null);";
        db.execSQL(sql);
    }

    /**
     * Called when the stored version is below DB_VERSION; because it only logs, no table is
     * altered or dropped.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldVersion, int newVersion) {
        LogUtil.d("DbHelper  onUpgrade");

    }
}
