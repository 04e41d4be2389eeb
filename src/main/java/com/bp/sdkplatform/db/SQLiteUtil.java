/*
 * Holds one process-wide writable database opened through BPSQLiteOpenHelper and offers static
 * helpers to create, empty and read tables on it.
 */
package com.bp.sdkplatform.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SQLiteUtil {

    private static SQLiteUtil mSQLiteUtil;
    private static SQLiteDatabase db;

    public static SQLiteUtil getInstance() {
        if (mSQLiteUtil == null) {
            mSQLiteUtil = new SQLiteUtil();
        }
        return mSQLiteUtil;
    }

    /**
     * Opens the shared database on the first call and reuses it afterward, so context matters only
     * then. sql is appended directly after tablename and must start with the column list, e.g.
     * "cfg" with "(id INTEGER PRIMARY KEY AUTOINCREMENT,last text)" gives CREATE TABLE IF NOT
     * EXISTS cfg(id ...).
     */
    public static SQLiteDatabase getSQLitedb(Context context, String tablename, String sql) {
        if (db == null) {
            BPSQLiteOpenHelper helper = new BPSQLiteOpenHelper(context);
            db = helper.getWritableDatabase();
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tablename + sql);
        return db;
    }

    public static void closeDB(){
        if (db!=null){
            db.close();
            // Nulling the field lets the next getSQLitedb call reopen the database.
            db = null;
        }
    }

    //清空表
    public static void clearTable(SQLiteDatabase db, String tablename){
        String sql = "DELETE FROM "+tablename+";";
        db.execSQL(sql);
        // Resetting the sequence makes the next insert get id 1 again, which is the row getLast
        // reads.
        sql = "update sqlite_sequence set seq=0 where name='" +tablename + "'";
        db.execSQL(sql);
    }

    /**
     * 获取 id 为 1 的行的 last 值
     */
    public static String getLast(SQLiteDatabase db, String tablename) {
        String last = null;
        String sql = "select * from "+tablename+" where id = 1";
        Cursor cursor = db.rawQuery(sql, null);
        int count = cursor.getCount();

        if (count != 0) {
            cursor.moveToFirst();
            last = cursor.getString(cursor.getColumnIndex("last"));
            cursor.close();
        } else {
            cursor.close();
        }
        return last;
    }
}
