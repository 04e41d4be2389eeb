/* Stand-in for the platform's servers: one game as the platform's servers know it. */
package com.bp.standin.server;

import java.util.LinkedHashMap;
import java.util.Map;

/** A game of a channel: its ids, the config the SDK reads, its update and its login ad. Tests may change the fields. */
public class Game {
	public final String gameId;
	public final String cmsmid;
	public final String channelId;
	public String name;
	public String icon;
	/** The service phone: "" or 11 digits (the SDK shows its last four). */
	public String csPhone = "";
	/** Pendant menu switches: 1 open, -1 not open. */
	public int navMe = 1, navBbs = 1, navCustomerService = 1, navMsg = 1, navRaiders = 1;
	/** The account conversion page; "" hides its row. */
	public String changeAccountUrl = Pages.CONVERT_PAGE;
	/** The newest version (null: no update) and whether it must be installed. */
	public String latestVersion;
	public boolean forcedUpdate;
	/** The login ad: landscape picture and target, portrait left and right. No ad when adImage is null. */
	public String adImage, adUrl, adLeftImage, adLeftUrl, adRightImage, adRightUrl;
	/** Roles by role id: the fields last sent, plus "login_time" (last updateRole) and "logout_time". */
	public final Map<String, Map<String, String>> roles = new LinkedHashMap<String, Map<String, String>>();

	Game(String gameId, String cmsmid, String channelId) {
		this.gameId = gameId;
		this.cmsmid = cmsmid;
		this.channelId = channelId;
		this.name = "游戏" + gameId;
		this.icon = Files.HOST + "icon/game_" + gameId + ".png";
		this.adImage = Files.HOST + "ad/h_" + gameId + ".png";
		this.adUrl = Files.HOST + "html/ad/" + gameId + ".html";
		this.adLeftImage = Files.HOST + "ad/l_" + gameId + ".png";
		this.adLeftUrl = adUrl;
		this.adRightImage = Files.HOST + "ad/r_" + gameId + ".png";
		this.adRightUrl = adUrl;
	}

	/** The download URL of the update APK. */
	public String apkUrl() {
		return Files.HOST + "apk/" + gameId + "_" + latestVersion + ".apk";
	}
}
