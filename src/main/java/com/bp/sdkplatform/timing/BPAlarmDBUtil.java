/*
 * Stores timed reminders as rows in the alarminfo table of the shared BPDBUtil database, keyed by
 * uuid, and reads back the active ones for BPActionService to fire. A status column marks each row
 * as active ("0") or finished ("1"), and queryAlarms returns only active rows. One-shot rows carry
 * a trigger time with hour, minute and second set to "0"; repeating rows carry hour, minute and
 * second with time set to "0". getInstance must be called before any instance method, because it
 * also fetches the database helper.
 */
package com.bp.sdkplatform.timing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bp.sdkplatform.db.BPDBUtil;

import java.util.ArrayList;

/**
 * 对alarm中需要存储的内容进行操作
 */
public class BPAlarmDBUtil {
	/**
	 * Status values are stored as strings and compared as strings in queries.
	 */
	private static String ALARM_YES = "0";// 当前闹钟可以使用
	private static String ALARM_NO = "1";// 当前闹钟已经成为往事

	private static BPDBUtil bpMiniDBUtil = null;
	private static BPAlarmDBUtil alarmDBUtil = null;

	private BPAlarmDBUtil() {
	}

	/**
	 * Creates the singleton and the database helper on first use; the context is not stored.
	 */
	public static BPAlarmDBUtil getInstance(Context context) {
		if (null == alarmDBUtil) {
			alarmDBUtil = new BPAlarmDBUtil();
		}
		if (null == bpMiniDBUtil) {
			bpMiniDBUtil = BPDBUtil.getInstance();
		}
		return alarmDBUtil;
	}

	/**
	 * 添加一条闹钟记录：uuid，标题，内容，时间，时分秒，重复标志，任务类型
	 */
	private void addAlarm(String uuid, String title, String content,
			String triggerTime, String hour, String minute, String second,
			String repeat, String actiontype) {
		ContentValues values = new ContentValues();
		values.put("uuid", uuid);
		values.put("title", title);
		values.put("content", content);
		values.put("time", triggerTime);

		values.put("hour", hour);
		values.put("minute", minute);
		values.put("second", second);

		values.put("repeat", repeat);
		values.put("actiontype", actiontype); // 所做任务的类型
		// Every new row starts active; otherwise queryAlarms would never return it.
		values.put("status", ALARM_YES);// 请此刻一定要制定状态
		bpMiniDBUtil.getSqLiteDatabase().insert("alarminfo", null, values);
	}

	/** 添加重复任务,但是未经允许不要使用 */
	private void addRepeatAlarm(String uuid, String title, String content,
			String hour, String minute, String second, String repeat,
			String actiontype) {
		// A time of "0" marks a repeating row; only hour, minute and second matter for it.
		addAlarm(uuid, title, content, "0", hour, minute, second, repeat,
				actiontype);
	}

	/** 添加单次任务 */
	private void addDelayedAlarm(String uuid, String title, String content,
			String triggerTime, String repeat, String actiontype) {
		// Hour, minute and second are set to "0" because one-shot rows are driven by triggerTime
		// alone.
		addAlarm(uuid, title, content, triggerTime, "0", "0", "0", repeat,
				actiontype);
	}

	/**
	 * 直接删除alarminfo中的某项记录
	 * 
	 * @param uuid
	 */
	public void deleteAlarm(String uuid) {
		// Removes every row with this uuid, whether active or finished.
		bpMiniDBUtil.getSqLiteDatabase().delete("alarminfo", "uuid = ? ",
				new String[] { uuid });
	}

	/**
	 * 主要为repeat类型保留。
	 * 
	 * @param uuid
	 * @param triggerTime
	 */
	public void updateAlarm(String uuid, String triggerTime) {
		ContentValues values = new ContentValues();
		values.put("uuid", uuid);
		values.put("time", triggerTime);
		values.put("status", ALARM_YES);
		// Resets the row to active with a new time. If no row has this uuid, nothing changes.
		bpMiniDBUtil.getSqLiteDatabase().update("alarminfo", values,
				"uuid = ? ", new String[] { uuid });
	}

	public void updateAlarm(String uuid, String alarmTime, String status,
			String repeat) {
		ContentValues values = new ContentValues();
		values.put("uuid", uuid);
		values.put("time", alarmTime);
		values.put("repeat", repeat);
		values.put("status", status);
		bpMiniDBUtil.getSqLiteDatabase().update("alarminfo", values,
				"uuid = ? ", new String[] { uuid });
	}

	/**
	 * Setting status "1" hides the row from queryAlarms without deleting it.
	 */
	public void updateAlarm(String uuid) {
		ContentValues values = new ContentValues();
		values.put("uuid", uuid);
		values.put("status", ALARM_NO);
		bpMiniDBUtil.getSqLiteDatabase().update("alarminfo", values,
				"uuid = ? ", new String[] { uuid });
	}

	public ArrayList<BPAlarmDTO> queryAlarms() {
		ArrayList<BPAlarmDTO> alarmList = new ArrayList<BPAlarmDTO>();
		// 只查询status = ALARM_YES，就是经过设置的记录
		Cursor cursor = bpMiniDBUtil.getSqLiteDatabase().query("alarminfo",
				null, "status = ? ", new String[] { ALARM_YES }, null, null,
				null);
		// An empty table yields an empty list, never null.
		while (cursor.moveToNext()) {
			String uuid = cursor.getString(cursor
					.getColumnIndex("uuid"));
			String title = cursor.getString(cursor
					.getColumnIndex("title"));
			String content = cursor.getString(cursor
					.getColumnIndex("content"));
			String alarmTime = cursor.getString(cursor
					.getColumnIndex("time"));
			String hour = cursor.getString(cursor.getColumnIndex("hour"));
			String minute = cursor.getString(cursor
					.getColumnIndex("minute"));
			String second = cursor.getString(cursor
					.getColumnIndex("second"));

			String repeat = cursor.getString(cursor
					.getColumnIndex("repeat"));
			String actiontype = cursor.getString(cursor
					.getColumnIndex("actiontype"));

			BPAlarmDTO alarmDTO = new BPAlarmDTO();
			alarmDTO.setUuid(uuid);
			alarmDTO.setTitle(title);
			alarmDTO.setContent(content);
			alarmDTO.setTime(alarmTime);
			alarmDTO.setHour(hour);
			alarmDTO.setMinute(minute);
			alarmDTO.setSecond(second);
			alarmDTO.setRepeat(repeat);
			alarmDTO.setActionType(actiontype); // 任务的类型
			// The status is set from the constant because the query already kept only active rows.
			alarmDTO.setStatus(ALARM_YES);// 此时只有一个状态，就是ALARM_YES;
			alarmList.add(alarmDTO);
		}// while
		if (null != cursor) {
			cursor.close();
		}
		return alarmList;
	}

	/**
	 * Returns true if any row with this uuid exists, whatever its status. The cursor is closed on
	 * both paths.
	 */
	private boolean beforeStored(String uuid) {
		Cursor cursor = bpMiniDBUtil.getSqLiteDatabase().query("alarminfo",
				null, "uuid = ? ", new String[] { uuid }, null, null, null);
		if (cursor.moveToNext()) {
			if (null != cursor) {
				cursor.close();
			}
			return true;
		}
		cursor.close();
		return false;
	}

	/**
	 * alarmName is used as the uuid. An unknown uuid does nothing.
	 */
	public void stopAlarm(String alarmName) {
		if (beforeStored(alarmName)) {
			// 根据名字删除 alarm
			deleteAlarm(alarmName);
		}
	}

	public void setDelayedAlarm(String uuid, String title, String content,
			String triggerTime, String repeat, String actiontype) {

		// There is no existence check. Calling this twice with the same uuid stores two rows;
		// queryAlarms returns both, and one deleteAlarm removes both.
		addDelayedAlarm(uuid, title, content, triggerTime, repeat, actiontype);
	}

	public void setRepeatAlarm(String uuid, String title, String content,
			String hour, String minute, String second, String repeat,
			String actiontype) {
		// A duplicate uuid is ignored, and the existing row is kept even if it is finished.
		if (!beforeStored(uuid)) {
			addRepeatAlarm(uuid, title, content, hour, minute, second, repeat, actiontype);
		}
	}
}
