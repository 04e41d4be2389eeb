/* Stand-in for the platform's servers: the game side (config, update check, login ad, roles, devices). */
package com.bp.standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Games by id; a channel seen for the first time gets a new game (thirdLogin sends no game id,
 * so the channel is what names the game).
 */
public class Games {

	private final Files files;
	private final Map<String, Game> games = new LinkedHashMap<String, Game>();
	private final Map<String, Map<String, String>> devices = new HashMap<String, Map<String, String>>();
	private int next = 1;

	Games(Files files) {
		this.files = files;
	}

	// ---- state, for tests ----

	/** The game of that id if known, else the channel's game, else a new game for the channel. */
	public synchronized Game find(String gameId, String channelId) {
		if (games.containsKey(gameId)) {
			return games.get(gameId);
		}
		for (Game g : games.values()) {
			if (g.channelId.equals(channelId)) {
				return g;
			}
		}
		int n = next++;
		Game g = new Game(gameId.isEmpty() ? String.valueOf(10000 + n) : gameId, String.valueOf(20000 + n), channelId);
		games.put(g.gameId, g);
		return g;
	}

	public synchronized List<Game> all() {
		return new ArrayList<Game>(games.values());
	}

	/** Offers version (forced or not) as the game's update, with an APK at its download URL. */
	public synchronized void setUpdate(Game g, String version, boolean forced) {
		g.latestVersion = version;
		g.forcedUpdate = forced;
		Map<String, byte[]> apk = new LinkedHashMap<String, byte[]>();
		apk.put("AndroidManifest.xml", ("stand-in update of game " + g.gameId + ", version " + version).getBytes(StandardCharsets.UTF_8));
		files.put(g.apkUrl().substring(Files.HOST.length()), Files.zip(apk));
	}

	/** The last device report (device/getInfo) of that uid, or null. */
	public synchronized Map<String, String> device(String uid) {
		return devices.get(uid);
	}

	/** -1, 0 or 1 as version a is older than, equal to or newer than b (numeric parts compared as numbers). */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0";
			String q = i < y.length ? y[i] : "0";
			int c = p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
			if (c != 0) {
				return c < 0 ? -1 : 1;
			}
		}
		return 0;
	}

	// ---- api.gamesdk.example ----

	/** action=system, operation=getConfig. */
	synchronized Reply getConfig(Request r) {
		Game g = find(r.param("gameId"), r.param("channelId"));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("result", 1);
		m.put("nav_me", g.navMe);
		m.put("nav_bbs", g.navBbs);
		m.put("nav_customer_service", g.navCustomerService);
		m.put("nav_msg", g.navMsg);
		m.put("nav_raiders", g.navRaiders);
		m.put("changeAccountUrl", g.changeAccountUrl);
		m.put("gameName", g.name);
		m.put("gameIcon", g.icon);
		m.put("gameId", g.gameId);
		m.put("cmsmid", g.cmsmid);
		m.put("csPhone", g.csPhone);
		return Reply.json(m);
	}

	/** action=ad, operation=getLoginAdInfo: the ad of the channel's game; result "0" on a bad sign or no ad. */
	synchronized Reply getLoginAdInfo(Request r) {
		String channelId = r.param("channelId");
		Game g = find("", channelId);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		if (!Accounts.signOk(r, channelId + ";" + r.param("version") + ";" + r.param("macAddress") + ";") || g.adImage == null) {
			m.put("result", "0");
			return Reply.json(m);
		}
		Map<String, Object> h = new LinkedHashMap<String, Object>();
		h.put("image", g.adImage);
		h.put("url", g.adUrl);
		Map<String, Object> v = new LinkedHashMap<String, Object>();
		v.put("lImage", g.adLeftImage);
		v.put("lUrl", g.adLeftUrl);
		v.put("rImage", g.adRightImage);
		v.put("rUrl", g.adRightUrl);
		m.put("result", "1");
		m.put("horizontal", h);
		m.put("vertical", v);
		return Reply.json(m);
	}

	// ---- sdk.example, sdk.update.example, sdk.gameplatform.example: action=game ----

	/** checkGameVersion: 0 no update, 1 optional, 2 forced, with the APK URL. */
	synchronized Reply checkGameVersion(Request r) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		String version = r.param("version");
		if (version.isEmpty()) {
			m.put("status", "fail");
			m.put("msg", "version missing");
			return Reply.json(m);
		}
		Game g = find(r.param("game_id"), r.param("channel_id"));
		boolean update = g.latestVersion != null && compareVersions(version, g.latestVersion) < 0;
		m.put("status", "ok");
		m.put("result", update ? (g.forcedUpdate ? 2 : 1) : 0);
		m.put("download", update ? g.apkUrl() : "");
		m.put("msg", update ? "new version " + g.latestVersion : "");
		return Reply.json(m);
	}

	/** getGameIcon (named in the tree, never called). */
	synchronized Reply getGameIcon(Request r) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("icon", find(r.param("gameid"), "").icon);
		return Reply.json(m);
	}

	// ---- api.example (and api.gamesdk.example): roles and devices ----

	/** addRole / updateRole / roleLogout. updateRole answers the login time that roleLogout sends back. */
	synchronized Reply role(Request r) {
		String op = r.param("operation");
		String roleId = r.has("role_id") ? r.param("role_id") : r.param("roleid");
		String channelId = r.has("channel_id") ? r.param("channel_id") : r.param("channelId");
		Game g = find(r.param("game_id"), channelId);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		Map<String, String> role = g.roles.get(roleId);
		if (roleId.isEmpty() || (role == null && op.equals("roleLogout"))) {
			m.put("result", 0);
			return Reply.json(m);
		}
		if (role == null) {
			role = new LinkedHashMap<String, String>();
			g.roles.put(roleId, role);
		}
		String loginTime = role.get("login_time");
		role.putAll(r.params());
		role.remove("action");
		role.remove("operation");
		m.put("result", 1);
		if (op.equals("updateRole")) {
			loginTime = Accounts.now();
			m.put("time", loginTime);
		} else if (op.equals("roleLogout")) {
			role.put("logout_time", Accounts.now());
		}
		if (loginTime != null) {
			role.put("login_time", loginTime);
		}
		return Reply.json(m);
	}

	/** action=device, operation=getInfo. */
	synchronized Reply deviceInfo(Request r) {
		devices.put(r.param("uid"), new LinkedHashMap<String, String>(r.params()));
		return Reply.text(1);
	}
}
