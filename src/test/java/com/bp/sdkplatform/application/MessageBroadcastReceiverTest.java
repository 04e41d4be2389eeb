/*
 * Checks how the SDK reacts to broadcasts. Boot starts the push and timing services and pulls
 * pending system messages into the local database and a notification. Shutdown stops push. Chat
 * broadcasts on LocalBroadcastManager set or clear each user's new-message mark. Started services
 * are read by emptying the application's queue, so a test that needs an exact list first clears
 * what login queued.
 */
package com.bp.sdkplatform.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alrarex.baozoulianmeng.uc.UnityPlayerNativeActivity;
import com.bp.sdkplatform.chat.ChatTestBase;
import com.bp.sdkplatform.push.BPClickNoViewActivity;
import com.bp.sdkplatform.push.PushService;
import com.bp.sdkplatform.share.BPPendantPrefUtil;
import com.bp.sdkplatform.timing.BPActionService;
import com.bp.sdkplatform.util.BPUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** MessageBroadcastReceiver: boot and shutdown, the platform's broadcasts, the notifications. */
public class MessageBroadcastReceiverTest extends ChatTestBase {

	private List<Intent> startedServices() {
		List<Intent> list = new ArrayList<Intent>();
		Intent i;
		// Each getNextStartedService call removes one intent, so this empties the queue, and later
		// calls see only services started after it.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			list.add(i);
		}
		return list;
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private String pendantMark(String uid) {
		// The mark is kept per user under "new_msg" + uid. It falls back to BP_NO_MSG when nothing
		// is stored.
		return BPPendantPrefUtil.getInstance(app).getStringPref("new_msg" + uid, BPPendantPrefUtil.BP_NO_MSG);
	}

	@Test
	public void bootStartsPushAndAlarmAndFetchesSystemMessages() {
		String uid = login("boot1");
		String msgId = server.chat().addSystemMessage(BPUserInfo.getInstance().getGameId(), uid, "公告", "今晚维护");
		// Discards services queued during login, so positions 0 and 1 below are the ones the boot
		// broadcast started.
		startedServices();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Receivers run on the main looper, so it is idled to deliver the broadcast.
		shadowOf(Looper.getMainLooper()).idle();

		List<Intent> services = startedServices();
		assertEquals(PushService.class.getName(), services.get(0).getComponent().getClassName());
		assertEquals("com.bp.sdkplatform.push.START", services.get(0).getAction());
		assertEquals(BPActionService.class.getName(), services.get(1).getComponent().getClassName());
		// The system-message fetch runs asynchronously. The server must see the message
		// acknowledged, and exactly one matching sysmsginfo row must be stored.
		waitFor("acknowledgement", () -> server.chat().acknowledged(uid, msgId));
		assertEquals(1, count("select * from sysmsginfo where msgid=? and content='今晚维护'", msgId));
		waitFor("notification", () -> !notifications().isEmpty());
		Notification n = notifications().get(0);
		assertEquals("公告", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		// Tapping opens two activities: the game's activity first, with BPClickNoViewActivity
		// after it.
		Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
		assertEquals(UnityPlayerNativeActivity.class.getName(), tap[0].getComponent().getClassName());
		assertEquals(BPClickNoViewActivity.class.getName(), tap[1].getComponent().getClassName());
	}

	@Test
	public void shutdownStopsPush() {
		app.sendBroadcast(new Intent("android.intent.action.ACTION_SHUTDOWN"));
		shadowOf(Looper.getMainLooper()).idle();

		Intent stop = startedServices().get(0);
		assertEquals(PushService.class.getName(), stop.getComponent().getClassName());
		assertEquals("com.bp.sdkplatform.push.STOP", stop.getAction());
	}

	@Test
	public void chatBroadcastsSetAndClearTheMarkAndNotify() {
		String uid = login("mark1");
		// systype selects the action. isapponforeground sets the mark to "new" and posts
		// msgcontent as a notification, while msgcenterToMenu (below) resets the mark to "no_msg".
		Intent reply = new Intent("greatgame.online.service").putExtra("systype", "isapponforeground")
				.putExtra("msgcontent", "客服回复了你");

		// Sent through LocalBroadcastManager, so only receivers registered with it in this process
		// receive it.
		LocalBroadcastManager.getInstance(app).sendBroadcast(reply);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("new", pendantMark(uid));
		Notification n = notifications().get(0);
		assertEquals("客服回复了你", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertEquals(UnityPlayerNativeActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("greatgame.online.service").putExtra("systype", "msgcenterToMenu"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("no_msg", pendantMark(uid));
	}
}
