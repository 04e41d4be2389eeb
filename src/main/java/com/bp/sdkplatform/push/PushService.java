/*
 * Keeps one MQTT connection alive for push messages, driven entirely by start, stop and keep-alive
 * intents sent to onStartCommand. A persisted started flag decides whether a system restart with a
 * null intent or a keep-alive should reconnect or stop the service. A single MqttAsyncClient is
 * created lazily and cleared on disconnect. Each client gets its own PushCallback, which
 * subscribes after every successful connect and disconnects clients that have been replaced.
 * Incoming messages are passed to the main thread and handed to BPHandlePushMsg along with the
 * current foreground state.
 */
package com.bp.sdkplatform.push;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.bp.sdkplatform.autorun.BPAppUtil;
import com.bp.sdkplatform.util.DeviceUtil;
import com.bp.sdkplatform.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * 推送服务: 连接平台的 MQTT 推送服务器, 订阅本设备的主题, 把收到的每条消息交给 BPHandlePushMsg。
 * <p>
 * 服务器地址: 系统属性 bp.push.host / bp.push.port, 没有设置时用 MQTT_HOST / MQTT_PORT。
 * 设备号是登录后 device/getInfo 上报的 deviceToken (去掉冒号的 MAC), 它同时是客户端 id 和订阅主题。
 */
public class PushService extends Service {

	private static final String TAG = "PushService";

	/** 推送服务器默认地址 */
	public static String MQTT_HOST = "push.sdkplatform.example";
	/**
	 * 1883 is the standard unencrypted MQTT port. Host and port are public and mutable, but they
	 * are only read when a new client is built.
	 */
	public static int MQTT_PORT = 1883;

	/**
	 * QoS 1 is at-least-once delivery, so the same message can reach BPHandlePushMsg more than
	 * once.
	 */
	private static final int MQTT_QOS = 1;
	/** 心跳间隔(秒) */
	private static final int MQTT_KEEP_ALIVE = 15 * 60;

	private static final String ACTION_START = "com.bp.sdkplatform.push.START";
	private static final String ACTION_STOP = "com.bp.sdkplatform.push.STOP";
	private static final String ACTION_KEEPALIVE = "com.bp.sdkplatform.push.KEEP_ALIVE";

	/** BPPushUtil 打开的同一个设置文件, 记录推送是否开启(服务被系统重启时据此重连) */
	private static final String PREF_NAME = "DemoPushService";
	private static final String PREF_STARTED = "isStarted";

	/**
	 * Written on the main thread by lifecycle calls and read on Paho's callback threads in
	 * PushCallback, hence volatile.
	 */
	private volatile MqttAsyncClient mClient = null;
	private String mDeviceId;
	private String mMac;
	private NotificationManager mNotifMan;
	/**
	 * Main-looper handler; messageArrived posts each message here so processing leaves the MQTT
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static void actionStart(Context ctx) {
		startAction(ctx, ACTION_START);
	}

	public static void actionStop(Context ctx) {
		startAction(ctx, ACTION_STOP);
	}

	public static void actionPing(Context ctx) {
		startAction(ctx, ACTION_KEEPALIVE);
	}

	/**
	 * Uses an explicit component, so every action, including stop, arrives through onStartCommand.
	 */
	private static void startAction(Context ctx, String action) {
		Intent i = new Intent(ctx, PushService.class);
		i.setAction(action);
		ctx.startService(i);
	}

	/** tcp://host:port */
	public static String getBrokerUrl() {
		return "tcp://" + System.getProperty("bp.push.host", MQTT_HOST) + ":"
				+ System.getProperty("bp.push.port", String.valueOf(MQTT_PORT));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotifMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		DeviceUtil deviceUtil = new DeviceUtil(this);
		// Read once per service instance; the client id and topic below both use this value.
		mDeviceId = deviceUtil.getDeviseToken();
		mMac = deviceUtil.getMacAddress();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system restarts a START_STICKY service with a null intent, which is why action can
		// be null here.
		String action = intent == null ? null : intent.getAction();
		Log.d(TAG, "onStartCommand action = " + action);
		if (ACTION_STOP.equals(action)) {
			// The flag is cleared before disconnecting, so a keep-alive arriving later sees push
			// as off and stops the service.
			setStarted(false);
			disconnect();
			stopSelf();
		} else if (ACTION_KEEPALIVE.equals(action)) {
			keepAlive();
		} else if (ACTION_START.equals(action) || (action == null && isStarted())) {
			// 没有 intent: 服务被系统重启, 推送原来是开着的
			setStarted(true);
			// Saving true again also covers the restart path, where the stored flag was already
			// true.
			connect();
		}
		// Asks the system to recreate the service after it is killed, which leads back here with a
		// null intent.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		disconnect();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private boolean isStarted() {
		// Stored in preferences so the state survives process death and restarts.
		return getSharedPreferences(PREF_NAME, MODE_PRIVATE).getBoolean(PREF_STARTED, false);
	}

	private void setStarted(boolean started) {
		SharedPreferences.Editor editor = getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit();
		editor.putBoolean(PREF_STARTED, started);
		// commit writes synchronously, so the flag is on disk before connect or disconnect
		// continues.
		editor.commit();
	}

	private String getTopic() {
		return mDeviceId;
	}

	/** 连接服务器, 连上后(包括自动重连后)订阅本设备的主题 */
	private void connect() {
		try {
			// Built once and reused; disconnect() sets the field to null, so the next connect
			// creates a fresh client with a fresh callback.
			if (mClient == null) {
				mClient = new MqttAsyncClient(getBrokerUrl(), mDeviceId, new MemoryPersistence());
				mClient.setCallback(new PushCallback(mClient));
			}
			// A client that is still connecting is not yet connected, so a repeat call can hit
			// Paho's connect-in-progress MqttException, which the catch below only logs.
			if (mClient.isConnected()) {
				return;
			}
			MqttConnectOptions options = new MqttConnectOptions();
			// With a clean session the broker keeps no subscriptions or queued messages across
			// connections.
			options.setCleanSession(true);
			options.setKeepAliveInterval(MQTT_KEEP_ALIVE);
			// Paho then retries by itself after connectionLost, and each success calls
			// connectComplete with reconnect set to true.
			options.setAutomaticReconnect(true);
			Log.d(TAG, "connecting to " + getBrokerUrl() + " as " + mDeviceId);
			// Asynchronous: returns before the connection exists; success is reported through
			// connectComplete.
			mClient.connect(options);
		} catch (MqttException e) {
			Log.e(TAG, "connect failed: " + e);
		}
	}

	/** 已连接时向服务器发心跳, 断开时重连 */
	private void keepAlive() {
		// A keep-alive that arrives after push was turned off only stops the service.
		if (!isStarted()) {
			// 推送没有开启
			stopSelf();
			return;
		}
		if (mClient != null && mClient.isConnected()) {
			try {
				// Asks Paho to send a keep-alive ping now; a failure is only logged, and automatic
				// reconnect handles a dead link.
				mClient.checkPing(null, null);
			} catch (MqttException e) {
				Log.e(TAG, "ping failed: " + e);
			}
		} else {
			connect();
		}
	}

	private void disconnect() {
		// The field is cleared first, so that this client's PushCallback sees client != mClient
		// and disconnects itself if a pending connect completes later.
		MqttAsyncClient client = mClient;
		mClient = null;
		if (client == null || !client.isConnected()) {
			// 还在连接中的客户端连上后由 PushCallback 断开
			return;
		}
		try {
			client.disconnect();
		} catch (MqttException e) {
			Log.e(TAG, "disconnect failed: " + e);
		}
	}

	/**
	 * 一个客户端的回调。连上时若服务已停止(不再是 mClient), 就断开它。
	 */
	private class PushCallback implements MqttCallbackExtended {

		/**
		 * The client this callback belongs to; comparing it with mClient detects a client that was
		 * replaced or stopped.
		 */
		private final MqttAsyncClient client;

		PushCallback(MqttAsyncClient client) {
			this.client = client;
		}

		@Override
		public void connectComplete(boolean reconnect, String serverURI) {
			Log.d(TAG, "connected to " + serverURI + (reconnect ? " (reconnect)" : ""));
			try {
				// Stale client, for example a stop arrived while the client was still connecting:
				// close it instead of subscribing.
				if (client != mClient) {
					client.disconnect();
					return;
				}
				// cleanSession: 每次连上都要重新订阅
				client.subscribe(getTopic(), MQTT_QOS);
			} catch (MqttException e) {
				Log.e(TAG, "subscribe failed: " + e);
			}
		}

		@Override
		public void connectionLost(Throwable cause) {
			// 自动重连
			Log.d(TAG, "connection lost: " + cause);
		}

		@Override
		public void messageArrived(final String topic, final MqttMessage message) {
			// 在主线程处理, 与界面的数据库操作和广播同一线程
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Checked on the main thread when the message is handled, not when it arrived.
					boolean foreground = BPAppUtil.isAppOnForeground(getApplicationContext());
					// One BPHandlePushMsg per message; createAll does all the handling with the
					// raw payload, QoS and retained flag.
					new BPHandlePushMsg(topic, message.getPayload(), message.getQos(),
							message.isRetained(), foreground, PushService.this, mNotifMan, mMac)
							.createAll();
				}
			});
		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
		}
	}
}
