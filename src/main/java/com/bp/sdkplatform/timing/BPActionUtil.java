/*
 * Turns an alarm's title and content into something the user sees. It either starts the
 * transparent BPClickNoViewActivity with the text as extras, or posts a status-bar notification.
 * Tapping that notification reopens the app's launch activity with the transparent activity on
 * top. BPActionService's main-thread handler calls both methods with the application context.
 */
package com.bp.sdkplatform.timing;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bp.sdkplatform.push.BPClickNoViewActivity;
import com.bp.sdkplatform.util.MResource;

@SuppressLint("NewApi")
public class BPActionUtil {
	// 对话框
	public static void showDialogIntent(Context context, String title,
			String content) {
		Intent intent = new Intent(context, BPClickNoViewActivity.class);
		intent.putExtra("actionType", BPActionType.SHOW_DIALOG);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		// NEW_TASK is required because the activity is started from a non-Activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 唯独一个通知栏 */
	public static int mNotificationID = 0;

	// 当通知有多个时候的提示，需要保存id记录。
	public static void showNotification(Context context, String title,
			String content) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// When the id is positive, the notification under the previous id is cancelled before the
		// new one is posted under mNotificationID.
		if (mNotificationID > 0) {
			mNotificationManager.cancel(mNotificationID - 1);
		}
		Notification notification = new Notification();
		/** 设置statusbar显示的提示 */
		notification.tickerText = content;
		/** 设置通知栏显示内容 */
		notification.icon = MResource.findDrawable(context, "bp_gameicon_64");
		notification.when = System.currentTimeMillis();
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		/** 点击下拉框之后，该通知自动取消 */
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		/** 当用户点击的时候，返回到游戏界面. */
		// 生成打开游戏的启动intent
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		Intent i = pm.getLaunchIntentForPackage(packageName);
		i.setAction(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// 透明界面
		Intent clickIntent = new Intent(context,BPClickNoViewActivity.class);
		clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 最终的合体
		Intent[] intents = { i, clickIntent };
		// 生成pendingIntent
		PendingIntent contentItent = PendingIntent.getActivities(context, 0,intents, 0);
		notification.setLatestEventInfo(context, title, content,
				contentItent);
		notification.number = mNotificationID;
		// Posting again with an id that is already showing replaces that notification instead of
		// adding another.
		mNotificationManager.notify(mNotificationID, notification);
	}
}
