/* Stand-in for the platform's servers: the account server (accounts, sessions, profiles, verification codes). */
package com.bp.standin.server;

import com.bp.sdkplatform.util.MD5Utils;
import com.sdk.util.DES;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Accounts and their sessions. Names and passwords travel DES-encrypted (com.sdk.util.DES), signs
 * are MD5 (MD5Utils.toMD5) of the callers' formulas. Codes "sent" by SMS or mail land in the
 * outbox, where tests read them.
 */
public class Accounts {

	private final Games games;
	private final Chat chat;
	private final Files files;
	/**
	 * Accounts, tokens and codes live only in these maps, so a new instance starts empty and
	 * nothing outlasts the process, unlike a real account server.
	 */
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final List<String> outbox = new ArrayList<String>();
	private final Set<String> frozenDevices = new HashSet<String>();
	private final Random random = new Random();
	private int nextUid = 100001;

	Accounts(Games games, Chat chat, Files files) {
		this.games = games;
		this.chat = chat;
		this.files = files;
	}

	// ---- state, for tests ----

	/** Creates an account with that name and password (nickname = name). */
	public synchronized Account add(String username, String password) {
		Account a = new Account(String.valueOf(nextUid++), username, password, username);
		accounts.put(a.uid, a);
		return a;
	}

	public synchronized Account byUid(String uid) {
		return accounts.get(uid);
	}

	public synchronized Account byName(String username) {
		for (Account a : accounts.values()) {
			if (a.username.equals(username)) {
				return a;
			}
		}
		return null;
	}

	public synchronized List<Account> all() {
		return new ArrayList<Account>(accounts.values());
	}

	public synchronized boolean validToken(String uid, String token) {
		return uid != null && uid.equals(tokens.get(token));
	}

	/** Logins from this MAC address are refused (-12). */
	public synchronized void freezeDevice(String mac) {
		frozenDevices.add(mac);
	}

	/** The code last sent to that phone or mail for that uid, or null. */
	public synchronized String code(String uid, String target) {
		return codes.get(uid + "|" + target);
	}

	/** Texts "sent" by SMS or mail, as "target: text". */
	public synchronized List<String> outbox() {
		return new ArrayList<String>(outbox);
	}

	// ---- helpers ----

	static String des(String plain) {
		try {
			return DES.encryptDES(plain);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The decrypted text, "" for "", null when it does not decrypt. */
	static String undes(String text) {
		if (text.isEmpty()) {
			return "";
		}
		try {
			return DES.decryptDES(text);
		} catch (Exception e) {
			return null;
		}
	}

	static boolean signOk(Request r, String formula) {
		return MD5Utils.toMD5(formula).equalsIgnoreCase(r.param("sign"));
	}

	static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private Account create(String nickname) {
		Account a = add("", randomText(8));
		a.username = "bp" + a.uid;
		a.nickname = nickname.isEmpty() ? a.username : nickname;
		return a;
	}

	private String randomText(int n) {
		String chars = "abcdefghjkmnpqrstuvwxyz23456789";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(chars.charAt(random.nextInt(chars.length())));
		}
		return b.toString();
	}

	private String newCode(String uid, String target) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(uid + "|" + target, code);
		return code;
	}

	private String token(Account a) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, a.uid);
		return token;
	}

	private Account withPhone(String phone) {
		for (Account a : accounts.values()) {
			if (a.phone.equals(phone)) {
				return a;
			}
		}
		return null;
	}

	private Account withEmail(String email) {
		for (Account a : accounts.values()) {
			if (a.email.equalsIgnoreCase(email)) {
				return a;
			}
		}
		return null;
	}

	private static Map<String, Object> result(Object code) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("result", code);
		return m;
	}

	/** -35 for a frozen account, -12 for a frozen device, else null. */
	private String refusal(Account a, String mac) {
		if (a.frozen) {
			return "-35";
		}
		return frozenDevices.contains(mac) ? "-12" : null;
	}

	/** The login answer: every key of the SDK's login parsers, username and password DES. */
	private Reply login(Account a, Game g, boolean newUser, boolean withPassword) {
		Map<String, Object> m = result("1");
		m.put("uid", a.uid);
		m.put("username", des(a.username));
		if (withPassword) {
			m.put("password", des(a.password));
		}
		m.put("qqweibo", "0");
		m.put("sinaweibo", a.sinaKey.isEmpty() ? "0" : "1");
		m.put("qqAccount", a.qqKey.isEmpty() ? "0" : "1");
		m.put("newUser", newUser ? "1" : "0");
		m.put("nickname", a.nickname);
		m.put("image", a.image);
		m.put("sex", a.sex);
		m.put("birthday", a.birthday);
		m.put("signature", a.signature);
		m.put("token", token(a));
		m.put("province", a.province);
		m.put("city", a.city);
		m.put("email", a.email);
		m.put("phone", a.phone);
		m.put("qq_nickname", "");
		m.put("sina_nickname", a.sinaNickname);
		m.put("qa_nickname", a.qqNickname);
		m.put("time", now());
		m.put("cmsmid", g.cmsmid);
		m.put("gameId", g.gameId);
		m.put("csPhone", g.csPhone);
		m.put("customer_service_id", g.gameId);
		m.put("gameName", g.name);
		m.put("gameIcon", g.icon);
		return Reply.json(m);
	}

	// ---- account host: account.gamesdk.example/sdk/index.php, action=user ----

	/** Mini-SDK login: the account of (channelId, thirdUid), created on first sight. */
	synchronized Reply thirdLogin(Request r) {
		String channelId = r.param("channelId");
		String thirdUid = r.param("thirdUid");
		if (!signOk(r, "!@#" + channelId + "@" + thirdUid + "@" + r.param("mac") + "@" + r.param("deviceType") + "#@!")) {
			return Reply.json(result("0"));
		}
		if (thirdUid.isEmpty()) {
			return Reply.json(result("-10"));
		}
		String key = channelId + ":" + thirdUid;
		Account a = null;
		for (Account each : accounts.values()) {
			if (each.thirdKey.equals(key)) {
				a = each;
			}
		}
		boolean isNew = a == null;
		if (isNew) {
			a = create("玩家" + nextUid);
			a.thirdKey = key;
		}
		String refused = refusal(a, r.param("mac"));
		if (refused != null) {
			return Reply.json(result(refused));
		}
		return login(a, games.find("", channelId), isNew, true);
	}

	synchronized Reply userLogin(Request r) {
		String name = undes(r.param("username"));
		String password = undes(r.param("password"));
		if (name == null || password == null) {
			return Reply.json(result("-15"));
		}
		if (name.isEmpty() || password.isEmpty()) {
			return Reply.json(result("-10"));
		}
		Account a = byName(name);
		if (a == null) {
			return Reply.json(result("-30"));
		}
		if (!a.password.equals(password)) {
			return Reply.json(result("-20"));
		}
		String refused = refusal(a, r.param("macAddress"));
		if (refused != null) {
			return Reply.json(result(refused));
		}
		return login(a, games.find(r.param("gameId"), r.param("channelId")), false, false);
	}

	synchronized Reply sinaLogin(Request r) {
		return keyLogin(r, true);
	}

	synchronized Reply qqLogin(Request r) {
		return keyLogin(r, false);
	}

	/** Weibo / QQ login: key = DES(Weibo uid or QQ openid); the account is created on first sight. */
	private Reply keyLogin(Request r, boolean sina) {
		String key = undes(r.param("key"));
		if (key == null) {
			return Reply.json(result("-15"));
		}
		if (key.isEmpty()) {
			return Reply.json(result("-10"));
		}
		Account a = null;
		for (Account each : accounts.values()) {
			if (key.equals(sina ? each.sinaKey : each.qqKey)) {
				a = each;
			}
		}
		boolean isNew = a == null;
		if (isNew) {
			a = create(r.param("nickname"));
			if (sina) {
				a.sinaKey = key;
			} else {
				a.qqKey = key;
			}
		}
		if (sina) {
			a.sinaNickname = r.param("nickname");
		} else {
			a.qqNickname = r.param("nickname");
		}
		String refused = refusal(a, r.param("macAddress"));
		if (refused != null) {
			return Reply.json(result(refused));
		}
		return login(a, games.find("", r.param("channelId")), isNew, false);
	}

	/** One-touch registration: a new account with a made-up name and password. */
	synchronized Reply fastEnter(Request r) {
		if (frozenDevices.contains(r.param("macAddress"))) {
			return Reply.json(result(-12));
		}
		Account a = create("");
		Game g = games.find(r.param("gameId"), r.param("channelId"));
		Map<String, Object> m = result(1);
		m.put("uid", a.uid);
		m.put("username", des(a.username));
		m.put("password", des(a.password));
		m.put("nickname", a.nickname);
		m.put("token", token(a));
		m.put("gameId", g.gameId);
		m.put("cmsmid", g.cmsmid);
		return Reply.json(m);
	}

	synchronized Reply userReg(Request r) {
		String name = undes(r.param("username"));
		String password = undes(r.param("password"));
		if (name == null || password == null) {
			return Reply.json(result(0));
		}
		if (name.trim().isEmpty() || password.isEmpty()) {
			return Reply.json(result(-10));
		}
		if (byName(name) != null) {
			return Reply.json(result(-30));
		}
		Account a = add(name, password);
		Game g = games.find(r.param("gameId"), r.param("channelId"));
		Map<String, Object> m = result(1);
		m.put("uid", a.uid);
		m.put("nickname", a.nickname);
		m.put("token", token(a));
		m.put("gameId", g.gameId);
		m.put("cmsmid", g.cmsmid);
		return Reply.json(m);
	}

	/** Bare int: 1 ok, -15 invalid user, -20 no user, -25 unchanged, -30 old name wrong, -50 taken. */
	synchronized Reply changeUsername(Request r) {
		Account a = byUid(r.param("uid"));
		if (a == null) {
			return Reply.text(-20);
		}
		if (!validToken(a.uid, r.param("token"))) {
			return Reply.text(-15);
		}
		String oldName = undes(r.param("oldUsername"));
		String newName = undes(r.param("newUsername"));
		if (oldName == null || newName == null || newName.trim().isEmpty()) {
			return Reply.text(0);
		}
		if (!a.username.equals(oldName)) {
			return Reply.text(-30);
		}
		if (newName.equals(oldName)) {
			return Reply.text(-25);
		}
		if (byName(newName) != null) {
			return Reply.text(-50);
		}
		a.username = newName;
		return Reply.text(1);
	}

	/**
	 * Bare text: 1 ok, 0 fail, -10 old password (or Weibo / QQ key) wrong, -30 no account,
	 * -35 frozen, -12 unchanged. type 0 checks the password, 1 the Weibo uid, 3 the QQ openid
	 * (a mini-SDK account has none and sends an empty key).
	 */
	synchronized Reply changePassword(Request r) {
		Account a = byUid(r.param("uid"));
		if (a == null) {
			return Reply.text(-30);
		}
		if (a.frozen) {
			return Reply.text(-35);
		}
		String key = undes(r.param("key"));
		String newPassword = undes(r.param("newPassword"));
		if (!validToken(a.uid, r.param("token")) || key == null || newPassword == null || newPassword.isEmpty()) {
			return Reply.text(0);
		}
		String type = r.param("type");
		String expected = "1".equals(type) ? a.sinaKey : "3".equals(type) ? a.qqKey : a.password;
		if (!expected.equals(key)) {
			return Reply.text(-10);
		}
		if (newPassword.equals(a.password)) {
			return Reply.text(-12);
		}
		a.password = newPassword;
		return Reply.text(1);
	}

	/** Bare text: 1 logged out (token dropped), 0 not logged in, -10 no uid. */
	synchronized Reply userLogout(Request r) {
		if (r.param("uid").isEmpty()) {
			return Reply.text(-10);
		}
		if (!validToken(r.param("uid"), r.param("token"))) {
			return Reply.text(0);
		}
		tokens.remove(r.param("token"));
		return Reply.text(1);
	}

	/** pressHome / backToApp: time statistics, kept in the request list only. */
	Reply timing(Request r) {
		return Reply.text(1);
	}

	// ---- profile: sdk.platform.example and sdk.example, action=user ----

	synchronized Reply getUserInfo(Request r) {
		if (r.param("uid").isEmpty()) {
			return Reply.json(result("-10"));
		}
		Account a = byUid(r.param("uid"));
		if (a == null) {
			return Reply.json(result("0"));
		}
		Map<String, Object> m = result("1");
		m.put("sex", a.sex);
		m.put("nickname", a.nickname);
		m.put("birthday", a.birthday);
		m.put("province", a.province);
		m.put("city", a.city);
		m.put("signature", Base64.getEncoder().encodeToString(a.signature.getBytes(StandardCharsets.UTF_8)));
		m.put("phone", a.phone);
		m.put("email", a.email);
		m.put("level", a.level);
		m.put("image", a.image);
		m.put("currency", a.currency);
		m.put("integral", a.integral);
		m.put("qq_nickname", "");
		m.put("sina_nickname", a.sinaNickname);
		m.put("qa_nickname", a.qqNickname);
		m.put("experience", a.experience);
		return Reply.json(m);
	}

	/** Changes the fields sent (and the head picture, if a file is uploaded): 1 ok, -30 sensitive words, 0 fail. */
	synchronized Reply setUserInfo(Request r) {
		Account a = byUid(r.param("uid"));
		if (a == null || !r.param("birthday").matches("(\\d{4}-\\d{2}-\\d{2})?")) {
			return Reply.json(result(0));
		}
		if (chat.isSensitive(r.param("nickname")) || chat.isSensitive(r.param("signature"))) {
			return Reply.json(result(-30));
		}
		for (String field : new String[] { "nickname", "signature", "birthday", "province", "city", "sex" }) {
			if (r.has(field)) {
				String v = r.param(field);
				if (field.equals("nickname")) {
					a.nickname = v;
				} else if (field.equals("signature")) {
					a.signature = v;
				} else if (field.equals("birthday")) {
					a.birthday = v;
				} else if (field.equals("province")) {
					a.province = v;
				} else if (field.equals("city")) {
					a.city = v;
				} else {
					a.sex = v;
				}
			}
		}
		for (Request.Part picture : r.files().values()) {
			a.image = Files.HOST + files.add("head", "h" + a.uid + "_", ".jpg", picture.data);
		}
		Map<String, Object> m = result(1);
		m.put("image", a.image);
		return Reply.json(m);
	}

	/** Bare int: 1 sent, 0 fail, -20 the phone is already bound. */
	synchronized Reply sendVCode2Phone(Request r) {
		Account a = byUid(r.param("uid"));
		String phone = r.param("phone");
		if (a == null || !phone.matches("\\d{11}")) {
			return Reply.text(0);
		}
		if (withPhone(phone) != null) {
			return Reply.text(-20);
		}
		outbox.add(phone + ": 验证码 " + newCode(a.uid, phone));
		return Reply.text(1);
	}

	/** Bare int: 1 bound, -20 wrong code, 0 fail. */
	synchronized Reply boundPhone(Request r) {
		Account a = byUid(r.param("uid"));
		if (a == null) {
			return Reply.text(0);
		}
		String phone = r.param("phone");
		String code = codes.get(a.uid + "|" + phone);
		if (code == null || !code.equals(r.param("vcode"))) {
			return Reply.text(-20);
		}
		codes.remove(a.uid + "|" + phone);
		a.phone = phone;
		return Reply.text(1);
	}

	/** Bare int: 1 mail sent (the address is bound when its link is opened), 0 fail, -20 already bound. */
	synchronized Reply sendVCode2Email(Request r) throws UnsupportedEncodingException {
		Account a = byUid(r.param("uid"));
		String email = r.param("email");
		if (a == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return Reply.text(0);
		}
		if (withEmail(email) != null) {
			return Reply.text(-20);
		}
		String link = "http://sdk.example/index.php?action=user&operation=confirmEmail&uid=" + a.uid + "&email="
				+ URLEncoder.encode(email, "UTF-8") + "&vcode=" + newCode(a.uid, email);
		outbox.add(email + ": 请打开 " + link + " 完成邮箱绑定");
		return Reply.text(1);
	}

	/** The link of the binding mail. */
	synchronized Reply confirmEmail(Request r) {
		Account a = byUid(r.param("uid"));
		String email = r.param("email");
		if (a == null || !r.param("vcode").equals(codes.get(a.uid + "|" + email))) {
			return Reply.html("邮箱绑定", "<p>链接无效或已过期。</p>");
		}
		codes.remove(a.uid + "|" + email);
		a.email = email;
		return Reply.html("邮箱绑定", "<p>邮箱 " + Reply.escape(email) + " 已绑定到帐号 " + Reply.escape(a.username) + "。</p>");
	}

	/** The verify-phone dialog's code: JSON result 1 sent, -15 token expired, 0 fail. */
	synchronized Reply sendVCode(Request r) {
		String uid = r.param("uid");
		String token = r.param("token");
		String phone = r.param("val");
		if (!validToken(uid, token)) {
			return Reply.json(result(-15));
		}
		if (!signOk(r, uid + ";" + token + ";" + r.param("type") + ";" + phone + ";" + r.param("rtime") + ";") || !phone.matches("\\d{11}")) {
			return Reply.json(result(0));
		}
		outbox.add(phone + ": 验证码 " + newCode(uid, phone));
		return Reply.json(result(1));
	}

	/** JSON result 1 verified (the phone is bound), -15 token, -25 wrong code, -30 no code was sent to that phone, 0 fail. */
	synchronized Reply verifyPhoneBound(Request r) {
		String uid = r.param("uid");
		String token = r.param("token");
		String phone = r.param("phone");
		String vcode = r.param("vcode");
		if (!validToken(uid, token)) {
			return Reply.json(result(-15));
		}
		if (!signOk(r, uid + ";" + token + ";" + vcode + ";" + phone + ";" + r.param("rtime") + ";")) {
			return Reply.json(result(0));
		}
		String code = codes.get(uid + "|" + phone);
		if (code == null) {
			return Reply.json(result(-30));
		}
		if (!code.equals(vcode)) {
			return Reply.json(result(-25));
		}
		codes.remove(uid + "|" + phone);
		byUid(uid).phone = phone;
		return Reply.json(result(1));
	}

	/**
	 * forgotPasswordByPhone / ByEmail (sdk.api.example): a new password is sent to the bound phone
	 * or mail. Bare text: 1 sent, -10 blank, -20 bad data, -30 no account, -40 not the bound one.
	 */
	synchronized Reply forgotPassword(Request r) {
		boolean byPhone = r.param("operation").endsWith("Phone");
		String name = undes(r.param("username"));
		String target = r.param(byPhone ? "phone" : "email");
		if (name == null) {
			return Reply.text(-20);
		}
		if (name.isEmpty() || target.isEmpty()) {
			return Reply.text(-10);
		}
		Account a = byName(name);
		if (a == null) {
			return Reply.text(-30);
		}
		if (!(byPhone ? a.phone.equals(target) : a.email.equalsIgnoreCase(target))) {
			return Reply.text(-40);
		}
		a.password = randomText(8);
		outbox.add(target + ": 帐号 " + a.username + " 的新密码 " + a.password);
		return Reply.text(1);
	}
}
