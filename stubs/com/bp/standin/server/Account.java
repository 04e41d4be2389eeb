/* Stand-in for the platform's servers: one account of the account server. */
package com.bp.standin.server;

/** A platform account. Tests may read and change the fields. */
public class Account {
	public final String uid;
	public String username;
	public String password;
	public String nickname;
	public String image;
	/** "" or 11 digits. */
	public String phone = "";
	public String email = "";
	/** "0" or "1". */
	public String sex = "0";
	/** "" or yyyy-MM-dd. */
	public String birthday = "";
	public String province = "";
	public String city = "";
	public String signature = "";
	public String level = "1";
	public String currency = "0";
	public String integral = "0";
	public int experience;
	/** The Weibo uid and QQ openid the account logs in with, "" if none. */
	public String sinaKey = "";
	public String qqKey = "";
	public String sinaNickname = "";
	public String qqNickname = "";
	/** channelId + ":" + thirdUid of a mini-SDK (thirdLogin) account, "" if none. */
	public String thirdKey = "";
	public boolean frozen;
	public final long createTime = System.currentTimeMillis() / 1000;

	Account(String uid, String username, String password, String nickname) {
		this.uid = uid;
		this.username = username;
		this.password = password;
		this.nickname = nickname;
		this.image = Files.HOST + "head/default_" + uid + ".png";
	}
}
