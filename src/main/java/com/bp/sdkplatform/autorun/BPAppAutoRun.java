/*
 * Turns a delay into an absolute run time in epoch seconds and stores it through BPAppDBUtil as an
 * auto-run record.
 */
package com.bp.sdkplatform.autorun;

import android.content.Context;

import com.bp.sdkplatform.timing.BPTimeUtil;

public class BPAppAutoRun {

	public static void BPSetAutoRunAtTimeDelayed(Context context, long triggerTime) {
		// The delay is in seconds. A delay of 60 at epoch second 1000000 stores "1000060".
		long triggerAt = triggerTime + System.currentTimeMillis() / 1000;

		BPAppDBUtil.getInstance().insert(triggerAt + "");
	}
	
	public static void BPSetAutoRunAtTimeDelayed(Context context, int hour, int minute, int second) {
		String triggerTime = BPTimeUtil.parseToSeconds(hour, minute, second);
		// Long.valueOf throws NumberFormatException if the parsed string is not numeric.
		long delayedTriggerTime = Long.valueOf(triggerTime) + System.currentTimeMillis() / 1000;
		BPAppDBUtil.getInstance().insert(delayedTriggerTime + "");
	}

}
