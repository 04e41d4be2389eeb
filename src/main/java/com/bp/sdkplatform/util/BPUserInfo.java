/*
 * Keeps the SDK's user, device and game values in one lazily created instance and mirrors most of
 * them into key-value preferences through PrefUtil, so they survive restarts. Setters write the
 * field and, for persisted values, the preference under a named key. Getters follow one of four
 * patterns: reread the preference on every call; read it once while the field is still empty and
 * then cache it; read the preference first and fall back to the field; or return a field kept only
 * in memory. initGameIds fills the game id and client id from a JSON object, and DeviceUtil reads
 * the stored values back when it builds its request map.
 */
package com.bp.sdkplatform.util;

import android.text.TextUtils;

import com.sdk.util.DES;

import org.json.JSONObject;

public class BPUserInfo {
	private static final String TAG = "BPUserInfo";

	/**
	 * Created on the first getInstance call and then reused while the class stays loaded.
	 */
	private static BPUserInfo instance = null;

	private BPUserInfo() {

	}

	/**
	 * Builds the instance on first use. The constructor is private, so this is the only way to get
	 * one.
	 */
	public static BPUserInfo getInstance() {
		if (instance == null) {
			Log.i("sam", "BPUserInfo getInstance: instance == null !");
			instance = new BPUserInfo();
		}

		return instance;
	}

	/**
	 * Always rereads the preference, so the field only holds a copy of the last read. Returns an
	 * empty string when nothing was saved.
	 */
	public String getQqOpenId() {
		qqOpenId = PrefUtil.getPref("qqOpenId", "");
		return qqOpenId;
	}

	public void setQqOpenId(String qqOpenId) {
		this.qqOpenId = qqOpenId;
		PrefUtil.setPref("qqOpenId", qqOpenId);
	}

	public String getSinaUserId() {
		sinaUserId = PrefUtil.getPref("sinaUserId", "");
		return sinaUserId;
	}

	public void setSinaUserId(String sinaUserId) {
		this.sinaUserId = sinaUserId;
		PrefUtil.setPref("sinaUserId", sinaUserId);
	}

	/**
	 * An empty string marks the field as not yet loaded. The preference is read only while the
	 * field is empty, and a non-empty result is then cached. A null stored through the setter is
	 * returned as is, because the empty check fails on null.
	 */
	public String getIWYAcc() {
		if ("".equals(IWYAcc)) {
			IWYAcc = PrefUtil.getPref("IWYAcc", "");
		}
		if ("".equals(IWYAcc)) {
			IWYAcc = PrefUtil.getPref("IWYAcc", "");
		}
		return IWYAcc;
	}

	public void setIWYAcc(String iWYAcc) {
		IWYAcc = iWYAcc;
		PrefUtil.setPref("IWYAcc", IWYAcc);
	}

	public String getIWYPwd() {
		if ("".equals(IWYPwd)) {
			IWYPwd = PrefUtil.getPref("IWYPwd", "");
		}
		return IWYPwd;
	}

	public void setIWYPwd(String iWYPwd) {
		IWYPwd = iWYPwd;
		PrefUtil.setPref("IWYPwd", IWYPwd);
	}

	public String getKey() {
		if ("".equals(key)) {
			key = PrefUtil.getPref("key", "");
		}
		return key;
	}

	public void setKey(String key) {
		this.key = key;
		PrefUtil.setPref("key", key);
	}

	/**
	 * Non-empty input is DES-decrypted before it is stored, so callers pass the encrypted form.
	 * Null or empty input skips decryption.
	 */
	public void setUserName(String username) {
		String tname = username;
		if (tname != null && !"".equals(tname)) {
			try {
				tname = DES.decryptDES(tname);
			} catch (Exception e) {

				// When decryption throws, the raw input is kept and persisted instead of the
				// decrypted text.
				e.printStackTrace();
			}
		}
		this.username = tname;
		PrefUtil.setPref("username", this.username);
	}

	/**
	 * Same lazy load as the other getters. A value set in memory hides any later change made to
	 * the preference by other code.
	 */
	public String getUserName() {
		if ("".equals(username)) {
			username = PrefUtil.getPref("username", "");
		}
		return username;
	}

	/**
	 * Integer preference reread on every call. It defaults to 0 when none has been saved.
	 */
	public int getLoginBy() {
		loginByWhich = PrefUtil.getPref("loginByWhich", 0);
		return loginByWhich;
	}

	public void setLoginBy(int which) {
		this.loginByWhich = which;
		PrefUtil.setPref("loginByWhich", loginByWhich);
	}

	/**
	 * The third-party account and nickname fields, together with exp, scores, coins and
	 * payPassword, live only in memory and are lost when the process restarts.
	 */
	public String getAcc_sinaweibo() {
		return acc_sinaweibo;
	}

	public void setAcc_sinaweibo(String acc_sinaweibo) {
		this.acc_sinaweibo = acc_sinaweibo;
	}

	public String getAcc_tencentqq() {
		return acc_tencentqq;
	}

	public void setAcc_tencentqq(String acc_tencentqq) {
		this.acc_tencentqq = acc_tencentqq;
	}

	public String getAcc_tencentweibo() {
		return acc_tencentweibo;
	}

	public void setAcc_tencentweibo(String acc_tencentweibo) {
		this.acc_tencentweibo = acc_tencentweibo;
	}

	public String getNickname_sinaweibo() {
		return nickname_sinaweibo;
	}

	public void setNickname_sinaweibo(String nickname_sinaweibo) {
		this.nickname_sinaweibo = nickname_sinaweibo;

	}

	public String getNickname_tencentqq() {
		return nickname_tencentqq;
	}

	public void setNickname_tencentqq(String nickname_tencentqq) {
		this.nickname_tencentqq = nickname_tencentqq;

	}

	public String getNickname_tencentweibo() {
		return nickname_tencentweibo;
	}

	public void setNickname_tencentweibo(String nickname_tencentweibo) {
		this.nickname_tencentweibo = nickname_tencentweibo;

	}

	public int getExp() {
		return exp;
	}

	public void setExp(int exp) {
		this.exp = exp;
	}

	/**
	 * Reread from the preference on every call, with a default of 0.
	 */
	public double getLongitude() {
		longitude = PrefUtil.getPref("longitude", (float) 0);
		return longitude;
	}

	public void setLongitude(double longtitude) {
		this.longitude = longtitude;
		// Stored as a float, so the value read back has float precision only. A double with more
		// than about seven significant digits comes back rounded.
		PrefUtil.setPref("longitude", (float) this.longitude);
	}

	public double getLatitude() {
		latitude = PrefUtil.getPref("latitude", (float) 0);
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
		PrefUtil.setPref("latitude", (float) this.latitude);
	}

	/**
	 * The result always comes from the preference. The in-memory field is only written by setUid
	 * and printed in the log here.
	 */
	public String getUid() {
		String user_id =  PrefUtil.getPref("uid", "");
		Log.d("sam", "get uid = "+uid);
		return user_id;
	}

	public void setUid(String uid) {
		this.uid = uid;
		Log.d("sam", "save uid = "+uid);
		PrefUtil.setPref("uid", uid);
	}

	public String getToken() {
		if ("".equals(token)) {
			token = PrefUtil.getPref("token", "");
		}
		return token;
	}

	public void setToken(String token) {
		this.token = token;
		PrefUtil.setPref("token", token);
	}

	/**
	 * Reads only the preference and falls back to a fixed default id when none is saved.
	 */
	public String getChannelId() {
		return PrefUtil.getPref("channelId", "10002");
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
		PrefUtil.setPref("channelId", channelId);
	}

	/**
	 * Preference only, with an empty string when unset.
	 */
	public String getClientId() {
		return PrefUtil.getPref("clientId", "");
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
		PrefUtil.setPref("clientId", clientId);
	}

	/**
	 * Preference only, defaulting to 1.
	 */
	public int getLanguageId() {
		return PrefUtil.getPref("languageId", 1);
	}

	public void setLanguageId(int languageId) {
		this.languageId = languageId;
		PrefUtil.setPref("languageId", languageId);
	}

	public String getMacAddress() {
		if ("".equals(macAddress)) {
			macAddress = PrefUtil.getPref("macAddress", "");
		}
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
		PrefUtil.setPref("macAddress", macAddress);
	}

	public String getOsVersion() {
		if ("".equals(osVersion)) {
			osVersion = PrefUtil.getPref("osVersion", "");
		}
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
		PrefUtil.setPref("osVersion", osVersion);
	}

	/**
	 * Returns the preference value. The first read only feeds the log line.
	 */
	public String getGameId() {
		String gameIdStr = PrefUtil.getPref("gameId", "");
		Log.d("sam", "get gameId = "+gameIdStr);
		return PrefUtil.getPref("gameId", "");
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
		Log.d("sam", "save gameId = "+gameId);
		PrefUtil.setPref("gameId", gameId);
	}

	/**
	 * The preference wins. The in-memory name is used only when the stored value is empty.
	 */
	public String getGameName() {
		String gameNam=PrefUtil.getPref("gameName", "");
		if(gameNam.equals("")){
			gameNam=gameName;
		}
		return gameNam;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
		PrefUtil.setPref("gameName", gameName);
	}

	public String getGameVersion() {
		if ("".equals(gameVersion)) {
			gameVersion = PrefUtil.getPref("gameVersion", "");
		}
		return gameVersion;
	}

	public void setGameVersion(String gameVersion) {
		this.gameVersion = gameVersion;
		PrefUtil.setPref("gameVersion", gameVersion);
	}

	public String getServerId() {
		if ("".equals(serverId)) {
			serverId = PrefUtil.getPref("serverId", "");
		}
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
		PrefUtil.setPref("serverId", serverId);
	}

	public String getServerName() {
		if ("".equals(serverName)) {
			serverName = PrefUtil.getPref("serverName", "");
		}
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
		PrefUtil.setPref("serverName", serverName);
	}

	public String getRoleId() {
		String roleIdStr = PrefUtil.getPref("roleId", "");
		Log.d("sam", "get roleId = "+roleIdStr);
		return roleIdStr;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
		Log.d("sam", "save roleId = "+roleId);
		PrefUtil.setPref("roleId", roleId);
	}

	public String getRoleName() {
		if ("".equals(roleName)) {
			roleName = PrefUtil.getPref("roleName", "");
		}
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
		PrefUtil.setPref("roleName", roleName);
	}

	public String getNewUser() {
		if ("".equals(newUser)) {
			newUser = PrefUtil.getPref("newUser", "");
		}
		return newUser;
	}

	public void setNewUser(String newUser) {
		this.newUser = newUser;
		PrefUtil.setPref("newUser", newUser);
	}

	/**
	 * The login flag exists only as a preference and has no backing field. It is false when never
	 * set.
	 */
	public boolean isLogin() {
		return PrefUtil.getPref("mIsLogin", false);
	}

	public void setIsLogin(boolean mIsLogin) {
		PrefUtil.setPref("mIsLogin", mIsLogin);
	}

	public String getScores() {
		return scores;
	}

	public void setScores(String scores) {
		this.scores = scores;
	}

	public String getCoins() {
		return coins;
	}

	public void setCoins(String coins) {
		this.coins = coins;
	}

	/**
	 * The reverse of most getters: a non-empty in-memory value wins, otherwise the stored
	 * preference is returned. A null field is first turned into an empty string so the equals
	 * check cannot throw.
	 */
	public String getUserPicUrl() {
		if (userPicUrl == null) {
			userPicUrl = "";
		}
		String imageUrl = PrefUtil.getPref("userPicUrl", "");
		if(!userPicUrl.equals(""))
		{
			imageUrl = userPicUrl;
		}
		return imageUrl;
	}

	public void setUserPicUrl(String userPicUrl) {
		this.userPicUrl = userPicUrl;
		PrefUtil.setPref("userPicUrl", userPicUrl);
	}

	/**
	 * Lazy load as elsewhere, but defaults to "18" when nothing is saved. setBirthday keeps this
	 * value in step with the birthday.
	 */
	public String getAge() {
		if ("".equals(age)) {
			age = PrefUtil.getPref("age", "18");
		}
		return age;
	}

	public void setAge(String age) {
		this.age = age;
		PrefUtil.setPref("age", age);
	}

	/**
	 * True when either a phone number or an email is present. Both getters load their preferences,
	 * so this also works after a restart.
	 */
	public boolean isAccBind() {
		return !(TextUtils.isEmpty(getPhone()) && TextUtils.isEmpty(getEmail()));
	}

	public String getPayPassword() {
		return payPassword;
	}

	/**
	 * Kept only in memory and never persisted. The log line records the event without the value.
	 */
	public void setPayPassword(String payPassword) {
		this.payPassword = payPassword;
		Log.d(TAG, "save payPassword");
	}

	public String getNickName() {
		String name=PrefUtil.getPref("nickName", "");
		if(name.equals("")){
		name=nickName;
		}
		return name;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
		PrefUtil.setPref("nickName", nickName);
	}

	public String getSex() {
		if ("".equals(sex)) {
			sex = PrefUtil.getPref("sex", "");
		}
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
		PrefUtil.setPref("sex", sex);
	}

	public String getBirthday() {
		if ("".equals(birthday)) {
			birthday = PrefUtil.getPref("birthday", "");
		}
		return birthday;
	}

	/**
	 * The birthday is persisted before the age is derived. A birthday that string2Age cannot parse
	 * (not in yyyy-MM-dd form) therefore throws after the birthday is saved and leaves the age
	 * unchanged. An empty birthday sets the age to 18.
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
		PrefUtil.setPref("birthday", birthday);
		this.setAge(DateUtil.string2Age(birthday));
	}

	public String getProvince() {
		if ("".equals(province)) {
			province = PrefUtil.getPref("province", "");
		}
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
		PrefUtil.setPref("province", province);
	}

	public String getCity() {
		if ("".equals(city)) {
			city = PrefUtil.getPref("city", "");
		}
		return city;
	}

	public void setCity(String city) {
		this.city = city;
		PrefUtil.setPref("city", city);
	}

	public String getSignature() {
		if ("".equals(signature)) {
			signature = PrefUtil.getPref("signature", "");
		}
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
		PrefUtil.setPref("signature", signature);
	}

	public String getPhone() {
		if ("".equals(phone)) {
			// Stored under the preference key user_phone, not phone.
			phone = PrefUtil.getPref("user_phone", "");
		}
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
		PrefUtil.setPref("user_phone", phone);
	}

	public String getEmail() {
		if ("".equals(email)) {
			email = PrefUtil.getPref("email", "");
		}
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
		PrefUtil.setPref("email", email);
	}

	/**
	 * Lazy load with a default of "1" when nothing is saved.
	 */
	public String getLevel() {
		if ("".equals(level)) {
			level = PrefUtil.getPref("level", "1");
		}
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
		PrefUtil.setPref("level", level);
	}

	/**
	 * The preference key is gameIcon. The field starts as null, so this returns null when neither
	 * a saved nor an in-memory icon exists.
	 */
	public String getGameIconUrl() {
		String iconUrl=PrefUtil.getPref("gameIcon", "");
		if(iconUrl.equals("")){
			iconUrl=gameIconUrl;
		}
		return iconUrl;
	}

	public void setGameIconUrl(String gameIconUrl) {
		this.gameIconUrl = gameIconUrl;
		PrefUtil.setPref("gameIcon", gameIconUrl);
	}
	
	/**
	 * Fields start as empty strings because the lazy getters treat an empty string as not yet
	 * loaded.
	 */
	private String username = "";
	private String nickName = "";
	private String sex = "";
	private String birthday = "";
	private String province = "";
	private String city = "";
	private String signature = "";
	private String phone = "";
	private String email = "";
	private String level = "";
	private String payPassword = "";
	private String userPicUrl = "";
	private String age = "";
	private int exp;
	private double longitude;
	private double latitude;

	/**
	 * 用户唯一标识
	 */
	private String uid = "";
	/**
	 * 用户登陆token
	 */
	private String token = "";

	/**
	 * 新用户标识
	 */
	private String newUser = "";
	/**
	 * 用户游戏积分
	 */
	private String scores = "";
	/**
	 * 用户游戏币
	 */
	private String coins = "";

	/**
	 * 设备Mac地址
	 */
	private String macAddress = "";
	/**
	 * 安卓系统版本
	 */
	private String osVersion = "";

	/**
	 * 游戏编号
	 */
	private String gameId = "";

	/**
	 * 渠道标识
	 */
	private String channelId = "";
	/**
	 * 平台流水账号
	 */
	private String clientId = "";
	/**
	 * 游戏版本号
	 */
	private String gameVersion = "";
	/**
	 * 游戏名称
	 */
	private String gameName = "";
	/**
	 * 游戏语言标识
	 */
	private int languageId = 1;
	/**
	 * 服务器编号
	 */
	private String serverId = "";
	/**
	 * 服务器名称
	 */
	private String serverName = "";
	/**
	 * 角色编号
	 */
	private String roleId = "";
	/**
	 * 角色名称
	 */
	private String roleName = "";

	/**
	 * 新浪微博账号
	 */
	private String acc_sinaweibo = "";
	/**
	 * 腾讯qq账号
	 */
	private String acc_tencentqq = "";
	/**
	 * 腾讯微博账号
	 */
	private String acc_tencentweibo = "";

	/**
	 * 新浪微博昵称
	 */
	private String nickname_sinaweibo = "";
	/**
	 * 腾讯qq昵称
	 */
	private String nickname_tencentqq = "";
	/**
	 * 腾讯微博昵称
	 */
	private String nickname_tencentweibo = "";

	private String key = "";
	private String gameIconUrl;

	/**
	 * 登陆方式
	 */
	private int loginByWhich = 0;

	private String IWYAcc = "";
	private String IWYPwd = "";

	/**
	 * qq登陆的openId
	 */
	private String qqOpenId = null;
	/**
	 * 新浪登陆的userId
	 */
	private String sinaUserId = null;

	/**
	 * Copies gameId, and cmsmid stored as the client id, from a JSON object into the singleton.
	 * JSONObject.getString throws when a key is absent. Each key has its own try block, so a
	 * missing gameId does not stop cmsmid from being read. Empty values are skipped, so ids saved
	 * earlier survive.
	 */
	public static void initGameIds(JSONObject jsonObj) {

		BPUserInfo user = BPUserInfo.getInstance();
		try {
			String gameIdStr = jsonObj.getString("gameId");
			if (gameIdStr != null && !"".equals(gameIdStr)) {
				user.setGameId(gameIdStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			String cmsmidStr = jsonObj.getString("cmsmid");
			if (cmsmidStr != null && !"".equals(cmsmidStr)) {
				user.setClientId(cmsmidStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
