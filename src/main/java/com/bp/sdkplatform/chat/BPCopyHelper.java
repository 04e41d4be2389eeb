/*
 * Stores one copied text per uid in the textcopyinfo table of the shared BPDBUtil database and
 * reads it back.
 */
package com.bp.sdkplatform.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bp.sdkplatform.db.BPDBUtil;

public class BPCopyHelper {

	private String COPY_TABLE = "textcopyinfo";
	private String uid = null;
	private SQLiteDatabase db = null;

	public BPCopyHelper(String uid) {
		this.uid = uid;
		db = BPDBUtil.getInstance().getSqLiteDatabase();
	}

	// 存储复制信息
	public void saveCopyMsg(String copyMsg, String uid) {
		// Deletes rows for the uid given to the constructor, then inserts under the uid argument.
		// Only one row per uid is kept when the two are the same.
		deleteCopyMsg();
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("content", copyMsg);
		db.insert(COPY_TABLE, null, values);
	}

	// 删除复制信息
	private void deleteCopyMsg() {
		db.delete(COPY_TABLE, "uid=?", new String[] {uid });
	}

	// 获取复制信息
	public String getCopyMsg(String uid) {
		// Returns the content of the last matching row, or an empty string when no row matches.
		Cursor cursor = db.query(COPY_TABLE, null, "uid=?", new String[] { uid },
				null, null, null);
		String copyMsg = "";
		while (cursor.moveToNext()) {
			copyMsg = cursor.getString(cursor.getColumnIndex("content"));
		}
		cursor.close();
		return copyMsg;
	}
}
