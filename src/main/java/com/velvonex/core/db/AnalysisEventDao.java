/*
 * Stores statistics events in the AnalysisEvent table of the shared SQLite database and tracks
 * whether each has been uploaded. An event is added with isUploader 0, and get10Record hands out
 * up to ten such unsent rows. Those rows can then be flagged with markIsUploader or removed with
 * deleteRecord. Rows flagged 1 are purged once the table holds more than 500 rows. Every method
 * opens the database through DbManager and closes it again before returning, so each call stands
 * on its own.
 */
package com.velvonex.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvonex.core.common.bean.AnalysisEventBean;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.PreferenceUtil;
import com.velvonex.core.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计事件数据的增、删、改、查
 */
public class AnalysisEventDao {

    /**
     * Kept for the login-state preference and the UserDao lookup that add performs.
     */
    private Context mContext;

    private static AnalysisEventDao sInstance;

    private AnalysisEventDao(Context context) {
        mContext = context;
        DbHelper myDbHelper = new DbHelper(context);
        // Hands the helper to DbManager, whose instance every method here uses to open and close
        // the database.
        DbManager.initializeInstance(myDbHelper);
    }

    /**
     * The first call builds the instance and its database setup; later calls return that instance
     * and ignore their context argument.
     */
    public static AnalysisEventDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnalysisEventDao(context);
        }
        return sInstance;
    }


    public boolean add(String eventParamStr) {
        boolean flag;
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        ContentValues cv = new ContentValues();
        // createTime is what deleteLast later uses to pick the newest copy of an event.
        cv.put("createTime", TimeUtil.unixTime());
        cv.put("event", eventParamStr);
        cv.put("isUploader", 0);
        // When logged in, the user name is read from the password column of UserDao's CUR_ACCOUNT
        // row; otherwise an empty string fills the not-null userName column.
        if (PreferenceUtil.getBoolean(mContext, "is_login")) {
            String userName = UserDao.getInstance(mContext).findPassword(UserDao.CUR_ACCOUNT);
            cv.put("userName", userName);
        } else {
            cv.put("userName", "");
        }
        long rowid = db.insert("AnalysisEvent", null, cv);
        cv.clear();
        DbManager.getInstance().closeDatabase();
        // SQLiteDatabase.insert returns -1 when the row could not be written.
        if (rowid == -1) {
            LogUtil.e("db AnalysisEvent add " + eventParamStr + " failed");
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 标记上传成功的事件
     */
    public void markIsUploader(List<AnalysisEventBean> eventList) {
        LogUtil.d("markIsUploader :" + eventList);
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("isUploader", 1);
        // Rows are updated one at a time by id using the same ContentValues, so an empty list only
        // opens and closes the database.
        for (AnalysisEventBean event : eventList) {
            int rownumber = db.update("AnalysisEvent", cv, "id" + "=?", new String[]{event.getId()});
            if (rownumber == -1) {
                LogUtil.e("db AnalysisEvent markIsUploader " + event.toString() + " failed");
            }
        }
        cv.clear();
        DbManager.getInstance().closeDatabase();
    }

    /**
     * Deletes the newest row whose event text equals eventStr. max(createTime) finds the latest
     * time, then rows with that event and time are removed. For example, copies stored at 100 and
     * 105 leave only the one at 100. Returns false when nothing was deleted.
     */
    public boolean deleteLast(String eventStr) {
        boolean flag = true;
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        Cursor cursor = db.query("AnalysisEvent", new String[]{"max(createTime)"}, "event=?", new String[]{eventStr}, null, null, null);
        String createTime = null;
        while (cursor.moveToNext()) {
            createTime = cursor.getString(0);
        }
        int rownumber = db.delete("AnalysisEvent", "event=? and createTime=?", new String[]{eventStr, createTime});
        cursor.close();
        DbManager.getInstance().closeDatabase();
        if (rownumber == 0) {
            LogUtil.e("db AnalysisEvent delete Last " + eventStr + " failed");
            flag = false;
        }
        return flag;
    }

    /**
     * 获取10条记录
     */
    public List<AnalysisEventBean> get10Record() {
        List<AnalysisEventBean> eventList = null;
        if (getCount() > 0) {
            eventList = new ArrayList<>();
            SQLiteDatabase db = DbManager.getInstance().openDatabase();
            // The limit clause is appended to the selection text, so the ten-row cap is applied
            // inside the WHERE clause.
            Cursor cursor = db.query("AnalysisEvent", new String[]{"id", "createTime", "event", "userName"}, "isUploader=? limit 10",
                    new String[]{"0"}, null, null, null);
            while (cursor.moveToNext()) {
                AnalysisEventBean bean = new AnalysisEventBean();
                bean.setId(cursor.getString(0));
                bean.setCreate_time(cursor.getLong(1));
                bean.setEvent(cursor.getString(2));
                bean.setUser_name(cursor.getString(3));
                LogUtil.d(bean.toString());
                eventList.add(bean);
            }
            cursor.close();
            DbManager.getInstance().closeDatabase();
        }
        // Runs on every call, whether or not rows were found. Once the table exceeds 500 rows in
        // total, rows already flagged as uploaded are deleted; unsent rows are never purged here.
        if (getAllCount() > 500) {
            deleteIsUploader();
        }
        return eventList;
    }

    /**
     * 删除记录
     */
    public Boolean deleteRecord(List<AnalysisEventBean> eventList) {
        LogUtil.d("deleteRecord :" + eventList);
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        for (AnalysisEventBean bean : eventList) {
            int rownumber = db.delete("AnalysisEvent", "id=?", new String[]{bean.getId()});
            if (rownumber == 0) {
                LogUtil.e("AnalysisEvent deleteRecord failed");
                // Closing on the early exit keeps every open matched by a close.
                DbManager.getInstance().closeDatabase();
                return false;
            }
        }
        DbManager.getInstance().closeDatabase();
        return true;
    }

    /**
     * 删除已经上传的事件
     */
    private Boolean deleteIsUploader() {
        LogUtil.d("deleteIsUploader :");
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        int rownumber = db.delete("AnalysisEvent", "isUploader=?", new String[]{"1"});
        if (rownumber == 0) {
            LogUtil.e("AnalysisEvent deleteRecord failed");
            DbManager.getInstance().closeDatabase();
            return false;
        } else {
            DbManager.getInstance().closeDatabase();
            return true;
        }
    }

    private int getAllCount() {
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("select count(*) from AnalysisEvent", null);
        // count(*) always yields one row, so moveToFirst succeeds even on an empty table.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        DbManager.getInstance().closeDatabase();
        LogUtil.d("getAllCount " + count);
        return count;
    }

    private int getCount() {
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        // Counts only unsent rows, unlike getAllCount, which counts every row.
        Cursor cursor = db.rawQuery("select count(*) from AnalysisEvent where isUploader = 0", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        DbManager.getInstance().closeDatabase();
        LogUtil.d("getCount " + count);
        return count;
    }
}
