/*
 * Walks every running app process reported by ActivityManager and asks the system to kill
 * background processes for each package loaded in it; one process can list several packages, so
 * each is passed separately.
 */
package com.bp.sdkplatform.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 清除后台进程工具类
 *
 */
public class BPMemoryUtil {

	public static void clearSystemMemory(Context mContext) {
		ActivityManager activityManger = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processRuningList = activityManger.getRunningAppProcesses();
		// Null from getRunningAppProcesses means nothing is killed.
		if (processRuningList != null) {
			for (int i = 0; i < processRuningList.size(); i++) {
				
				ActivityManager.RunningAppProcessInfo apinfo = processRuningList.get(i);
				
				String[] packageList = apinfo.pkgList;

				for (String pkgName : packageList) {
					
					activityManger.killBackgroundProcesses(pkgName);
				}
				}
		}
	}
	

}
