/*
 * Handles one push payload: createAll parses it as JSON and then, if the app is in the foreground,
 * cancels notification 0. A systype of "service" is a chat message that is kept only when its tid
 * matches the stored uid; it is saved to the local database and announced by local broadcast with
 * a short preview text. A systype of "systemMsg" is kept only when its fid matches the stored
 * gameId; it is broadcast, acknowledged to the server on a background thread and saved to the
 * database. Any other systype is ignored.
 */
package com.bp.sdkplatform.push;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.bp.sdkplatform.chat.BPChatHelper;
import com.bp.sdkplatform.db.BPDBUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.PrefUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class BPHandlePushMsg{
	private Context context;
	private boolean isAppOnForeground;
	private String payload; 
	private BPDBUtil dbUtil = null;

	public BPHandlePushMsg() {
		super();
	}

	public BPHandlePushMsg(String topicName, byte[] payload, int qos,
			boolean retained, boolean isAppOnForeground, Context context,
			NotificationManager notificationManager, String mac) {
		this.context = context;
		// Decodes the bytes with the platform's default charset.
		this.payload = new String(payload);
		this.isAppOnForeground = isAppOnForeground;
		// Only this constructor sets context, payload and dbUtil, which every step of createAll
		// reads.
		dbUtil = BPDBUtil.getInstance();
	}

	// Parsing runs first; since JSON errors are caught inside it, the notification step still runs
	// after a malformed payload.
	public void createAll() {
		parseMessage();
		createRingVibration();
	}

	private void parseMessage() {
		Log.i("HandlePushMsg", "payload = " + payload);
		parseJsonObject();
	}

	private void parseJsonObject() {
		try {
			JSONObject sysObject = new JSONObject(payload);
			// A payload without systype throws here into the catch below, so nothing is broadcast,
			// sent or saved.
			String sysType = sysObject.getString("systype");
			if (BPPushType.ONLINE_SERVICE.equals(sysType)) {
				handleOnlineService(sysObject);
			} else if (BPPushType.SYSTEM_MSG.equals(sysType)) {
				String fid = sysObject.getString("fid");
				// The "100012" fallback applies only when no gameId is stored; system messages for
				// any other fid are dropped.
				String appId = PrefUtil.getPref("gameId", "100012");
				if(fid.equals(appId)) {
					String content = sysObject.getString("content");
					String title = sysObject.getString("title");
					sendBroadCast("systemMsgType", "AAA", content,title); 
					// If msg_id, msgtype or time is missing, the broadcast above has already been
					// sent, but the server note and database save are skipped because getString
					// throws into the catch.
					String msgId = sysObject.getString("msg_id");
					String msgType = sysObject.getString("msgtype");
					String uid = PrefUtil.getPref("uid", "");
					// Starts a thread and returns at once, so the database save below does not
					// wait for the server.
					sendReceiveNoteToServer(uid, msgId, msgType);
					String time = sysObject.getString("time");
					HashMap<String, String> msgValues = new HashMap<String, String>();
					msgValues.put("fid", fid);
					msgValues.put("msgid", msgId);
					msgValues.put("title", title);
					msgValues.put("type", msgType);
					msgValues.put("content", content);
					msgValues.put("time", time);
					dbUtil.saveSystemMsg(msgValues);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private void handleOnlineService(JSONObject sysObject) {
		try {
			HashMap<String, String> msgValues = new HashMap<String, String>();
			String tid = sysObject.getString("tid");
			String uid = PrefUtil.getPref("uid", "");
			// Only messages addressed to the stored uid are handled; with no uid stored the
			// default "" matches only an empty tid.
			if (tid.equals(uid)) {
				String msgType = sysObject.getString("msgtype");
				msgValues.put("msgtype", msgType);
				if(msgType != null) {
					// Each type adds its own fields: for example "3" stores soundfile and
					// soundlength, while an unknown type such as "5" stores only the common fields
					// added below.
					if(("1").equals(msgType)) {
						String msgcontent = sysObject.getString("content");
						msgValues.put("content", msgcontent);
					}else if(("2").equals(msgType)) {
						String picname = sysObject.getString("picname");
						msgValues.put("picname", picname);
					}else if(("3").equals(msgType)) {
						String soundfile = sysObject.getString("soundfile");
						String soundlength = sysObject.getString("soundlength");
						msgValues.put("soundfile", soundfile);
						msgValues.put("soundlength", soundlength);
					}else if(("4").equals(msgType)) {
						String gps = sysObject.getString("gps");
						String position = sysObject.getString("position");
						msgValues.put("gps", gps);
						msgValues.put("position", position);
					}
				}
				String fid = sysObject.getString("fid");
				String image = sysObject.getString("image");
				String nickname = sysObject.getString("nickname");
				String time = sysObject.getString("time");
				msgValues.put("fid", fid);
				msgValues.put("tid", tid);
				msgValues.put("image", image);
				msgValues.put("nickname", nickname);
				msgValues.put("time", time);
				// The message is saved before the preview is built, so a failure below does not
				// lose it.
				dbUtil.saveChatMsgToDB(msgValues);
				String content = "";
				// A non-numeric msgtype throws NumberFormatException, which the JSONException
				// catch does not handle, so it leaves createAll after the save and the
				// notification step is skipped; an unknown number leaves content as "".
				switch (Integer.parseInt(msgValues.get("msgtype"))) {
				case 1:
					content = msgValues.get("content");
					break;
				case 2:
					content = "[图片]";
					break;
				case 3:
					content = "[声音]";
					break;
				case 4:
					content = "[地图]";
					break;
				}
				// The systype extra tells receivers whether the app was in the foreground; the
				// nickname and preview are the same in both cases.
				if(isAppOnForeground) {
					sendBroadCast("personalChat", msgValues.get("nickname"), content,null);
				}else {
					sendBroadCast("isapponforeground", msgValues.get("nickname"), content,null); 
				}
			} 
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	// Null arguments are left out of the extras while systype is always set; LocalBroadcastManager
	// delivers the intent only to receivers registered in this process.
	private void sendBroadCast(String systemMsgType,String nickame, String content,String title) {
		Intent intent = new Intent();
		if(nickame != null) {
			intent.putExtra("msgnickname", nickame);
		}
		if(content != null) {
			intent.putExtra("msgcontent", content);
		}
		if(title != null) {
			intent.putExtra("title", title);
		}
		intent.setAction("greatgame.online.service");
		intent.setPackage(context.getPackageName());
		intent.putExtra("systype", systemMsgType); 
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	private void sendReceiveNoteToServer(final String uid, final String msgId, final String type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> sysMsgMap = new HashMap<String, String>();
					sysMsgMap.put("uid", uid);
					sysMsgMap.put("msg_id", msgId);
					sysMsgMap.put("type", type);
					String sysMsgUrl = "http://service.sdkplatform.example/index.php/systemMsg/" + "receiveServiceMessage";
					// The server's reply is only logged, and any exception stays on this thread.
					String result = BPChatHelper.sendMsgToServer(sysMsgUrl, sysMsgMap);
					Log.w("系统消息", "------------收到系统消息-------------"+result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// Cancels notification 0 when the app is in the foreground; when it is in the background
	// nothing happens here.
	private void createRingVibration() {
		try {
			if (isAppOnForeground) {
				cancelNotification();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancelNotification() {
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels only this app's notification that was posted with id 0.
		mNM.cancel(0);
	}
}
