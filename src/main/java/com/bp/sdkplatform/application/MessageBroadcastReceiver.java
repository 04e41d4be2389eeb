/*
 * Reacts to broadcasts from the chat and push layers and to device boot and shutdown. The
 * "systype" extra picks the branch: some branches only show or remove the floating pendant, while
 * "isapponforeground" and "systemMsgType" also post a status-bar notification built from the
 * "msgcontent" extra. Boot starts the push and alarm services and fetches offline system messages,
 * and shutdown stops the push service. The static mNotificationID is raised before each post, and
 * each post cancels the previous ID, so only the newest notification stays.
 */
package com.bp.sdkplatform.application;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bp.sdkplatform.chat.BPChatUtil;
import com.bp.sdkplatform.entry.BPPendantUtil;
import com.bp.sdkplatform.push.BPClickNoViewActivity;
import com.bp.sdkplatform.push.BPPushUtil;
import com.bp.sdkplatform.push.PushService;
import com.bp.sdkplatform.timing.BPActionService;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;

@SuppressLint("NewApi")
public class MessageBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Shared instance handed out by getInstance, created on the first call and reused after.
	 */
	public static MessageBroadcastReceiver receiver = null;
	/**
	 * Static, so the count carries across receiver instances for the life of the process. It
	 * serves as both the notification ID and the badge number.
	 */
	public static int mNotificationID = 0;
	private NotificationManager mNotificationManager = null;
	private Context mContext;
	private String mContent;

	public static MessageBroadcastReceiver getInstance() {
		if (receiver == null) {
			receiver = new MessageBroadcastReceiver();
		}
		return receiver;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Context and content are kept in fields because the show methods read them instead of
		// taking them as parameters. Each broadcast overwrites both.
		mContext = context;
		mContent = intent.getStringExtra("msgcontent");
		String sysMsgType = intent.getStringExtra("systype");
		if (sysMsgType != null) {
			if (sysMsgType.equals("personalChat")) {
				BPPendantUtil.getInstance().BPPendantShowNew(context);
			} else if (sysMsgType.equals("markReaded")) {
				// 标志已读
			} else if ("msgcenterToMenu".equals(sysMsgType)) {
				BPPendantUtil.getInstance().BPPendantDestroyNew(context);
			} else if ("isapponforeground".equals(sysMsgType)) {
				BPPendantUtil.getInstance().BPPendantShowNew(context);
				// The counter is raised before posting. The first notification gets ID 1, and the
				// next one cancels ID 1 and posts as ID 2.
				mNotificationID++;
				showNotification(mContent);
			} else if ("systemMsgType".equals(sysMsgType)) {
				BPPendantUtil.getInstance().BPPendantShowNew(context);
				String title = intent.getStringExtra("title");
				mNotificationID++;
				showNotificationOnBackgroud(title, mContent);
			}
		}
		// The boot and shutdown checks run apart from the systype branch, so a broadcast that has
		// both a systype and one of these actions runs both parts.
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			BPPushUtil.actionStart(context);
			BPActionService.startAlarmService(context);
			BPChatUtil.getInstance().getOffLineSystemMsg();
		}
		if (intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN")) {
			PushService.actionStop(context);
		}
	}

	@SuppressWarnings("deprecation")
	public void showNotificationOnBackgroud(String title, String content) {
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// ID 0 is never posted because the counter is raised first, so at 0 there is nothing
		// earlier to cancel.
		if (mNotificationID > 0)
			mNotificationManager.cancel(mNotificationID - 1);
		Notification notification = new Notification();
		notification.tickerText = content;
		notification.icon = MResource.findDrawable(mContext, "bp_gameicon_64");
		notification.when = System.currentTimeMillis();
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		PackageManager manager = mContext.getPackageManager();
		String appname = mContext.getPackageName();
		// The app's own launch intent becomes the base activity of the tap.
		Intent notificationIntent = manager.getLaunchIntentForPackage(appname);
		notificationIntent.setAction(Intent.ACTION_VIEW);
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		Intent intent = new Intent(mContext, BPClickNoViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// getActivities starts the launch activity first and puts BPClickNoViewActivity on top of
		// it, so a tap opens the app with that activity in front.
		Intent[] intents = new Intent[2];
		intents[0] = notificationIntent;
		intents[1] = intent;
		PendingIntent contentItent = PendingIntent.getActivities(mContext, 0,
				intents, 0);
		notification.setLatestEventInfo(mContext, title, content, contentItent);
		notification.number = mNotificationID;
		mNotificationManager.notify(mNotificationID, notification);
	}

	public void showNotification(String content) {
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (mNotificationID > 0)
			mNotificationManager.cancel(mNotificationID - 1);
		Notification notification = new Notification();
		notification.tickerText = content;
		notification.icon = MResource.findDrawable(mContext, "bp_gameicon_64");
		notification.when = System.currentTimeMillis();
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		PackageManager manager = mContext.getPackageManager();
		String appname = mContext.getPackageName();
		Intent notificationIntent = manager.getLaunchIntentForPackage(appname);
		notificationIntent.setAction(Intent.ACTION_VIEW);
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Unlike the background variant, a tap here only reopens the launch activity.
		PendingIntent contentItent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, 0);
		String gname = BPUserInfo.getInstance().getGameName();
		// Falls back to an empty title when no game name is set.
		if (gname == null)
			gname = "";
		notification.setLatestEventInfo(mContext, gname, content, contentItent);
		notification.number = mNotificationID;
		mNotificationManager.notify(mNotificationID, notification);
	}
}
