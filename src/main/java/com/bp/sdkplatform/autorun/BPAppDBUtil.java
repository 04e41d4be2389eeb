/*
 * Wraps the "appinfo" table of the shared BPDBUtil database. insert adds a row with a new UUID,
 * the given run time and status "0". query reads a row back as a BPAppDTO, and delete clears the
 * whole table.
 */
package com.bp.sdkplatform.autorun;

import android.content.ContentValues;
import android.database.Cursor;

import com.bp.sdkplatform.db.BPDBUtil;
import com.bp.sdkplatform.timing.BPUUID;

public class BPAppDBUtil {

	private static BPDBUtil bpMiniDBUtil = null;
	private static BPAppDBUtil appDBUtil = null;

	private BPAppDBUtil() {

	}

	public static BPAppDBUtil getInstance() {
		if (appDBUtil == null) {
			appDBUtil = new BPAppDBUtil();
		}
		// The database helper is fetched on first use and shared by every later call.
		if (bpMiniDBUtil == null) {
			bpMiniDBUtil = BPDBUtil.getInstance();
		}
		return appDBUtil;
	}

	public BPAppDTO query() {
		BPAppDTO appDTO = null;
		Cursor cursor = bpMiniDBUtil.getSqLiteDatabase().query("appinfo", null,
				null, null, null, null, null);
		// Each row replaces the previous DTO, so the last row the cursor returns wins. An empty
		// table gives null.
		while (cursor.moveToNext()) {
			String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
			String runtime = cursor.getString(cursor.getColumnIndex("runtime"));
			String status = cursor.getString(cursor.getColumnIndex("status"));
			appDTO = new BPAppDTO();
			appDTO.setUuid(uuid);
			appDTO.setTime(runtime);
			appDTO.setStatu(status);
		}
		cursor.close();
		return appDTO;
	}

	public void delete() {
		bpMiniDBUtil.getSqLiteDatabase().delete("appinfo", null, null);
	}

	public void insert(String time) {
		ContentValues values = new ContentValues();
		values.put("uuid", BPUUID.getUUID());
		values.put("runtime", time);
		values.put("status", "0");
		bpMiniDBUtil.getSqLiteDatabase().insert("appinfo", null, values);
	}

}
