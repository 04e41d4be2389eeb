/*
 * Mutable holder of one game role's attributes, filled by the game and read by BPRoleHelper to
 * build its create, login and logout requests. All fields are sent as text; the int fields default
 * to 0 and the String fields to null when never set.
 */
package com.bp.sdkplatform.util;

public class BPRoleInfo {

	/**
	 * BPRoleHelper also uses this as the preference key under which the role's login time is
	 * saved.
	 */
	private String roleId;
	private int  serverId;
	private int role_money;
	private int  role_level;
	private String roleName;
	/**
	 * Sent to the server under the key "version".
	 */
	private String gameVersion = null;
	private String roleSex = null;
	/**
	 * Sent as "career".
	 */
	private String careerId = null;
	/**
	 * Sent as "vip".
	 */
	private String vipValue = null;
	private String experience = null;
	private String coin = null;
	private String payment = null;
	/**
	 * Read only by roleLogin, sent as is_change_icon.
	 */
	private String isChangeIcon = null;
	/**
	 * Read only by roleLogin, sent as last_play_time.
	 */
	private String lastPlayTime = null;
	private String roleIcon = null;
	
	
	/**
	 * Separate from the login time roleLoginOut sends, which is read from PrefUtil rather than
	 * from this field.
	 */
	private String loginTime=null;
	
	
	
	public String getRoleId() {
		return roleId;
	}
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	
	
	
	
	public int getServerId() {
		return serverId;
	}
	public void setServerId(int serverId) {
		this.serverId = serverId;
	}
	public int getRole_money() {
		return role_money;
	}
	public void setRole_money(int role_money) {
		this.role_money = role_money;
	}
	
	
	
	public int getRole_level() {
		return role_level;
	}
	public void setRole_level(int role_level) {
		this.role_level = role_level;
	}
	public String getRoleName() {
		return roleName;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	public String getGameVersion() {
		return gameVersion;
	}
	public void setGameVersion(String gameVersion) {
		this.gameVersion = gameVersion;
	}
	public String getRoleSex() {
		return roleSex;
	}
	public void setRoleSex(String roleSex) {
		this.roleSex = roleSex;
	}
	public String getCareerId() {
		return careerId;
	}
	public void setCareerId(String careerId) {
		this.careerId = careerId;
	}
	public String getVipValue() {
		return vipValue;
	}
	public void setVipValue(String vipValue) {
		this.vipValue = vipValue;
	}
	public String getExperience() {
		return experience;
	}
	public void setExperience(String experience) {
		this.experience = experience;
	}
	public String getCoin() {
		return coin;
	}
	public void setCoin(String coin) {
		this.coin = coin;
	}
	public String getPayment() {
		return payment;
	}
	public void setPayment(String payment) {
		this.payment = payment;
	}
	public String getIsChangeIcon() {
		return isChangeIcon;
	}
	public void setIsChangeIcon(String isChangeIcon) {
		this.isChangeIcon = isChangeIcon;
	}
	public String getLastPlayTime() {
		return lastPlayTime;
	}
	public void setLastPlayTime(String lastPlayTime) {
		this.lastPlayTime = lastPlayTime;
	}
	public String getRoleIcon() {
		return roleIcon;
	}
	public void setRoleIcon(String roleIcon) {
		this.roleIcon = roleIcon;
	}
	public String getLoginTime() {
		return loginTime;
	}
	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}
	
}
