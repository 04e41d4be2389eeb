/*
 * Wraps each account, social and statistics request to the SDK's two servers in a static method
 * that fills a string parameter map, sends it with BPBasicHttp.sendMsgToServer and hands the raw
 * response string back. Most methods run on a new Thread and report through the caller's Handler.
 * The response goes as the obj of a message whose what is a BPWhats code, and a thrown exception
 * becomes an empty message with a failure code instead. onHome and backToApp are queued on
 * BPThreadPool and only print the reply. Session values such as uid, token, game and channel ids
 * and MAC address are read from the BPUserInfo singleton inside run, so they are whatever it holds
 * when the thread executes.
 */
package com.bp.sdkplatform.util;

import android.content.Context;
import android.os.Handler;

import com.bp.sdkplatform.chat.BPWhats;
import com.bp.sdkplatform.dao.BPResult;
import com.sdk.util.DES;

import java.util.HashMap;
import java.util.Map;

public class BPHttpAction {
	/**
	 * Sends a username and password login. The Handler gets NORMAL_LOGIN_RESULT with the unparsed
	 * response string, or LOGIN_FAILED if building or sending the request throws.
	 */
	public static void normalLogin(final String userName,final String password,final Handler handler) {
		// Network calls cannot run on the Android main thread, so each request gets its own
		// thread. The Handler then delivers the result on the thread that owns its Looper.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "user");
					params.put("operation", "userLogin");
					params.put("username", userName);
					params.put("password", password);
					
					params.put("gameId",BPUserInfo.getInstance().getGameId());
					params.put("deviceType", "1");
					params.put("channelId",BPUserInfo.getInstance().getChannelId());
					params.put("macAddress",BPUserInfo.getInstance().getMacAddress());
					params.put("gameVersion", BPUserInfo.getInstance().getGameVersion());
					params.put("device", BPDeviceInfo.getBrand());
					params.put("deviceOs", BPDeviceInfo.getSystemVersion());
                    // Whatever string the call returns, even an empty one, is forwarded as a
                    // result. Only an exception leads to LOGIN_FAILED.
                    String result = BPBasicHttp.sendMsgToServer("http://account.gamesdk.example/sdk/index.php?" , params);
                    handler.obtainMessage(BPWhats.NORMAL_LOGIN_RESULT, result).sendToTarget();
				} catch(Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(BPWhats.LOGIN_FAILED);
				}
			}
		}).start();
	}
	
	/**
	 * Requests the fastEnter operation without any username or password, identifying the device by
	 * MAC address and cmsmid from BPUserInfo. The reply arrives as AUTO_REGISTER_LOGIN, and
	 * failures arrive as LOGIN_FAILED.
	 */
	public static void autoRegister(final Handler handler) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "user");
					params.put("operation", "fastEnter");
					params.put("deviceType", "1");
					params.put("macAddress",BPUserInfo.getInstance().getMacAddress());
					params.put("cmsmid",BPUserInfo.getInstance().getClientId());
					params.put("gameId",BPUserInfo.getInstance().getGameId());
					params.put("channelId",BPUserInfo.getInstance().getChannelId());
					params.put("gameVersion", BPUserInfo.getInstance().getGameVersion());
					params.put("device", BPDeviceInfo.getBrand());
					params.put("deviceOs", BPDeviceInfo.getSystemVersion());
					String result = BPBasicHttp.sendMsgToServer("http://account.gamesdk.example/sdk/index.php?" , params);
					handler.obtainMessage(BPWhats.AUTO_REGISTER_LOGIN, result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(BPWhats.LOGIN_FAILED);
				}
			}
		}).start();
	}
	
	/**
	 * Sends the userReg operation with the given username and password, so the request is a
	 * registration. The reply is posted as MANUAL_LOGIN, and failures are posted as LOGIN_FAILED.
	 */
	public static void manualLogin(final String userName,final String passwd,final Handler handler) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("action", "user");
					params.put("operation", "userReg");
					params.put("username", userName);
					params.put("password", passwd);
					params.put("cmsmid",BPUserInfo.getInstance().getClientId());
					params.put("gameId",BPUserInfo.getInstance().getGameId());
					params.put("channelId",BPUserInfo.getInstance().getChannelId());
					
					params.put("deviceType", "1");
					params.put("macAddress",BPUserInfo.getInstance().getMacAddress());
					params.put("gameVersion", BPUserInfo.getInstance().getGameVersion());
					params.put("device", BPDeviceInfo.getBrand());
					params.put("deviceOs", BPDeviceInfo.getSystemVersion());
					String result = BPBasicHttp.sendMsgToServer("http://account.gamesdk.example/sdk/index.php?" , params);
			
					handler.obtainMessage(BPWhats.MANUAL_LOGIN, result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(BPWhats.LOGIN_FAILED);
				}
			}
		}).start();
	}
	
	/**
	 * Logs in with a Sina user id, which is DES-encrypted into the key parameter. The MAC address
	 * here is read through HttpUtil with the passed Context, not taken from BPUserInfo, and no
	 * gameId is sent.
	 */
	public static void sinaLogin(final Context context,final String userSinaId,final String sinaNickName,final Handler handler) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "user");
					params.put("operation", "sinaLogin");
					// If encryptDES throws, no request is made and the catch sends LOGIN_FAILED.
					params.put("key", DES.encryptDES(userSinaId));
					params.put("nickname", sinaNickName);
					params.put("channelId",BPUserInfo.getInstance().getChannelId());
					params.put("macAddress",HttpUtil.getLocalMacAddress(context));
					params.put("deviceType", "1");
					params.put("gameVersion", BPUserInfo.getInstance().getGameVersion());
					params.put("device", BPDeviceInfo.getBrand());
					params.put("deviceOs", BPDeviceInfo.getSystemVersion());
					String result = BPBasicHttp.sendMsgToServer("http://account.gamesdk.example/sdk/index.php" , params);
					
					handler.obtainMessage(BPWhats.SINA_LOGIN_RESULT, result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(BPWhats.LOGIN_FAILED);
				}
			}
		}).start();
		
	}
	
	/**
	 * Uses the same request shape as sinaLogin, with operation qqLogin and the QQ id as the
	 * encrypted key. The reply arrives as QQ_LOGIN_RESULT.
	 */
	public static void qqLogin(final Context context,final String qqSdkId,final String qqNickName,final Handler handler) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "user");
					params.put("operation", "qqLogin");
					params.put("key", DES.encryptDES(qqSdkId));
					params.put("nickname", qqNickName);
					params.put("channelId",BPUserInfo.getInstance().getChannelId());
					params.put("macAddress",HttpUtil.getLocalMacAddress(context));
					params.put("deviceType", "1");
					params.put("gameVersion", BPUserInfo.getInstance().getGameVersion());
					params.put("device", BPDeviceInfo.getBrand());
					params.put("deviceOs", BPDeviceInfo.getSystemVersion());
					String result = BPBasicHttp.sendMsgToServer("http://account.gamesdk.example/sdk/index.php" , params);
					
					handler.obtainMessage(BPWhats.QQ_LOGIN_RESULT, result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(BPWhats.LOGIN_FAILED);
				}
			}
		}).start();
		
	}

	/**
	 * Needs an existing session, because uid and token come from BPUserInfo and a missing login
	 * only shows up in the server reply. Failures are reported as SERVER_CONNECT_ERROR, not
	 * LOGIN_FAILED.
	 */
	public static void updateUserName(final String oldUserName, final String newUserName, final Handler handler) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "user");
					params.put("operation", "changeUsername");
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("token", BPUserInfo.getInstance().getToken());
					params.put("oldUsername", oldUserName);
					params.put("newUsername", newUserName);
					String result = BPBasicHttp.sendMsgToServer("http://account.gamesdk.example/sdk/index.php?" , params);
					
					handler.obtainMessage(BPWhats.UPDATE_USER_NAME_RESULT, result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(BPWhats.SERVER_CONNECT_ERROR);
				}
			}
		}).start();
	}
	
	/**
	 * loginType and key are forwarded unchanged as the type and key parameters next to the new
	 * password. The reply arrives as UPDATE_USER_PASSWD_RESULT, and errors arrive as
	 * SERVER_CONNECT_ERROR.
	 */
	public static void updatePasswd(final String loginType, final String key, final String newPassword, final Handler handler) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "user");
					params.put("operation", "changePassword");
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("token", BPUserInfo.getInstance().getToken());
					params.put("type", loginType);
					params.put("key", key);
					params.put("newPassword", newPassword);
					params.put("cmsmid", BPUserInfo.getInstance().getClientId());
					params.put("gameId", BPUserInfo.getInstance().getGameId());
					params.put("channelId", BPUserInfo.getInstance().getChannelId());
					
					String result = BPBasicHttp.sendMsgToServer("http://account.gamesdk.example/sdk/index.php?" , params);
					
					handler.obtainMessage(BPWhats.UPDATE_USER_PASSWD_RESULT, result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(BPWhats.SERVER_CONNECT_ERROR);
				}
			}
		}).start();
	}
	
    /**
     * Posts a text dynamic with the user's stored location to the api host, not the account host.
     * The catch sends SERVER_CONNECT_ERROR without printing the exception.
     */
    public static void updateContent(final String content,final Handler handler){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("action", "userDynamic");
                    params.put("operation", "postedDynamic");
                    params.put("uid", BPUserInfo.getInstance().getUid());
                    params.put("content", content);
                    // Concatenating with an empty string turns whatever the getter returns into
                    // text, because the map only holds strings. A null object would be sent as the
                    // text null.
                    params.put("locationlng", "" + BPUserInfo.getInstance().getLongitude());
                    params.put("locationlat", "" + BPUserInfo.getInstance().getLatitude());
                    params.put("location", BPUserInfo.getInstance().getCity());
                    params.put("type", "0");
                    params.put("cmsmid", BPUserInfo.getInstance().getClientId());
                    params.put("gameId", BPUserInfo.getInstance().getGameId());
                    params.put("channelId", BPUserInfo.getInstance().getChannelId());

                    String result = BPBasicHttp.sendMsgToServer("http://api.gamesdk.example/index.php?", params);
                    handler.obtainMessage(BPWhats.UPDATE_CONTENT, result).sendToTarget();
                } catch (Exception e) {
                    handler.sendEmptyMessage(BPWhats.SERVER_CONNECT_ERROR);
                }
            }
        }).start();
    }

	/**
	 * isCreatRole picks the operation. true sends addRole with only the identifying fields. false
	 * sends updateRole plus is_change_icon, role money and role level. The reply arrives as
	 * UPDATE_USERINFO.
	 */
	public static void updateUserInfo(final BPRoleInfo roleInfo ,final boolean isCreatRole, final Handler handler) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					if(isCreatRole) {
						params.put("operation", "addRole");
					} else {
						params.put("operation", "updateRole");
						params.put("is_change_icon", "0");//0-不修改头像id
						params.put("role_money", "" + roleInfo.getRole_money());
						params.put("role_level", "" + roleInfo.getRole_level());
					}
					params.put("action", "game");
					// game_id here and gameId further down both carry the same value from
					// BPUserInfo.
					params.put("game_id", BPUserInfo.getInstance().getGameId());
					params.put("roleid", roleInfo.getRoleId() + "");
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("server_id", roleInfo.getServerId()+"");
					params.put("name", roleInfo.getRoleName());
					
					params.put("token", BPUserInfo.getInstance().getToken());
					params.put("mac", BPUserInfo.getInstance().getMacAddress());
					params.put("cmsmid", BPUserInfo.getInstance().getClientId());
					params.put("gameId", BPUserInfo.getInstance().getGameId());
					params.put("channelId", BPUserInfo.getInstance().getChannelId());

					String result = BPBasicHttp.sendMsgToServer("http://api.gamesdk.example/index.php?", params);
					
					handler.obtainMessage(BPWhats.UPDATE_USERINFO, result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(BPWhats.SERVER_CONNECT_ERROR);
				}
			}
		}).start();
	}
	
	/**
	 * 获取系统配置
	 * @param handler
	 */
	public static void getSysConfig(final Handler handler) {
		// On failure the stack trace is only printed and the Handler receives nothing. A caller
		// waiting for GET_SYS_CONFIG gets no message in that case.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "system");
					params.put("operation", "getConfig");
					params.put("cmsmid", BPUserInfo.getInstance().getClientId());
					params.put("gameId", BPUserInfo.getInstance().getGameId());
					params.put("channelId", BPUserInfo.getInstance().getChannelId());

					String result = BPBasicHttp.sendMsgToServer("http://api.gamesdk.example/index.php?", params);
					
					handler.obtainMessage(BPWhats.GET_SYS_CONFIG, result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 用户登出，接口
     * /index.php?action=user&operation=userLogout
	 */
	public static void logout(final Handler handler){
		// The handler may be null. The logout request is still sent and the reply is then dropped,
		// and exceptions are only printed.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "user");
					params.put("operation", "userLogout");
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("token", BPUserInfo.getInstance().getToken());
					params.put("gameId",BPUserInfo.getInstance().getGameId());
					params.put("channelId", BPUserInfo.getInstance().getChannelId());
					params.put("platform", "2");
					params.put("macAddress",BPUserInfo.getInstance().getMacAddress());
					params.put("gameVersion", BPUserInfo.getInstance().getGameVersion());
					params.put("device", BPDeviceInfo.getBrand());
					params.put("deviceOs", BPDeviceInfo.getSystemVersion());
					String result = BPBasicHttp.sendMsgToServer("http://account.gamesdk.example/sdk/index.php?" , params);
					if (handler != null) {
						handler.obtainMessage(BPWhats.LOGOUT, result).sendToTarget();
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	/**
	 * Home键统计
	 * /index.php?action=user&operation=pressHome
	 * 
	 * */
	public static void onHome(final String enterTime){
		// Reports a pressHome event through BPThreadPool, not a new thread. With no Handler, the
		// reply is only written to standard error.
		BPThreadPool.add(new Runnable() {
			@Override
			public void run() {
				try {
					String uid = BPUserInfo.getInstance().getUid();
					// Without a logged-in user the report is still sent, with uid 0.
					if(uid==null||"".equals(uid)){
						uid = "0";
					}
					
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "user");
					params.put("operation", "pressHome");
					params.put("uid",uid);
					params.put("token", BPUserInfo.getInstance().getToken());
					params.put("gameId",BPUserInfo.getInstance().getGameId());
					params.put("channelId", BPUserInfo.getInstance().getChannelId());
					params.put("platform", "2");
					params.put("macAddress",BPUserInfo.getInstance().getMacAddress());
					params.put("gameVersion", BPUserInfo.getInstance().getGameVersion());
					params.put("device", BPDeviceInfo.getBrand());
					params.put("deviceOs", BPDeviceInfo.getSystemVersion());
					params.put("inTime",enterTime);
					// outTime is the current time in whole seconds, for example 12345678 ms
					// becomes 12345. enterTime is sent exactly as passed in.
					params.put("outTime",System.currentTimeMillis()/1000+"");
					
					
					String result = BPBasicHttp.sendMsgToServer("http://account.gamesdk.example/sdk/index.php?" , params);
					System.err.println(result);
					
				} catch(Exception e) {
					e.printStackTrace();
				}	
				
			}
		});
	}
	
	/**
	 * 返回键退出统计
	 * 
	 * */
	public static void backPressed(){
		// Reads the recorded enter time from BPTongJi and substitutes 0 when none exists. It then
		// clears BPTongJi's records and sends the report as a pressHome event through onHome.
		String enterTime = BPTongJi.getEnterTime();
		if(enterTime==null){
			enterTime = "0";
		}
		// The enter time is captured before clearing, and onHome gets that captured string. Later
		// changes inside BPTongJi cannot alter this report.
		BPTongJi.clearRecords();
		onHome(enterTime);
	}
	
	
	/**
	 * 返回应用统计
	 * 
	 * */
	public static void backToApp(){
		// Unlike onHome, nothing is sent when the uid is null or empty, and no in or out times are
		// included.
		BPThreadPool.add(new Runnable() {
			@Override
			public void run() {
				try {
					String uid = BPUserInfo.getInstance().getUid();
					if(uid==null||"".equals(uid)){
						return;
						
					}
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "user");
					params.put("operation", "backToApp");
					params.put("uid",uid);
					params.put("token", BPUserInfo.getInstance().getToken());
					params.put("gameId",BPUserInfo.getInstance().getGameId());
					params.put("channelId", BPUserInfo.getInstance().getChannelId());
					params.put("platform", "2");
					params.put("macAddress",BPUserInfo.getInstance().getMacAddress());
					params.put("gameVersion", BPUserInfo.getInstance().getGameVersion());
					params.put("device", BPDeviceInfo.getBrand());
					params.put("deviceOs", BPDeviceInfo.getSystemVersion());
					
					String result = BPBasicHttp.sendMsgToServer("http://account.gamesdk.example/sdk/index.php?" , params);
					System.err.println(result);
					
				} catch(Exception e) {
					e.printStackTrace();
				}	
				
			}
		});
	}

	/**
	 * 迷你SDK登录接口
	 * 
	 * */
	public static void miniSDKLogin(final Handler handler,final String thirdUid) {
		// Handler comes first in this signature. Sends thirdLogin for a third-party uid, posting
		// THIRD_ACCOUNT_AUTO_LOGIN on success and NETWORK_BAD on failure, and in both cases only
		// when the handler is non-null.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "user");
					params.put("operation", "thirdLogin");
					String channelId = BPUserInfo.getInstance().getChannelId();
					params.put("channelId", channelId);
					params.put("thirdUid", thirdUid);
					params.put("gameVersion", BPUserInfo.getInstance().getGameVersion());
					params.put("device", BPDeviceInfo.getBrand());
					params.put("deviceOs", BPDeviceInfo.getSystemVersion());
					String mac = BPUserInfo.getInstance().getMacAddress();
					params.put("mac", mac);
					String deviceType = "1";
					params.put("deviceType", deviceType);
					// The sign hashes the same local channelId, thirdUid, mac and deviceType
					// strings that go into the map, joined by @ between fixed markers. Changing
					// any value, its order or a separator changes the hash, and a null value is
					// hashed as the text null.
					params.put("sign",MD5Utils.toMD5("!@#" + channelId + "@" + thirdUid + "@" + mac + "@"+deviceType + "#@!"));
					String result = BPBasicHttp.sendMsgToServer("http://account.gamesdk.example/sdk/index.php?" , params);
					if(handler!=null){
						handler.obtainMessage(BPWhats.THIRD_ACCOUNT_AUTO_LOGIN, result).sendToTarget();
					}
				} catch(Exception e) {
					if(handler!=null){
						handler.sendEmptyMessage(BPWhats.NETWORK_BAD);
					}
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 获取动态消息
	 *
	 */
	public static void getDynamic(final String type, final String dynamicId, final Handler handler){
		// Requests the game-topic dynamics of the given type after dynamicId. The reply arrives as
		// GET_DYNAMIC and failures as NETWORK_BAD, and a null handler is skipped in both cases.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "userDynamic");
					params.put("operation", "getGameTopicGroupDynamic");
					String mac = BPUserInfo.getInstance().getMacAddress();
					params.put("macAddress", mac);
					String gameId = BPUserInfo.getInstance().getGameId();
					params.put("gameId", gameId );
					params.put("type", type);
					params.put("dynamicId", dynamicId);
					// Each value is followed by a semicolon before hashing. For example, mac A,
					// gameId 7, type 1 and dynamicId 0 hash the string A;7;1;0;.
					String sign = MD5Utils.toMD5(mac +";"+ gameId +";"+ type +";"+ dynamicId+";");
					params.put("sign", sign);
					String result = BPBasicHttp.sendMsgToServer("http://api.gamesdk.example/index.php" , params);
					if(handler!=null){
						handler.obtainMessage(BPWhats.GET_DYNAMIC, result).sendToTarget();
					}
				}catch(Exception e){
					if(handler!=null){
						handler.sendEmptyMessage(BPWhats.NETWORK_BAD);
					}
				}
			}
		}).start();
	}
	
	/**
	 * 获取好友列表
	 * 
	 */
	public static void getRelation(final Handler handler){
		// Fetches the user's relation list of type 2 from start 0 with rows 200 and uptime 0. This
		// method does no further paging. The reply arrives as RELATION, failures as NETWORK_BAD,
		// and a null handler is skipped.
		new Thread(new Runnable() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				try{
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "userRelation");
					params.put("operation", "getUserRelationList");
					String uid = BPUserInfo.getInstance().getUid();
					params.put("uid", uid);
					params.put("type", "2");
					params.put("uptime", "0");
					params.put("start", "0");
					params.put("rows", "200");
					String result = BPBasicHttp.sendMsgToServer("http://api.gamesdk.example/index.php" , params);
					if(handler!=null){
						handler.obtainMessage(BPWhats.RELATION, result).sendToTarget();
					}
				}catch(Exception e){
					if(handler!=null){
						handler.sendEmptyMessage(BPWhats.NETWORK_BAD);
					}
				}
			}
		}).start();
	}
	
	/**
	 * 添加关注
	 * 
	 */
	public static void addAttention(final String rid,final Handler handler){
		new Thread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				try{
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "userRelation");
					params.put("operation", "attentionUser");
					String uid = BPUserInfo.getInstance().getUid();
					params.put("uid", uid);
					params.put("rid", rid);
					String result = BPBasicHttp.sendMsgToServer("http://api.gamesdk.example/index.php" , params);
					// The reply is wrapped with the rid in a BPResult, so the Handler can tell
					// which user a reply belongs to when several follow requests are in flight.
					BPResult fResult = new BPResult();
					fResult.setResult(result);
					fResult.setRid(rid);
					// The handler is used without a null check here and in the catch. A null
					// handler therefore ends the thread with an uncaught exception.
					handler.obtainMessage(BPWhats.ADD_ATTENTION, fResult).sendToTarget();
				}catch(Exception e){
					handler.sendEmptyMessage(BPWhats.NETWORK_BAD);
				}
			}
		}).start();
	}
	
	/**
	 * 赞动态
	 * 
	 */
	public static void praiseDyn(final String dynamicId,final Handler handler){
		// Likes a dynamic, posting PRAISE_DYNAMIC or NETWORK_BAD. The handler must be non-null for
		// the same reason as in addAttention.
		new Thread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				try{
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "userDynamic");
					params.put("operation", "praise");
					String uid = BPUserInfo.getInstance().getUid();
					String token = BPUserInfo.getInstance().getToken();
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("dynamicId", dynamicId);
					params.put("token", token);
					// The sign joins uid, token and dynamicId, each followed by a semicolon, and
					// then hashes the result.
					String sign = MD5Utils.toMD5(uid+";"+token+";"+dynamicId+";");
					params.put("sign", sign);
					String result = BPBasicHttp.sendMsgToServer("http://api.gamesdk.example/index.php" , params);
					handler.obtainMessage(BPWhats.PRAISE_DYNAMIC, result).sendToTarget();
				}catch(Exception e){
					handler.sendEmptyMessage(BPWhats.NETWORK_BAD);
				}
			}
		}).start();
	}
	
	/**
	 * 获取登录广告信息
	 * 
	 */
	public static void getLoginAd(final Handler handler){
		// Requests login ad info. The reply arrives as LOGIN_AD and failures as NETWORK_BAD, and
		// the handler must be non-null.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "ad");
					params.put("operation", "getLoginAdInfo");
					String mac = BPUserInfo.getInstance().getMacAddress();
					String channelId = BPUserInfo.getInstance().getChannelId();
					String version = "2.5.0";
					params.put("macAddress",mac);
					params.put("channelId",channelId);
					params.put("version",version);
					// The fixed version string is both sent and hashed, in the order channelId,
					// version, mac, each followed by a semicolon.
					String sign = MD5Utils.toMD5(channelId+";"+version+";"+mac+";");
					params.put("sign",sign);
					String result = BPBasicHttp.sendMsgToServer("http://api.gamesdk.example/index.php" , params);
					handler.obtainMessage(BPWhats.LOGIN_AD, result).sendToTarget();
				}catch(Exception e){
					handler.sendEmptyMessage(BPWhats.NETWORK_BAD);
				}
			}
		}).start();
	}
	
}
