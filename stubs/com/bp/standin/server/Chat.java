/* Stand-in for the platform's servers: the message and service hosts (chat, system messages, sensitive words). */
package com.bp.standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Chat messages between players (fid = uid) and a game's service (tid = gameId), system
 * messages, and the sensitive-word list. Chat uploads are stored in Files and answered by name.
 */
public class Chat {

	private static final String[] CHAT_FIELDS = { "content", "picname", "soundfile", "soundlength", "gps", "position" };

	private final Files files;
	private final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> systemMessages = new ArrayList<Map<String, String>>();
	private final Set<String> acked = new HashSet<String>();
	private String[] words = { "傻逼", "操你", "fuck" };
	private String wordFile;
	private int wordVersion;
	private int nextMsgId = 1;

	Chat(Files files) {
		this.files = files;
		setSensitiveWords(words);
	}

	// ---- state, for tests ----

	/**
	 * Adds a chat message from fid to tid (a service message: fid = gameId, tid = uid) with the
	 * given fields (msgtype, content / picname / soundfile + soundlength / gps + position,
	 * nickname, image); time defaults to now. Returns the stored message.
	 */
	public synchronized Map<String, String> addMessage(String fid, String tid, Map<String, String> fields) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("fid", fid);
		m.put("tid", tid);
		m.put("time", Accounts.now());
		m.put("nickname", "");
		m.put("image", "");
		m.put("read", "0");
		m.putAll(fields);
		messages.add(m);
		return m;
	}

	public synchronized List<Map<String, String>> messages() {
		return new ArrayList<Map<String, String>>(messages);
	}

	/** Adds a system message of a game for one uid ("" for everyone); returns its msg_id. */
	public synchronized String addSystemMessage(String gameId, String uid, String title, String content) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("fid", gameId);
		m.put("uid", uid);
		m.put("msg_id", String.valueOf(nextMsgId++));
		m.put("title", title);
		m.put("type", "1");
		m.put("content", content);
		m.put("time", Accounts.now());
		systemMessages.add(m);
		return m.get("msg_id");
	}

	/** Whether uid acknowledged (receiveServiceMessage) that system message. */
	public synchronized boolean acknowledged(String uid, String msgId) {
		return acked.contains(uid + "|" + msgId);
	}

	/** Publishes a new word list (a new file name, so the SDK fetches it again). Words must be regex-safe. */
	public synchronized void setSensitiveWords(String... newWords) {
		words = newWords.clone();
		wordFile = "words/sensitive_" + (++wordVersion) + ".txt";
		files.put(wordFile, String.join("、", words).getBytes(StandardCharsets.UTF_8));
	}

	public synchronized boolean isSensitive(String text) {
		String lower = text.toLowerCase(Locale.ROOT);
		for (String w : words) {
			if (!w.isEmpty() && lower.contains(w.toLowerCase(Locale.ROOT))) {
				return true;
			}
		}
		return false;
	}

	// ---- msg.example/index.php/... ----

	/** userchat/sendMsg: bare "2" delivered, "0" failed (no sender, receiver or known type). */
	synchronized Reply sendMsg(Request r) {
		String type = r.param("msgtype");
		if (r.param("fid").isEmpty() || r.param("tid").isEmpty() || !type.matches("[1-4]")) {
			return Reply.text(0);
		}
		Map<String, String> fields = new LinkedHashMap<String, String>(r.params());
		fields.put("time", r.param("time").isEmpty() ? Accounts.now() : r.param("time"));
		addMessage(r.param("fid"), r.param("tid"), fields);
		return Reply.text(2);
	}

	/** userchat/markReaded: the messages from fid to tid are read. */
	synchronized Reply markReaded(Request r) {
		for (Map<String, String> m : messages) {
			if (m.get("fid").equals(r.param("fid")) && m.get("tid").equals(r.param("tid"))) {
				m.put("read", "1");
			}
		}
		return Reply.text(1);
	}

	/** files/uploadChatPic and files/uploadChatSound: the stored file's name, or "0" without a file. */
	Reply upload(Request r) {
		if (r.files().isEmpty()) {
			return Reply.text(0);
		}
		boolean sound = r.path().endsWith("Sound");
		Request.Part part = r.files().values().iterator().next();
		return Reply.text(files.add(sound ? "chat/sound" : "chat/pic", sound ? "s" : "p", sound ? ".amr" : ".jpg", part.data));
	}

	// ---- service.gameplatform.example/index.php/... ----

	/** chat/getSDKOffLineChats: unread messages from the game's service to uid after uptime; "0" if none. */
	synchronized Reply offlineChats(Request r) {
		String uid = r.param("uid");
		long since = number(r.param("uptime"));
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : messages) {
			if (!uid.isEmpty() && m.get("tid").equals(uid) && m.get("fid").equals(r.param("game_id"))
					&& "0".equals(m.get("read")) && number(m.get("time")) > since) {
				Map<String, String> out = new LinkedHashMap<String, String>();
				for (String k : new String[] { "fid", "nickname", "image", "tid", "time", "msgtype" }) {
					out.put(k, m.get(k));
				}
				for (String k : CHAT_FIELDS) {
					if (m.containsKey(k)) {
						out.put(k, m.get(k));
					}
				}
				list.add(out);
			}
		}
		return list.isEmpty() ? Reply.text(0) : Reply.json(list);
	}

	/** systemMsg/getSDKOffLineSystemMsg: the game's messages for uid (or everyone) after uptime, not yet acknowledged. */
	synchronized Reply offlineSystemMessages(Request r) {
		String uid = r.param("uid");
		long since = number(r.param("uptime"));
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : systemMessages) {
			boolean forUser = m.get("uid").isEmpty() || m.get("uid").equals(uid);
			if (forUser && m.get("fid").equals(r.param("game_id")) && number(m.get("time")) > since
					&& !acked.contains(uid + "|" + m.get("msg_id"))) {
				Map<String, String> out = new LinkedHashMap<String, String>(m);
				out.remove("uid");
				list.add(out);
			}
		}
		return list.isEmpty() ? Reply.text(0) : Reply.json(list);
	}

	/** systemMsg/receiveServiceMessage. */
	synchronized Reply receiveServiceMessage(Request r) {
		acked.add(r.param("uid") + "|" + r.param("msg_id"));
		return Reply.text(1);
	}

	/** sensitiveWord/sensitiveWords: "0" when fileName is the current list, else the list's URL. */
	synchronized Reply sensitiveWords(Request r) {
		String current = wordFile.substring(wordFile.lastIndexOf('/') + 1);
		return Reply.text(current.equals(r.param("fileName")) ? "0" : Files.HOST + wordFile);
	}

	private static long number(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
