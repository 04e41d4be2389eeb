/*
 * Flat set of strings that is filled one setter at a time from a login reply and later read back
 * through the getters by other code. No setter checks, trims or converts its argument, even for
 * values that look numeric. Every field stays null until its setter runs, so readers must expect
 * null for any key the reply lacked.
 */
package com.bp.sdkplatform.login;

/**
 * 登录回复里的用户信息, 每个字段对应 BPJsonParser 读取的一个键(qq_nickname 写作 qqNickname,
 * customer_service_id 写作 customerServiceId)。passwd 是回复里可选的 password (DES密文)。
 */
public class BPLoginResultInfo {

	/**
	 * Result string kept on the info object itself, set independently of the result field on
	 * BPLoginResult.
	 */
	private String result;
	private String uid;
	private String username;
	private String qqweibo;
	private String sinaweibo;
	private String qqAccount;
	private String newUser;
	private String nickname;
	private String image;
	private String sex;
	private String birthday;
	private String signature;
	/**
	 * Token from the reply, stored and returned as an opaque string; this class never inspects it.
	 */
	private String token;
	private String province;
	private String city;
	private String email;
	private String qqNickname;
	private String sinaNickname;
	private String qaNickname;
	/**
	 * Raw time string from the reply, with no parsing and no unit conversion here.
	 */
	private String time;
	private String cmsmid;
	private String gameId;
	private String csPhone;
	private String customerServiceId;
	private String gameName;
	private String gameIcon;
	/**
	 * Kept exactly as set; nothing in this class decrypts or clears it, so any decoding happens
	 * outside.
	 */
	private String passwd;

	public void setResult(String result) {
		this.result = result;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setQqweibo(String qqweibo) {
		this.qqweibo = qqweibo;
	}

	public void setSinaweibo(String sinaweibo) {
		this.sinaweibo = sinaweibo;
	}

	public void setQqAccount(String qqAccount) {
		this.qqAccount = qqAccount;
	}

	public void setNewUser(String newUser) {
		this.newUser = newUser;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setQqNickname(String qqNickname) {
		this.qqNickname = qqNickname;
	}

	public void setSinaNickname(String sinaNickname) {
		this.sinaNickname = sinaNickname;
	}

	public void setQaNickname(String qaNickname) {
		this.qaNickname = qaNickname;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCmsmid() {
		return cmsmid;
	}

	public void setCmsmid(String cmsmid) {
		this.cmsmid = cmsmid;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getCsPhone() {
		return csPhone;
	}

	public void setCsPhone(String csPhone) {
		this.csPhone = csPhone;
	}

	public void setCustomerServiceId(String customerServiceId) {
		this.customerServiceId = customerServiceId;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public void setGameIcon(String gameIcon) {
		this.gameIcon = gameIcon;
	}

	/**
	 * Returns the stored string unchanged, or null if setPasswd was never called.
	 */
	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
}
