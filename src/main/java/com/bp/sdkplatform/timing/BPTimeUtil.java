/*
 * Compares stored expiry strings with the current clock. Single alarms use epoch seconds, while
 * repeating alarms use milliseconds since local midnight taken modulo one day.
 */
package com.bp.sdkplatform.timing;

import java.util.Calendar;

/**
 * 闹钟的时间判断。到期时刻都是秒(System.currentTimeMillis() / 1000)的字符串。
 * BPActionService 每 2 秒检查一次, 下面的"刚到"窗口按这个间隔取。
 */
public class BPTimeUtil {

	/** BPActionService 的检查间隔(毫秒) */
	private static final long CHECK_PERIOD = 2000;
	/** 单次任务到期后多少秒内算"刚到": 三个整秒, 间隔 2 秒的检查一定落进一次 */
	private static final long TIME_UP_LATE = 2;
	/**
	 * One day in milliseconds; unlike the other values here, the repeat check works in
	 * milliseconds.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	/**
	 * 时长 hour:minute:second 换成秒数, 如 (1, 2, 3) 得 "3723"
	 */
	public static String parseToSeconds(int hour, int minute, int second) {
		// Long arithmetic, so large hour values cannot overflow int.
		return String.valueOf(hour * 3600L + minute * 60L + second);
	}

	/**
	 * 到期时刻 time(秒) 减去现在(秒): 还没到为正, 已过为负
	 */
	public static long calculateTimeDiffer(String time) {
		return Long.parseLong(time) - System.currentTimeMillis() / 1000;
	}

	/**
	 * 到期时刻刚刚到达(到期后不超过 2 秒)。更早就过了的不算, 由调用方按过期处理。
	 */
	public static boolean isTimeUp(String time) {
		long differ = calculateTimeDiffer(time);
		// True only for differences of 0, -1 or -2: with an expiry of 100 and a current time of
		// 101 it is true, and at 103 it is false.
		return differ <= 0 && differ >= -TIME_UP_LATE;
	}

	/**
	 * 每天的 hour:minute:second 是否刚到: 现在落在该时刻起的一个检查间隔内,
	 * 所以每 2 秒检查一次时每天只有一次为 true。
	 */
	public static boolean isTimeUpForRepeat(String hour, String minute, String second) {
		Calendar now = Calendar.getInstance();
		// Milliseconds since local midnight, taken from the default time zone.
		long nowOfDay = ((now.get(Calendar.HOUR_OF_DAY) * 60L + now.get(Calendar.MINUTE)) * 60
				+ now.get(Calendar.SECOND)) * 1000 + now.get(Calendar.MILLISECOND);
		long target = Long.parseLong(parseToSeconds(Integer.parseInt(hour),
				Integer.parseInt(minute), Integer.parseInt(second))) * 1000;
		// 跨过零点时也按一天取余, 如 23:59:59 到 00:00:00 之间
		long late = ((nowOfDay - target) % DAY + DAY) % DAY;
		// Target 23:59:59 at a current time of 00:00:00.500 gives (500 - 86399000) % DAY + DAY =
		// 1500, which is under 2000, so the alarm fires; target 00:00:00 at 23:59:59.500 gives
		// 86399500, so it does not.
		return late < CHECK_PERIOD;
	}
}
