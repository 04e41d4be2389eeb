/*
 * Static helpers that forward start, stop and ping to PushService; actionStart first commits an
 * edit with no changes to the DemoPushService preferences before starting the service.
 */
package com.bp.sdkplatform.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.bp.sdkplatform.application.BPApplication;

public class BPPushUtil {
	public static void actionStart(Context ctx) {
		SharedPreferences settings = BPApplication.getInstance().getSharedPreferences("DemoPushService",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.commit(); 
		  
		PushService.actionStart(ctx);
	}

	public static void actionStop(Context ctx) {
		PushService.actionStop(ctx);
	}

	public static void actionPing(Context ctx) {
		PushService.actionPing(ctx);
	}
}
