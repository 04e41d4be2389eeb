/*
 * Keeps one "user entered" timestamp in the tongjiinfo table of the shared BPDBUtil database,
 * stored as text holding whole seconds since the epoch. updateRecords deletes every row before
 * inserting, so the table holds at most one row. hasRecords and getEnterTime read that row.
 * createTable must have run on the database before any other call.
 */
package com.bp.sdkplatform.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bp.sdkplatform.db.BPDBUtil;

// 统计用户进入的类
public class BPTongJi {
	private static final String  TABLE_NAME = "tongjiinfo";

	
	public static void updateRecords(){
		clearRecords(); 
		ContentValues values = new ContentValues();
		// Integer division drops the milliseconds, so 12345 ms is stored as "12".
		values.put("entertime", System.currentTimeMillis()/1000+"");
		BPDBUtil.getInstance().getSqLiteDatabase().replace(TABLE_NAME, null, values);
	}
	
	public static boolean hasRecords(){
		boolean rs = false;
		Cursor cursor = null;
		try{
			cursor = BPDBUtil.getInstance().getSqLiteDatabase().query(TABLE_NAME, null, null, null, null, null, null);
			if(cursor != null && cursor.moveToNext()){
				rs = true;
			}else{
				rs = false;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return rs;
	}
	
	public static String getEnterTime(){
		String rs = null;
		Cursor cursor = null;
		try{
			cursor = BPDBUtil.getInstance().getSqLiteDatabase().query(TABLE_NAME, null, null, null, null, null, null);
			if(cursor != null && cursor.moveToNext()){
				cursor.moveToFirst();
				// rs stays null when the table is empty or the query throws, so callers must
				// handle a null result.
				rs = cursor.getString(cursor.getColumnIndex("entertime"));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return rs;
	}
	
	public static void clearRecords(){
		BPDBUtil.getInstance().getSqLiteDatabase().delete(TABLE_NAME, null, null);
	}
	
	public static void createTable(SQLiteDatabase sqLiteDatabase){
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ").append(TABLE_NAME);
		sb.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("entertime varchar(30),");// 用户进入时间，单位为秒
		sb.append("content varchar(2))");
		sqLiteDatabase.execSQL(sb.toString());
	}
}
