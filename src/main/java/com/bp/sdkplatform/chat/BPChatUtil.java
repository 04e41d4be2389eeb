/*
 * Fetches the game icon URL, offline chat messages and offline system messages from HTTP
 * endpoints, each on its own background thread. Every response goes to a Handler bound to the main
 * looper, which picks a parse step from the message code. The parse steps store the icon URL in
 * BPUserInfo and save chat and system rows through the shared static BPDBUtil. The newest stored
 * times decide the uptime of the next offline request. Each system message also raises a local
 * broadcast and is acknowledged to the server, and registerSystemBroadcast must have run for
 * MessageBroadcastReceiver to receive it.
 */
package com.bp.sdkplatform.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.bp.sdkplatform.application.BPApplication;
import com.bp.sdkplatform.application.MessageBroadcastReceiver;
import com.bp.sdkplatform.db.BPDBUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.PrefUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class BPChatUtil{
	public static BPChatUtil chatUtil = null;
	public static BPDBUtil dbUtil = null;
	/**
	 * These are the msg.what codes the worker threads post to the handler; each one selects a
	 * single parse step.
	 */
	public static final int PARSE_GAME_ICON = 1111;
	public static final int PARSE_OFFLINE_SERVICE_CHAT_MSG = 1112;
	public static final int PARSE_SYSTEM_OFFLINE_MSG = 1113;
	
	/**
	 * Creates the shared instance on first use and also sets the static dbUtil. The offline
	 * download and parse methods read dbUtil, so they rely on this having run first.
	 */
	public static BPChatUtil getInstance(){
		if(chatUtil == null){
			chatUtil = new BPChatUtil();
		}
		if(dbUtil == null){
			dbUtil = BPDBUtil.getInstance();
		}
		return chatUtil;
	}
	
	public void getGameIcon(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "game");
					params.put("operation", "getGameIcon");
					params.put("gameid", BPUserInfo.getInstance().getGameId());
					params.put("token", BPUserInfo.getInstance().getToken());
					params.put("mac", BPUserInfo.getInstance().getMacAddress());
					params.put("driverOS","2");
					// This is a blocking network call, so it runs off the main thread. Any
					// exception is printed and no message is posted, so the icon stays as it was.
					String result = BPChatHelper.sendMsgToServer("http://sdk.gameplatform.example/index.php", params);
					handler.obtainMessage(PARSE_GAME_ICON, result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	/**
	 * Bound to the main looper, so all JSON parsing and database writes below run on the UI
	 * thread, whichever worker posted the message.
	 */
	Handler handler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PARSE_GAME_ICON:
				// String.valueOf turns a null response into the text "null". That text fails JSON
				// parsing and is caught in parseGameIcon.
				String gameIconJson = String.valueOf(msg.obj);
				parseGameIcon(gameIconJson);
				break;
			case PARSE_OFFLINE_SERVICE_CHAT_MSG:
				// An empty response or "0" is skipped without parsing, so nothing is saved.
				String offlineServiceChatMsg = String.valueOf(msg.obj);
				// 解析
				if(!offlineServiceChatMsg.equals("") && !offlineServiceChatMsg.equals("0")){
					parseOfflineServiceChatMsg(offlineServiceChatMsg);
				}
				break;
			case PARSE_SYSTEM_OFFLINE_MSG:
				// 系统消息
				String systemOfflineMsg = String.valueOf(msg.obj);
				Log.e("离线消息", systemOfflineMsg);
				// As with chat messages, an empty or "0" response skips parsing, so nothing is
				// stored, broadcast or acknowledged.
				if(!systemOfflineMsg.equals("") && !systemOfflineMsg.equals("0")){
					parseOfflineSystemMsg(systemOfflineMsg);
				}
				break;
				
			}
		}
		
	};
	
	//游戏图标
	String gameIcon = "";
	/**
	 * When the response has no icon, or a JSON null icon, the earlier gameIcon value is kept,
	 * which starts as empty. That value is pushed to BPUserInfo on every successful parse, while
	 * malformed JSON leaves BPUserInfo untouched.
	 */
	private void parseGameIcon(String json){
		try {
			JSONObject jsonObject = new JSONObject(json);
			if(!jsonObject.isNull("icon")){
				gameIcon = jsonObject.getString("icon");
			}
			BPUserInfo.getInstance().setGameIconUrl(gameIcon);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	/**
	 * 服务端离线消息
	 */
	
	
	//获取服务端离线聊天消息
		public void downLoadOfflineServiceChatMsg() {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("uid", BPUserInfo.getInstance().getUid());
						params.put("game_id", BPUserInfo.getInstance().getGameId());
						// uptime is the result of getLastMsgTime, or "1" when it returns null.
						params.put("uptime", dbUtil.getLastMsgTime()==null?"1":dbUtil.getLastMsgTime());
						String result = BPChatHelper.sendMsgToServer("http://service.gameplatform.example/index.php/chat/getSDKOffLineChats", params);
						handler.obtainMessage(PARSE_OFFLINE_SERVICE_CHAT_MSG, result).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		
		/**
		 * Flattens each array entry into a string map and saves it. A missing field in any entry
		 * throws and ends the loop, so earlier entries stay saved and later ones are dropped.
		 */
		private void parseOfflineServiceChatMsg(String json){
			try {
				JSONArray jsonArray = new JSONArray(json);
				int size = jsonArray.length();
				for(int i=0;i<size;i++){
					HashMap<String, String> msgMap = new HashMap<String, String>();
					
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String fid = jsonObject.getString("fid");
					String nickName = jsonObject.getString("nickname");
					String image = jsonObject.getString("image");
					String tid = jsonObject.getString("tid");
					String time = jsonObject.getString("time");
					String msgType = jsonObject.getString("msgtype");
		
					//1 文本消息，2 图片，3语音，4地图
					if(msgType.equals("1")){
						String content = jsonObject.getString("content");
						msgMap.put("content", content);
					}else if(msgType.equals("2")){
						String picName = jsonObject.getString("picname");
						msgMap.put("picname", picName);
					}else if(msgType.equals("3")){
						String soundFile = jsonObject.getString("soundfile");
						String soundLength = jsonObject.getString("soundlength");
						msgMap.put("soundfile", soundFile);
						msgMap.put("soundlength", soundLength);
					}else if(msgType.equals("4")){
						String gps = jsonObject.getString("gps");
						String position = jsonObject.getString("position");
						msgMap.put("gps", gps);
						msgMap.put("position", position);
					}
					
					// These common fields are added for every type, so a msgtype outside 1 to 4 is
					// saved with them alone.
					msgMap.put("fid", fid);
					msgMap.put("tid", tid);
					msgMap.put("image", image);
					msgMap.put("nickname", nickName);
					msgMap.put("msgstatus", "0");
					msgMap.put("ismyMsg", "N");
					msgMap.put("time", time);
					msgMap.put("msgtype", msgType);
					dbUtil.saveChatMsgToDB(msgMap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//获取系统离线消息
		public void getOffLineSystemMsg() {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Log.e("开机", "----------getOffLineSystemMsg---------");
						HashMap<String, String> params = new HashMap<String, String>();
						// The uid comes from stored preferences rather than BPUserInfo. A missing
						// last system time becomes an empty uptime rather than "1".
						params.put("uid", PrefUtil.getPref("uid", ""));
						params.put("game_id", BPUserInfo.getInstance().getGameId());
						String lastTime = dbUtil.getSystemMsgLastTime();
						if(lastTime == null){
							lastTime = "";
						}
						params.put("uptime", lastTime);
						String result = BPChatHelper.sendMsgToServer("http://service.gameplatform.example/index.php/systemMsg/getSDKOffLineSystemMsg", params);
						Log.e("开机", "----------result---------");
						handler.obtainMessage(PARSE_SYSTEM_OFFLINE_MSG, result).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		
		
		/**
		 * Handles each entry in order: store the row, broadcast its title and content, then send a
		 * receipt. A JSON error stops the loop, so earlier entries are fully handled and later
		 * ones are not touched.
		 */
		private void parseOfflineSystemMsg(String json){
			try {
				Log.e("开机", "----------parseOfflineSystemMsg---------");
				JSONArray jsonArray = new JSONArray(json);
				int size = jsonArray.length();
				for(int i=0;i<size;i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String fid = jsonObject.getString("fid");
					String msgid = jsonObject.getString("msg_id");
					String title = jsonObject.getString("title");
					String type = jsonObject.getString("type");
					String content = jsonObject.getString("content");
					String time = jsonObject.getString("time");
					
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("fid", fid);
					data.put("msgid", msgid);
					data.put("title", title);
					data.put("type", type);
					data.put("content", content);
					data.put("time", time);
					dbUtil.saveSystemMsg(data);
					
					sendSystemBroadCast("systemMsgType",content,title);
					
					sendReceiveNoteToServer(PrefUtil.getPref("uid", ""),msgid,type);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Starts one thread per message. The reply is ignored and failures are only printed, so a
		 * lost receipt is never sent again.
		 */
		private void sendReceiveNoteToServer(final String uid, final String msgId, final String type){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("uid", uid);
						params.put("msg_id", msgId);
						params.put("type", type);
						BPChatHelper.sendMsgToServer("http://service.gameplatform.example/index.php/systemMsg/receiveServiceMessage", params);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		
		/**
		 * 发送系统消息
		 * @param systemMsgType
		 */
		private void sendSystemBroadCast(String systemMsgType, String content, String title){
			// Sent through LocalBroadcastManager, so only receivers registered in this process, as
			// registerSystemBroadcast does, get it. A null content or title is left out of the
			// extras, and systemMsgType becomes the systype extra.
			Intent intent = new Intent();
			if(content != null){
				intent.putExtra("msgcontent", content);
			}
			if(title != null){
				intent.putExtra("title", title);
			}
			intent.setAction("greatgame.online.service");
			intent.putExtra("systype", systemMsgType);
			LocalBroadcastManager.getInstance(BPApplication.getInstance()).sendBroadcast(intent);
		}
		
		/**
		 * Registers the shared MessageBroadcastReceiver for the same action that
		 * sendSystemBroadCast uses. Broadcasts sent before this runs do not reach it.
		 */
		public static void registerSystemBroadcast() {
			MessageBroadcastReceiver receiver = MessageBroadcastReceiver
					.getInstance();
			IntentFilter filter = new IntentFilter();
			filter.addAction("greatgame.online.service");
			LocalBroadcastManager.getInstance(BPApplication.getInstance()).registerReceiver(receiver, filter);
		}
}
