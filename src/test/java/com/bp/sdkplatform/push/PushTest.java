/*
 * Tests the push path from end to end. Each test starts an in-process MQTT broker on a free
 * loopback port, logs in, and runs the PushService that the login queued. It then waits until that
 * service subscribes to the device-token topic and publishes JSON payloads on that topic. Finally
 * it checks the database rows, notifications, chat rows and server acknowledgements that follow.
 * The broker's interceptor collects subscribed topic filters in a shared concurrent set, which is
 * the only sign the service is listening. Publishing waits for that sign, because a message
 * published before it has no subscriber to reach.
 */
package com.bp.sdkplatform.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bp.sdkplatform.chat.BPChatActivity;
import com.bp.sdkplatform.chat.ChatTestBase;
import com.bp.sdkplatform.entry.BPMiniSDKEntry;
import com.bp.sdkplatform.util.MResource;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.DeviceUtil;

import io.moquette.broker.Server;
import io.moquette.broker.config.IConfig;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** Push: after login PushService connects to the MQTT broker and hands each message to BPHandlePushMsg. */
public class PushTest extends ChatTestBase {

	private Server broker;
	/**
	 * Written by onSubscribe on broker threads and read by the test thread inside waitFor, so it
	 * needs a concurrent set rather than a plain HashSet.
	 */
	private final Set<String> subscribed = ConcurrentHashMap.newKeySet();
	/**
	 * Set only by loginAndConnect. It stays null when a test fails before that point, which is why
	 * stopBroker checks it.
	 */
	private ServiceController<PushService> service;

	@Before
	public void startBroker() throws Exception {
		int port;
		// Port 0 with a backlog of 1 makes the OS pick a free loopback port. The socket is closed
		// at once so the broker can bind the same number.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		Properties p = new Properties();
		p.setProperty(IConfig.HOST_PROPERTY_NAME, "127.0.0.1");
		p.setProperty(IConfig.PORT_PROPERTY_NAME, String.valueOf(port));
		// With persistence off, each test's broker starts with no stored sessions or queued
		// messages from an earlier test.
		p.setProperty(IConfig.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
		// Lets the push client connect without a user name or password.
		p.setProperty(IConfig.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
		p.setProperty(IConfig.ENABLE_TELEMETRY_NAME, "false");
		broker = new Server();
		broker.startServer(new MemoryConfig(p), Collections.singletonList(new AbstractInterceptHandler() {
			public String getID() {
				return "subscriptions";
			}

			public void onSubscribe(InterceptSubscribeMessage m) {
				subscribed.add(m.getTopicFilter());
			}

			// Session errors are swallowed here, so a broken connection shows up only as a waitFor
			// timeout.
			public void onSessionLoopError(Throwable error) {
			}
		}));
		// Set before any login, so the PushService started later in the test sees this broker's
		// host and port. stopBroker clears both so no later test inherits a dead port.
		System.setProperty("bp.push.host", "127.0.0.1");
		System.setProperty("bp.push.port", String.valueOf(port));
	}

	@After
	public void stopBroker() {
		if (service != null) {
			// The service is destroyed before the broker stops, so its client goes away while the
			// broker is still up.
			service.destroy();
		}
		broker.stopServer();
		System.clearProperty("bp.push.host");
		System.clearProperty("bp.push.port");
	}

	/** Logs in, runs the PushService that the login started and waits until it subscribed. */
	private String loginAndConnect(String thirdUid) {
		String uid = login(thirdUid);
		// Robolectric only records the intent that login passed to startService. The service is
		// built from that recorded intent and given startCommand with flags 0 and startId 1, as
		// the system would.
		service = Robolectric.buildService(PushService.class, nextPushIntent()).create().startCommand(0, 1);
		// The topic is the device token, the same value publish() sends to, so subscribing to it
		// is what links the service to later publishes.
		final String topic = new DeviceUtil(app).getDeviseToken();
		waitFor("subscription", () -> subscribed.contains(topic));
		return uid;
	}

	/** The next intent started for PushService (what the system would hand it). */
	private Intent nextPushIntent() {
		Intent i;
		// Drains the queue of started-service intents and skips any aimed at other services.
		// Intents are consumed as they are read, so calling this a second time will not find the
		// same PushService intent.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (PushService.class.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		throw new AssertionError("PushService not started");
	}

	private void publish(JSONObject payload) {
		String topic = new DeviceUtil(app).getDeviseToken();
		// Published by the broker itself at QoS 1 under the client name "platform". The payload is
		// the JSON text encoded as UTF-8.
		broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE)
				.payload(Unpooled.copiedBuffer(payload.toString().getBytes(StandardCharsets.UTF_8))).build(), "platform");
	}

	private JSONObject serviceMessage(String tid, String content) throws Exception {
		// tid is the receiving user, and pushForAnotherUserOrGameIsIgnored changes it to reach
		// someone else. fid is the current game id. time is in whole seconds, so for example
		// 12345678 ms becomes "12345".
		return new JSONObject().put("systype", "service").put("tid", tid).put("fid", BPUserInfo.getInstance().getGameId())
				.put("msgtype", "1").put("content", content).put("image", "").put("nickname", "客服")
				.put("time", String.valueOf(System.currentTimeMillis() / 1000));
	}

	private JSONObject systemMessage(String gameId, String msgId, String title) throws Exception {
		// fid is the game id the message is meant for, and a foreign id such as "99999" should be
		// dropped by the service. msg_id is what the server later sees acknowledged.
		return new JSONObject().put("systype", "systemMsg").put("fid", gameId).put("msg_id", msgId)
				.put("msgtype", "1").put("title", title).put("content", "维护通知").put("time",
						String.valueOf(System.currentTimeMillis() / 1000));
	}

	private List<Notification> notifications() {
		// Lists every notification posted through the shadowed NotificationManager, so a test can
		// wait until the list is no longer empty.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String text(Notification n) {
		// String.valueOf turns a notification with no text extra into "null" instead of throwing.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void serviceReplyInTheBackgroundIsStoredCountedAndNotified() throws Exception {
		String uid = loginAndConnect("push1");
		// An empty process list means no app process is reported as running, so the app counts as
		// not in the foreground.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
				Collections.<ActivityManager.RunningAppProcessInfo>emptyList());

		publish(serviceMessage(uid, "您的问题已处理"));

		// A reply must both add one personalchat row and set the user's messagecenter entry to
		// count '1' with the same content.
		waitFor("stored reply", () -> count("select * from personalchat where tid=? and content=?", uid, "您的问题已处理") == 1);
		assertEquals(1, count("select * from messagecenter where uid=? and count='1' and content=?", uid, "您的问题已处理"));
		waitFor("notification", () -> !notifications().isEmpty());
		assertEquals("您的问题已处理", text(notifications().get(0)));
	}

	@Test
	public void serviceReplyShowsAtOnceInTheOpenChat() throws Exception {
		String uid = loginAndConnect("push4");
		BPMiniSDKEntry.getInstance().bpStartChat(app);
		// bpStartChat only queues the activity intent; the chat screen is built and set up from
		// that intent.
		BPChatActivity chat = Robolectric.buildActivity(BPChatActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ListView list = ((PullToRefreshListView) chat.findViewById(MResource.findViewId(chat, "chat_msg_listView"))).getRefreshableView();
		// The pull-to-refresh ListView wraps its adapter in a HeaderViewListAdapter, so the
		// wrapped adapter is read to count only chat rows and leave out the header.
		final Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();

		publish(serviceMessage(uid, "马上就到"));

		// The chat holds one row before the push. A count of 2 means the reply was appended, which
		// puts it at index 1.
		waitFor("reply in the chat", () -> rows.getCount() == 2);
		View reply = rows.getView(1, null, list);
		assertEquals("马上就到", ((TextView) reply.findViewById(MResource.findViewId(chat, "friend_chat_msg_textView"))).getText().toString());
	}

	@Test
	public void systemMessageIsAcknowledgedStoredAndNotified() throws Exception {
		String uid = loginAndConnect("push2");

		publish(systemMessage(BPUserInfo.getInstance().getGameId(), "77", "停服公告"));

		// A system message is first acknowledged to the server under its msg_id, then stored in
		// sysmsginfo and shown as a notification whose text is the content.
		waitFor("acknowledgement", () -> server.chat().acknowledged(uid, "77"));
		assertEquals(1, count("select * from sysmsginfo where msgid='77' and title='停服公告'"));
		waitFor("notification", () -> !notifications().isEmpty());
		assertEquals("维护通知", text(notifications().get(0)));
	}

	@Test
	public void pushForAnotherUserOrGameIsIgnored() throws Exception {
		String uid = loginAndConnect("push3");

		// The two foreign messages are published before the user's own. Waiting for the own reply
		// to be stored gives them time to be handled, so the zero counts below mean something.
		publish(serviceMessage(uid + "9", "别人的消息"));
		publish(systemMessage("99999", "78", "别的游戏"));
		publish(serviceMessage(uid, "自己的消息"));

		waitFor("own reply", () -> count("select * from personalchat where content='自己的消息'") == 1);
		assertEquals(0, count("select * from personalchat where content='别人的消息'"));
		assertEquals(0, count("select * from sysmsginfo"));
		assertFalse(server.chat().acknowledged(uid, "78"));
		// Even the user's own service reply triggers no receiveServiceMessage request, so the list
		// is checked as empty and not as holding one entry.
		assertTrue(server.requests("receiveServiceMessage").isEmpty());
	}
}
