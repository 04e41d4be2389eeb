/*
 * Gives game code a network-availability check that simply delegates to the SDK's
 * HttpUtil.checkNetWorkStatus.
 */
package com.alrarex.baozoulianmeng.uc;

import android.content.Context;

import com.bp.sdkplatform.util.HttpUtil;

/**
 * 网络接入点工具
 */
public class APNUtil {

	/**
	 * 当前是否有可用的网络连接(SDK 的网络检测做同样的事)
	 */
	public static boolean isNetworkAvailable(Context context) {
		return HttpUtil.checkNetWorkStatus(context);
	}
}
