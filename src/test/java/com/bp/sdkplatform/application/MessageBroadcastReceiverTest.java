package com.bp.sdkplatform.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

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
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			list.add(i);
		}
		return list;
	}

	private boolean started(Class<?> service, String action) {
		for (Intent i : startedServices()) {
			if (i.getComponent().getClassName().equals(service.getName())
					&& (action == null || action.equals(i.getAction()))) {
				return true;
			}
		}
		return false;
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private String pendantMark(String uid) {
		return BPPendantPrefUtil.getInstance(app).getStringPref("new_msg" + uid, BPPendantPrefUtil.BP_NO_MSG);
	}

	@Test
	public void bootStartsPushAndAlarmAndFetchesSystemMessages() {
		String uid = login("boot1");
		String msgId = server.chat().addSystemMessage(BPUserInfo.getInstance().getGameId(), uid, "公告", "今晚维护");
		startedServices();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(android.os.Looper.getMainLooper()).idle();

		List<Intent> services = startedServices();
		assertTrue(services.stream().anyMatch(i -> i.getComponent().getClassName().equals(PushService.class.getName())
				&& "com.bp.sdkplatform.push.START".equals(i.getAction())));
		assertTrue(services.stream().anyMatch(i -> i.getComponent().getClassName().equals(BPActionService.class.getName())));
		waitFor("acknowledgement", () -> server.chat().acknowledged(uid, msgId));
		assertEquals(1, count("select * from sysmsginfo where msgid=? and content='今晚维护'", msgId));
		waitFor("notification", () -> !notifications().isEmpty());
		Notification n = notifications().get(0);
		assertEquals("公告", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		List<Intent> tap = shadowOf(n.contentIntent).getSavedIntents() == null ? null
				: java.util.Arrays.asList(shadowOf(n.contentIntent).getSavedIntents());
		assertEquals(UnityPlayerNativeActivity.class.getName(), tap.get(0).getComponent().getClassName());
		assertEquals(BPClickNoViewActivity.class.getName(), tap.get(1).getComponent().getClassName());
		assertEquals("new", pendantMark(uid));
	}

	@Test
	public void shutdownStopsPush() {
		app.sendBroadcast(new Intent("android.intent.action.ACTION_SHUTDOWN"));
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertTrue(started(PushService.class, "com.bp.sdkplatform.push.STOP"));
	}

	@Test
	public void chatBroadcastsSetAndClearTheMarkAndNotify() {
		String uid = login("mark1");
		Intent reply = new Intent("greatgame.online.service").putExtra("systype", "isapponforeground")
				.putExtra("msgcontent", "客服回复了你");

		app.sendBroadcast(reply);
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertEquals("new", pendantMark(uid));
		Notification n = notifications().get(0);
		assertEquals("客服回复了你", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertEquals(UnityPlayerNativeActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		app.sendBroadcast(new Intent("greatgame.online.service").putExtra("systype", "msgcenterToMenu"));
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertEquals("no_msg", pendantMark(uid));
	}
}
