/*
 * Stores the pendant flag under one key in BPPendantPrefUtil's int preferences; each update
 * overwrites the previous value.
 */
package com.bp.sdkplatform.util;

import android.content.Context;

import com.bp.sdkplatform.share.BPPendantPrefUtil;

/**
 * 记录悬浮精灵的状态: 0 显示, 1 隐藏或已移除。
 */
public class BPFile {

	private static final String PENDANT_FLAG = "pendant_flag";

	public static void updateFlag(Context context, int flag) {
		BPPendantPrefUtil.getInstance(context).setIntPref(PENDANT_FLAG, flag);
	}
}
