/*
 * Gives the device brand straight from Build and the system version as read by DeviceUtil, which
 * is built here without a context.
 */
package com.bp.sdkplatform.util;

import android.os.Build;

/**
 * 设备信息: 品牌和系统版本 (请求参数 device / deviceOs)
 */
public class BPDeviceInfo {

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getSystemVersion() {
		// DeviceUtil 已经读取系统版本
		return new DeviceUtil(null).getDeviseSystem();
	}
}
