/*
 * Stores chat messages, system messages, notices, shares and the sensitive-word list in a local
 * SQLite database, and keeps per-conversation counters in summary tables. One instance, one open
 * helper and one writable connection are held in static fields: getInstance builds the helper, and
 * every method reaches the database through getSqLiteDatabase. Most save methods follow the same
 * pattern of looking up a row by (fid, uid, type), then either updating it with an incremented
 * count or inserting it with count "1". getSentiveWordFormServer runs on a background thread,
 * fetching a word file from the server and storing it through saveSentiveContent.
 */
package com.bp.sdkplatform.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bp.sdkplatform.application.BPApplication;
import com.bp.sdkplatform.chat.BPChatHelper;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.util.BPUserInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class BPDBUtil {
	
	/**
	 * Static, so every caller shares the same helper and the same connection for the life of the
	 * process.
	 */
	private static BPSQLiteOpenHelper dbHelper = null;
	private static SQLiteDatabase db = null;
	private static BPDBUtil bpdbUtil  = null;
	
	private BPDBUtil(){
		
	}
	
	/**
	 * The helper is built from the application object rather than an activity, so it does not tie
	 * itself to a screen; each null check runs on its own, so one object is created once and then
	 * reused.
	 */
	public static BPDBUtil getInstance(){
		
		if (dbHelper == null){
			dbHelper = new BPSQLiteOpenHelper(BPApplication.getInstance());
		}
		if (bpdbUtil == null){
				bpdbUtil = new BPDBUtil();
		}	
		return bpdbUtil;	
	}
	
	/**
	 * The connection is opened on first use and then cached; each method reassigns the db field
	 * through this call, so they all work on one shared connection.
	 */
	public SQLiteDatabase getSqLiteDatabase() {
		
		if(db == null) {
			db = dbHelper.getWritableDatabase();
		}
		return db;
	}
	/**
	 * save system message 
	 * 
	 * @param map
	 */
	public void saveSystemMsg(HashMap<String, String> map) {
		// A key missing from the map is stored as a null column value.
		ContentValues values = new ContentValues();
		values.put("fid", map.get("fid"));
		values.put("msgid", map.get("msgid"));
		values.put("title", map.get("title"));
		values.put("type", map.get("type"));
		values.put("time", map.get("time"));
		values.put("content", map.get("content"));
		db = getSqLiteDatabase();
		db.insert("sysmsginfo", null, values);
		// Each system message also appends its id to msgidinfo, which is where getMsgId reads the
		// newest id from.
		saveMsgId(map.get("msgid"));
		
	}
	
	public void saveMsgId(String msgId) {
		db = getSqLiteDatabase();
		ContentValues values = new ContentValues();
		values.put("msgid", msgId);
		db.insert("msgidinfo", null, values);
	}
	public String getMsgId() {
		// Sorting by id descending with LIMIT 1 gives at most one row, the latest insert; on an
		// empty table the loop never runs and null is returned.
		String sql = "select * from msgidinfo order by id desc LIMIT 1";
		db = getSqLiteDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		String msgId = null;
			while(cursor.moveToNext()){
				msgId = cursor.getString(cursor.getColumnIndex("msgid")); 
			}
		cursor.close();
		return msgId;
	}
	/**
	 * get the last time of system msg
	 */
	public String getSystemMsgLastTime() {
		// Same latest-row lookup as getMsgId, returning the time column, or null when there are no
		// system messages.
		String sql = "select * from sysmsginfo order by id desc LIMIT 1";
		db = getSqLiteDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		String lastTime = null;
		while(cursor.moveToNext()){
			lastTime = cursor.getString(cursor.getColumnIndex("time")); 
		}
		if(cursor != null){
			cursor.close();
		}
		return lastTime;		
	}
	
	/**
	 * Upserts the summary row for one conversation; the map's tid goes into the uid column, and
	 * time is the current Unix time in seconds, not the message's own time.
	 */
	public void saveMessageCenter(HashMap<String, String> map, String type) {
		db = getSqLiteDatabase();
		ContentValues cv = new ContentValues();
		cv.put("type", type);
		cv.put("fid", map.get("fid"));
		cv.put("uid", map.get("tid"));
		cv.put("time", System.currentTimeMillis() / 1000 + "");
		cv.put("image", BPUserInfo.getInstance().getGameIconUrl());
		// Parsed outside the try, so a missing or non-numeric msgtype throws NumberFormatException
		// to the caller; any value other than 1 to 4 leaves content unset.
		int msgType = Integer.parseInt(map.get("msgtype"));
		switch (msgType) {
		case 1:
			cv.put("content", map.get("content"));
			break;
		case 2:
			cv.put("content", "图片");
			break;
		case 3:
			cv.put("content", "声音");
			break;
		case 4:
			cv.put("content", "地图");
			break;
		}
		cv.put("status", "0");
		cv.put("nickname", map.get("nickname"));
		Cursor cur = null;
		try {
			cur = db.query("messagecenter", new String[] { "count" }, 
					"fid=? and uid=? and type=?", 
					new String[] { map.get("fid"), map.get("tid"), type }, null, null, null);

			if (cur != null && cur.moveToNext()) {
				String count = cur.getString(cur.getColumnIndex("count"));
				// Only type "1" accumulates: a stored count of "4" becomes "5", while any other
				// type resets the count to "1".
				if (!"1".equals(type)) {
					cv.put("count", "1");
				} else {
					cv.put("count", (Integer.parseInt(count) + 1) + "");
				}
				db.update("messagecenter", cv, "fid=? and uid=? and type=?", new String[] {
						map.get("fid"), map.get("tid"), type });
			} else {
				cv.put("count", "1");
				db.insert("messagecenter", null, cv);
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(cur != null) {
			cur.close();
		}
	}

	/**
	 * Always increments an existing row's count. The later puts replace the earlier ones, so the
	 * row is written with status "0".
	 */
	public void saveGamemessage(HashMap<String, String> map, String type) {
		ContentValues cv = new ContentValues();
		cv.put("type", type);
		cv.put("fid", map.get("fid"));
		cv.put("uid", map.get("tid"));
		cv.put("time", map.get("time"));
		cv.put("image", map.get("image"));
		cv.put("content", map.get("content"));
		cv.put("status", "1");
		cv.put("nickname", map.get("nickname"));
		Cursor cur = null;
		db = getSqLiteDatabase();
		cv.put("type", type);
		cv.put("status", "0");
		try {
			cur = db.query("messagecenter", new String[] { "count" }, "fid=? and uid=? and type=?",
					new String[] { map.get("fid"), map.get("tid"), type }, null, null, null);
			if (cur != null && cur.moveToNext()) {
				String count = cur.getString(cur.getColumnIndex("count"));
				cv.put("count", (Integer.parseInt(count) + 1) + "");
				db.update("messagecenter", cv, "fid=? and uid=? and type=?", new String[] {
						map.get("fid"), map.get("tid"), type });
			} else {
				cv.put("count", "1");
				db.insert("messagecenter", null, cv);
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(cur != null) {
			cur.close();
		}
	}
	
	/**
	 * Same upsert as saveGamemessage, but without an image column.
	 */
	public void savePlatformInfo(HashMap<String, String> map, String type) {
		ContentValues cv = new ContentValues();
		cv.put("type", type);
		cv.put("fid", map.get("fid"));
		cv.put("uid", map.get("tid"));
		cv.put("time", map.get("time"));
		cv.put("content", map.get("content"));
		cv.put("status", "1");
		cv.put("nickname", map.get("nickname"));
		Cursor cur = null;
		db = getSqLiteDatabase();
		cv.put("type", type);
		cv.put("status", "0");
		try {
			cur = db.query("messagecenter", new String[] { "count" }, "fid=? and uid=? and type=?", new String[] {
					map.get("fid"), map.get("tid"), type }, null, null, null);
			if (cur != null && cur.moveToNext()) {
				String count = cur.getString(cur.getColumnIndex("count"));
				cv.put("count", (Integer.parseInt(count) + 1) + "");
				db.update("messagecenter", cv, "fid=? and uid=? and type=?", new String[] {
						map.get("fid"), map.get("tid"), type });
			} else {
				cv.put("count", "1");
				db.insert("messagecenter", null, cv);
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(cur != null) {
			cur.close();
		}
	}
	/**
	 * Runs two upserts with one ContentValues. The first writes to messagenoticetips keyed by
	 * (fid, uid, type) with status "1".
	 */
	public void saveNoticeTipsCenter(HashMap<String, String> map, String type) {
		ContentValues cv = new ContentValues();
		cv.put("type", type);
		cv.put("fid", map.get("fid"));
		cv.put("uid", map.get("tid"));
		cv.put("time", map.get("time"));
		cv.put("image", map.get("image"));
		cv.put("content", map.get("content"));
		cv.put("status", "1");
		cv.put("nickname", map.get("nickname"));
		Cursor cur = null;
		db = getSqLiteDatabase();
		try {
			cur = db.query("messagenoticetips", new String[] { "count" }, "fid=? and uid=? and type=?",
					new String[] { map.get("fid"), map.get("tid"), type }, null, null, null);
			if (cur != null && cur.moveToNext()) {
				String count = cur.getString(cur.getColumnIndex("count"));
				cv.put("count", (Integer.parseInt(count) + 1) + "");
				db.update("messagenoticetips", cv, "fid=? and uid=? and type=?",
						new String[] { map.get("fid"), map.get("tid"), type });
			} else {
				cv.put("count", "1");
				db.insert("messagenoticetips", null, cv);
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(cur != null) {
			cur.close();
		}
		// The second upsert reuses the same values, switched to type "2" and status "0", and is
		// keyed only by uid and type, so all notices for one tid share a single messagecenter row
		// whatever their fid. Its count is recomputed from that row: for example, 5 becomes 6 even
		// if the notice row went from 2 to 3.
		db = getSqLiteDatabase();
		cv.put("type", "2");
		cv.put("status", "0");
		try {
			cur = db.query("messagecenter", new String[] { "count" }, 
					"uid=? and type=?", 
					new String[] { map.get("tid"), "2" }, null, null, null);
			if (cur != null && cur.moveToNext()) {
				String count = cur.getString(cur.getColumnIndex("count"));
				cv.put("count", (Integer.parseInt(count) + 1) + "");
				db.update("messagecenter", cv, "uid=? and type=?", new String[] {
						map.get("tid"), "2" });
			} else {
				cv.put("count", "1");
				db.insert("messagecenter", null, cv);
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(cur != null) {
			cur.close();
		}
	}

	
	/**
	 *  save offline chat messages to database
	 */
	public void saveOfflineChatMsgToDB(ArrayList<HashMap<String, String>> map) {

		// Each entry goes through saveChatMsgToDB, so every offline message also bumps the
		// conversation's messagecenter count.
		for(HashMap<String, String> hashMap : map) {
			saveChatMsgToDB(hashMap);
		}

	}
	
	/**
	 * save a received chat message to DB 
	 */
	public void saveChatMsgToDB(HashMap<String, String> map) {

		String msgType = map.get("msgtype");
		// A message without msgtype is dropped without being stored.
		if(msgType == null){
			return;
		}
		ContentValues values = new ContentValues();
		
		values.put("fid", map.get("fid"));
		values.put("tid", map.get("tid"));
		values.put("image", BPUserInfo.getInstance().getGameIconUrl());
		values.put("nickname", map.get("nickname"));
		// Received messages start with msgstatus 0 and are marked "N" in ismyMsg, which sets them
		// apart from the user's own messages.
		values.put("msgstatus", Integer.valueOf(0));
		values.put("ismyMsg", "N");
		
		String msgTime = map.get("time");
		values.put("time", msgTime);
		   
		values.put("msgtype", msgType);
		// Only the columns belonging to the message type are filled; an unrecognised type stores
		// the common columns alone.
		if(msgType.equals("1")){
			values.put("content", map.get("content"));
		}
		else if(msgType.equals("2")){
			values.put("picname", map.get("picname"));
		}
		else if(msgType.equals("3")){
			values.put("soundfile", map.get("soundfile"));
			values.put("soundlength", map.get("soundlength"));
		}
		else if(msgType.equals("4")){
			values.put("gps", map.get("gps"));
			values.put("position", map.get("position"));
		}
//		judge whether show time or not
		String lastMsgTime = getLastMsgTime();
		// With no earlier chat row, the current time replaces the message's time, both in the row
		// and in the caller's map, and the time label is shown.
		if(lastMsgTime == null){
			long currentTime = System.currentTimeMillis() / 1000;
			String showTime = String.valueOf(currentTime);
			values.put("time", showTime);
			map.put("time", showTime);
			values.put("showTime", "Y");
		}
		else{
			// Compared with the newest row in personalchat across all conversations. For example,
			// a last time of 1000 and a message time of 1180 gives a gap of 180, so "Y"; 1179
			// gives "N". A null or non-numeric time throws here.
			long currentMsgTime = Long.parseLong(msgTime.trim());
			long lastTime = Long.parseLong(lastMsgTime.trim());
			if(currentMsgTime - lastTime >= 180L){
				values.put("showTime", "Y");
			}
			else{
				values.put("showTime", "N") ;
			}
		}
		db = getSqLiteDatabase();
		db.insert("personalchat", null, values);
		// Runs after the insert and records the conversation in messagecenter as type "1", which
		// increments its count.
		saveMessageCenter(map, "1");
		
	}
	 
	/**
	 *  get last chat message time
	 */
	public String getLastMsgTime(){
		// Returns the time of the most recently inserted chat row, or null on an empty table.
		String result = null;
		String sql = "select * from personalchat order by id desc LIMIT 1";
		db = getSqLiteDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		
		while(cursor.moveToNext()){
			result  = cursor.getString(cursor.getColumnIndex("time"));
		}
		
		if(cursor != null){
			cursor.close();
		}
		
		return result;
	}
	
	/**
	 * make chats between two users as readed 
	 * @param fid
	 * @param tid
	 */
	public void updatePersonalDBToMakeReaded(String fid,String tid) {
		ContentValues values = new ContentValues();
		values.put("msgstatus", "3");
		db = getSqLiteDatabase();
		// AND binds tighter than OR, so this matches unread rows in both directions of the pair;
		// only rows with msgstatus "1" move to "3".
		db.update("personalchat", values, 
				"fid = ? and tid = ? and msgstatus = ? or fid = ? and tid = ? and msgstatus = ?", 
				new String[] { fid, tid, "1", tid, fid, "1" });
	}
	/**
	 *  share information 
	 * @param map
	 * @param type
	 */
	public void saveShareInfo(HashMap<String, String> map,String type){
		// Keyed by the map's uid rather than tid, and has no count column: an existing row is
		// simply overwritten with the new values.
		Cursor cur = null;
		db = getSqLiteDatabase();
		ContentValues cv = new ContentValues();
		cv.put("fid", map.get("fid"));
		cv.put("uid", map.get("uid"));
		cv.put("uid", map.get("uid"));
		cv.put("time", map.get("time"));
		cv.put("image", map.get("image"));
		cv.put("content", map.get("content"));
		cv.put("status", "1");
		cv.put("operateid", map.get("operateid"));
		cv.put("nickname", map.get("nickname"));
		cv.put("type", type);
		try{
			cur = db.query("messageshareinfo", new String[]{"count"}, 
					"fid=? and uid=? and type=?", 
					new String[]{map.get("fid"), map.get("uid"), type}, null, null, null);

			if(cur != null && cur.moveToNext()) {
				db.update("messageshareinfo", cv, 
						"fid=? and uid=? and type=?",
						new String[]{map.get("fid"), map.get("uid"), type});
			}
			else{
				db.insert("messageshareinfo", null, cv);
			}
			cur.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		if(cur != null){
			cur.close();
		}
	}
	
	public void saveSentiveContent(String name,String content) {
		db = getSqLiteDatabase();
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("content", content);
		db.insert("filterinfo", null, values);
	}
	
	public String getSentiveContent() {
		db = getSqLiteDatabase();
		// With no ORDER BY, the row returned last is whichever one SQLite yields last; the result
		// is null when the table is empty.
		Cursor cursor = db.query("filterinfo", null, null, null, null, null, null);
		String content = null;
		while(cursor.moveToNext()) {
			content = cursor.getString(cursor.getColumnIndex("content"));
		}
		cursor.close();
		return content;
	}
	
	/**
	 * Reads the stored file name the same way; the background fetch sends it so the server can
	 * compare it with the current list.
	 */
	private String getSentiveFileName() {
		db = getSqLiteDatabase();
		Cursor cursor = db.query("filterinfo", null, null, null, null, null, null);
		String name = null;
		while(cursor.moveToNext()) {
			name = cursor.getString(cursor.getColumnIndex("name"));
		}
		cursor.close();
		return name;
	}
	
	public void getSentiveWordFormServer() {
		new Thread(new Runnable() {
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
//					get name
					String fileName = getSentiveFileName();
					// When no list has been stored yet, the name "a" is sent instead.
					if(fileName == null){
						fileName = "a";
					}
//					get content
					params.put("fileName", fileName);
					String url = BPConstant.SENTIVE_WORDS_ROOT_URL + "/sensitiveWord/sensitiveWords";
					String result = BPChatHelper.sendMsgToServer(url, params);
					// A reply of "0" means there is nothing to download. Any other reply is
					// treated as a download location whose last path segment becomes the stored
					// file name.
					if(result.equals("0")) {
						return;
					}
					else{
						BPChatHelper helper = new BPChatHelper();
						String content = helper.download(result);
						int start = result.lastIndexOf("/");
						fileName = result.substring(start + 1); 
						// Converts the downloaded separators into "|" and drops a trailing "|":
						// "a、b、" becomes "a|b|" and then "a|b", while "a|b" is left unchanged
						// because its last "|" is not the final character.
						content = content.trim().replace("、", "|"); 
						int lastCharIndex = content.lastIndexOf("|");
						if (lastCharIndex >= 0 && content.substring(lastCharIndex).equals("|")) {
							content = content.substring(0, lastCharIndex);
						}
						saveSentiveContent(fileName, content);
					}
				} catch (Exception e) {
					// Every failure, including a null reply, is printed and swallowed on the
					// worker thread, so the caller is never told of it.
					e.printStackTrace();
				}
				
			};
		}).start();
		
	}
	
}
