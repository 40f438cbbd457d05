/*
 * Stores account names with their passwords and a last-used time in the user table, and answers
 * lookups on it. A reserved row keyed by CUR_ACCOUNT is created on first construction.
 * AnalysisEventDao reads that row's password column as the current user name, and the account
 * lists leave the row out. Every method opens the shared database through DbManager and closes it
 * before returning.
 */
package com.velvonex.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class UserDao {

    /**
     * Reserved key for the current-account row; findAll and findAllByTimeOrder skip it.
     */
    public final static String CUR_ACCOUNT = "cur";

    private static UserDao sInstance;

    private UserDao(Context context) {
        DbHelper myDbHelper = new DbHelper(context);
        DbManager.initializeInstance(myDbHelper);
        // 确保存在当前账号记录行
        if (!findUserAccount(CUR_ACCOUNT)) {
            // The row starts with an empty password, so findPassword returns an empty string for
            // it until update stores a value.
            add(CUR_ACCOUNT, "");
        }
    }

    /**
     * The first call builds the instance and ensures the reserved row exists; later calls ignore
     * their context.
     */
    public static UserDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserDao(context);
        }
        return sInstance;
    }

    /**
     * No uniqueness is enforced on user_account, so adding an existing name inserts a second row,
     * and update or delete then act on all matching rows.
     */
    public boolean add(String userAccount, String password) {
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("user_account", userAccount);
        cv.put("password", password);
        cv.put("time", TimeUtil.unixTime());
        long rowid = db.insert("user", null, cv);
        cv.clear();
        DbManager.getInstance().closeDatabase();
        if (rowid == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Removes every row with that name and returns false when none matched.
     */
    public boolean delete(String userAccount) {
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        int rownumber = db.delete("user", "user_account=?", new String[]{userAccount});
        DbManager.getInstance().closeDatabase();
        if (rownumber == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Refreshes only the time column, which moves the account ahead in findAllByTimeOrder.
     */
    public boolean updateTime(String userAccount) {
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("time", TimeUtil.unixTime());
        int rownumber = db.update("user", cv, "user_account=?", new String[]{userAccount});
        cv.clear();
        DbManager.getInstance().closeDatabase();
        if (rownumber == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Replaces password and time on all rows with the name; it never inserts, so a missing account
     * gives false.
     */
    public boolean update(String userAccount, String password) {
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("password", password);
        cv.put("time", TimeUtil.unixTime());
        int rownumber = db.update("user", cv, "user_account=?", new String[]{userAccount});
        cv.clear();
        DbManager.getInstance().closeDatabase();
        if (rownumber == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only checks whether some row has the name; the selected password column is not read.
     */
    public boolean findUserAccount(String userAccount) {
        boolean flag;
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        Cursor cursor = db.query("user", new String[]{"password"}, "user_account=?", new String[]{userAccount}, null, null, null);
        if (cursor.moveToNext()) {
            flag = true;
            cursor.close();
            DbManager.getInstance().closeDatabase();
        } else {
            flag = false;
            cursor.close();
            DbManager.getInstance().closeDatabase();
        }
        return flag;
    }

    /**
     * Returns the first matching password, or an empty string when the account is absent, so a
     * missing account and an empty password look the same.
     */
    public String findPassword(String userAccount) {
        String password = "";
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        Cursor cursor = db.query("user", new String[]{"password"}, "user_account=?", new String[]{userAccount}, null, null, null);
        if (cursor.moveToNext()) {
            password = cursor.getString(0);
        }
        cursor.close();
        DbManager.getInstance().closeDatabase();
        return password;
    }
    /**
     * 获取其他账号
     */
    public List<UserInfo> findAll() {
        List<UserInfo> userInfoList = new ArrayList<>();
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        Cursor cursor = db.query("user", new String[]{"user_account","password"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // Skips the reserved row and rows with an empty name; no order is requested, so rows
            // come back in SQLite's own order.
            if (!cursor.getString(0).equals(CUR_ACCOUNT)&&!cursor.getString(0).equals("")){
                UserInfo bean=new UserInfo();
                bean.setUserAccount(cursor.getString(0));
                bean.setPassword(cursor.getString(1));
                userInfoList.add(bean);
            }
        }
        cursor.close();
        DbManager.getInstance().closeDatabase();
        return userInfoList;
    }

    /**
     * 获取按时间顺序排序帐号
     */
    public List<UserInfo> findAllByTimeOrder(){
        List<UserInfo> userInfoList = new ArrayList<>();
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        // "time desc" puts the most recently added, updated or touched accounts first.
        Cursor cursor = db.query("user", new String[]{"user_account","password"}, null, null, null, null, "time desc");
        while (cursor.moveToNext()) {
            if (!cursor.getString(0).equals(CUR_ACCOUNT)&&!cursor.getString(0).equals("")){
                UserInfo bean=new UserInfo();
                bean.setUserAccount(cursor.getString(0));
                bean.setPassword(cursor.getString(1));
                userInfoList.add(bean);
            }
        }
        cursor.close();
        DbManager.getInstance().closeDatabase();
        return userInfoList;
    }
}
