/*
 * Forwards to android.util.Log only while the public static DEBUG flag is true. The flag starts
 * false, so nothing is logged until something sets it.
 */
package com.bp.sdkplatform.util;

/**
 * SDK日志: DEBUG 打开时才输出到 android.util.Log (BPSetLog 设置)
 */
public class Log {

	public static boolean DEBUG = false;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.e(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.v(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.w(tag, msg);
		}
	}
}
