/*
 * Reports a game role's lifecycle to the server. Creation, login and logout each build a parameter
 * map from the BPRoleInfo, the shared BPUserInfo session (game id, uid, token, MAC, channel) and
 * device data, then send it with BPBasicHttp on a BPThreadPool thread. The calls return
 * immediately; server replies are only logged, and any exception is printed and swallowed, so
 * callers learn nothing about success. Login and logout share state through PrefUtil: roleLogin
 * stores the server's "time" under the role id, and roleLoginOut reads it back as login_time.
 */
package com.bp.sdkplatform.util;

import java.util.HashMap;

import org.json.JSONObject;

public class BPRoleHelper {

	/**
	 * @Title: createRole 
	 * @Description: 创建角色
	 * @param roleInfo
	 * @return void 返回类型
	 */
	public static void createRole(final BPRoleInfo roleInfo){
		// The request runs on the pool, so roleInfo is read when the task executes; changes made
		// to it after this call can still reach the server.
		BPThreadPool.add(new Runnable() {
			
			@Override
			public void run() {
				try {
				HashMap<String, String> params=new HashMap<String, String>();
					// "action" and "operation" select the server handler; createRole, roleLogin
					// and roleLoginOut differ here as addRole, updateRole and roleLogout.
					params.put("action", "game");
					params.put("operation", "addRole");
					params.put("game_id", BPUserInfo.getInstance().getGameId());
					params.put("role_id", ""+roleInfo.getRoleId());
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("token", BPUserInfo.getInstance().getToken());
					// The empty-string prefix turns the int into text, so 12 becomes "12"; applied
					// to roleId above, it would send a null id as the text "null".
					params.put("server_id", ""+roleInfo.getServerId());
					params.put("name", roleInfo.getRoleName());
					//role_icon
					params.put("role_icon", roleInfo.getRoleIcon());
					
					params.put("mac", BPUserInfo.getInstance().getMacAddress());
					params.put("channel_id", BPUserInfo.getInstance().getChannelId());
					params.put("version", roleInfo.getGameVersion());
					params.put("device", BPDeviceInfo.getBrand());
					params.put("deviceOS", "2");
					params.put("OSVersion", BPDeviceInfo.getSystemVersion());
					
					params.put("sex", roleInfo.getRoleSex());
					params.put("career", roleInfo.getCareerId());
					params.put("vip", roleInfo.getVipValue());
					params.put("experience", roleInfo.getExperience());
					// Level and money are ints that default to 0 in BPRoleInfo, so unset values
					// are reported as "0".
					params.put("role_level", roleInfo.getRole_level()+"");
					params.put("role_money", roleInfo.getRole_money()+"");
					params.put("coin", roleInfo.getCoin());
					params.put("payment", roleInfo.getPayment());
					
					
					String json=BPBasicHttp.sendMsgToServer("http://api.example/index.php?", params);
					 System.err.println(json);
					Log.d("bpsdk", "createRole: "+json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	/**
	 * @Title: roleLogin 
	 * @Description: 角色登录
	 * @param roleInfo
	 * @return void 返回类型
	 */
	public static void roleLogin(final BPRoleInfo roleInfo){
		BPThreadPool.add(new Runnable() {
			
			@Override
			public void run() {
				try {
				HashMap<String, String> params=new HashMap<String, String>();
					params.put("action", "game");
					params.put("operation", "updateRole");
					params.put("game_id", BPUserInfo.getInstance().getGameId());
					// Kept in a local because it is also the preference key for the login time
					// saved below.
					String roleId=roleInfo.getRoleId();
					params.put("role_id", ""+roleId);
					
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("token", BPUserInfo.getInstance().getToken());
					params.put("server_id", ""+roleInfo.getServerId());
					params.put("name", roleInfo.getRoleName());
					//修改角色头像
					params.put("is_change_icon", roleInfo.getIsChangeIcon());
					//role_icon
					params.put("role_icon", roleInfo.getRoleIcon());
					//游戏人民币
					params.put("role_money", roleInfo.getRole_money()+"");
					
					//角色等级
					params.put("role_level", roleInfo.getRole_level()+"");
					//最后玩游戏时间
					params.put("last_play_time", roleInfo.getLastPlayTime());
					params.put("mac", BPUserInfo.getInstance().getMacAddress());
					params.put("channel_id", BPUserInfo.getInstance().getChannelId());
					params.put("version", roleInfo.getGameVersion());
					params.put("device", BPDeviceInfo.getBrand());
					params.put("deviceOS", "2");
					params.put("OSVersion", BPDeviceInfo.getSystemVersion());
					
					params.put("sex", roleInfo.getRoleSex());
					params.put("career", roleInfo.getCareerId());
					params.put("vip", roleInfo.getVipValue());
					params.put("experience", roleInfo.getExperience());
					//游戏币
					params.put("coin", roleInfo.getCoin());
					//付费的RMB
					params.put("payment", roleInfo.getPayment());
					
					String json=BPBasicHttp.sendMsgToServer("http://api.example/index.php?", params);
					 System.err.println(json);
					 // Parsing happens after the request; a non-JSON reply throws here, is caught
					 // below, and no login time is saved.
					 JSONObject object=new JSONObject(json);
					 // 保存服务器返回的角色登录时间，登出时上报
					 if (!object.isNull("time")) {
						 // isNull is true for both an absent key and JSON null, so only a real
						 // value overwrites the time previously stored for this role id.
						 String time=object.getString("time");
						 PrefUtil.setPref(roleId, time);
					}
					 
					Log.d("bpsdk", "roleLogin: "+json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	/**
	 * @Title: roleLoginOut 
	 * @Description:角色登出
	 * @param roleInfo 
	 * @return void 返回类型
	 */
	public static void roleLoginOut(final BPRoleInfo roleInfo){
		
		BPThreadPool.add(new Runnable() {
			
			@Override
			public void run() {
				try {
				HashMap<String, String> params=new HashMap<String, String>();
					params.put("action", "game");
					params.put("operation", "roleLogout");
					params.put("game_id", BPUserInfo.getInstance().getGameId());
					String roleId=roleInfo.getRoleId();
					params.put("role_id", ""+roleId);
					
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("token", BPUserInfo.getInstance().getToken());
					params.put("server_id", ""+roleInfo.getServerId());
					params.put("name", roleInfo.getRoleName());
					params.put("mac", BPUserInfo.getInstance().getMacAddress());
					params.put("channel_id", BPUserInfo.getInstance().getChannelId());
					params.put("version", roleInfo.getGameVersion());
					params.put("device", BPDeviceInfo.getBrand());
					params.put("deviceOS", "2");
					params.put("OSVersion", BPDeviceInfo.getSystemVersion());
					
					params.put("sex", roleInfo.getRoleSex());
					params.put("career", roleInfo.getCareerId());
					params.put("vip", roleInfo.getVipValue());
					params.put("experience", roleInfo.getExperience());
					params.put("role_level",roleInfo.getRole_level()+"");
					params.put("role_money",  roleInfo.getRole_money()+"");
					params.put("coin", roleInfo.getCoin());
					params.put("payment", roleInfo.getPayment());
					
					//登陆时间，角色登录时保存
					String roleLoginTime=PrefUtil.getPref(roleId, "0");
					// Both tasks run on the pool with no ordering between them, so the value read
					// is whatever roleLogin had stored when this task ran, or "0" if nothing was
					// stored for this role id.
					params.put("login_time", roleLoginTime);
					
					String json = BPBasicHttp.sendMsgToServer("http://api.example/index.php?", params);
				    System.err.println(json);
					Log.d("bpsdk", "roleLoginOut: "+json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
}
