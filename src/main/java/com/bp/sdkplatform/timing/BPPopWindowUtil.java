/*
 * Turns caller arguments into alarm rows: numbers become strings, and a delay becomes an absolute
 * expiry in seconds, before the rows are handed to BPAlarmDBUtil.
 */
package com.bp.sdkplatform.timing;

import android.content.Context;

/**
 * 本地通知: 写入 alarminfo 表, 到时由 BPActionService 显示: 桌面在前台时是对话框, 否则在通知栏。
 */
public class BPPopWindowUtil {

	/**
	 * 每天在 hour:minute:second 提醒一次。msgID 是这条提醒的 uuid: 同一个 msgID 只登记一次。
	 */
	public static void BPShowNotificationRepeat(Context context, String msgID, String title,
			String content, int hour, int minute, int second) {
		// Numbers are stored as decimal strings, so (8, 30, 0) is saved as "8", "30", "0".
		BPAlarmDBUtil.getInstance(context).setRepeatAlarm(msgID, title, content,
				String.valueOf(hour), String.valueOf(minute), String.valueOf(second),
				BPActionType.DOING_REPEAT, BPActionType.SHOW_DIALOG);
	}

	/**
	 * triggerTime 秒后提醒一次 (存为到期时刻, 单位秒)。
	 */
	public static void BPShowNotificationDelayed(Context context, String title, String content,
			long triggerTime) {
		// Expiry in seconds: a current time of 1000000 s with triggerTime 60 stores "1000060".
		// Each call gets a new UUID, so repeated calls add separate alarms.
		long triggerAt = System.currentTimeMillis() / 1000 + triggerTime;
		BPAlarmDBUtil.getInstance(context).setDelayedAlarm(BPUUID.getUUID(), title, content,
				String.valueOf(triggerAt), BPActionType.DOING_SINGLE,
				BPActionType.SHOW_DIALOG);
	}
}
