/*
 * Hosts the Unity player in a native activity and connects it to two platform SDKs: UC for login,
 * the float button, payment, exit and role data, and BP for accounts, role statistics and local
 * notifications. onCreate builds the Unity view and then checks the network, and InitSDK starts BP
 * and then UC only once a network is found. sessionId is shared state in which "0" means not
 * logged in; ucSdkInit and LoginOut reset it, and a successful UC login replaces it with the SDK
 * sid. mLoginTime carries the time of the last PlayerLogin into PlayerLoginOut. Results go back to
 * the Unity object "PlatformSDK" through UnitySendMessage, and lifecycle and input events are
 * forwarded to mUnityPlayer.
 */
package com.alrarex.baozoulianmeng.uc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.bp.sdkplatform.entry.BPMiniSDKEntry;
import com.bp.sdkplatform.entry.BPSDKInitListener;
import com.bp.sdkplatform.timing.BPPopWindowUtil;
import com.bp.sdkplatform.util.BPRoleInfo;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class UnityPlayerNativeActivity extends NativeActivity
{
	/**
	 * Created in onCreate; every lifecycle and input override below delegates to it, so those
	 * calls assume onCreate has already run.
	 */
	protected UnityPlayer mUnityPlayer;

	/**
	 * Always this activity, set first in onCreate; the UC calls cast it back to
	 * UnityPlayerNativeActivity, which works only because of that.
	 */
	private Context mContext;

    /**
     * Compared with "0" in SendSessinId; ucSdkInit and LoginOut set it to "0", and login code 0
     * replaces it with the SDK sid.
     */
    private String sessionId; // uc平台SDK所需要的sessionId
    /**
     * Seconds, not milliseconds; it is written only by PlayerLogin, so PlayerLoginOut reports 0 if
     * no PlayerLogin has run in this process.
     */
    private long mLoginTime; // 记录玩家登入时间

	// 支付结果回调，不做处理
	private UCCallbackListener<OrderInfo> payResultListener = new UCCallbackListener<OrderInfo>() {

        // Status code and order are both ignored, so no payment result reaches Unity from this
        // listener.
        @Override
        public void callback(int statuscode, OrderInfo orderInfo) {
        }};


	// Setup activity layout
	@Override protected void onCreate (Bundle savedInstanceState)
	{

        // Must be set before checkNetwork, because InitSDK and the UC calls read mContext.
        mContext = this;
		// Window features must be requested before any content is set, which is why this comes
		// before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// Passing null gives up the NativeActivity's own claim on the window surface, so the
		// UnityPlayer view set below does the drawing.
		getWindow().takeSurface(null);
		// RGBX_8888 is a 32-bit format without an alpha channel.
		getWindow().setFormat(PixelFormat.RGBX_8888);

		mUnityPlayer = new UnityPlayer(this);
		// A missing "hide_status_bar" setting counts as true, so the window goes fullscreen by
		// default.
		if (mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true))
			getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		// Runs last, after the player view is in place, so any no-network dialog appears over the
		// game view.
		checkNetwork();
	}


    // 负责检测当前机器的网络环境 无网络时，提示设置网络或退出游戏
    public void checkNetwork() {
        // SDK init happens only in the else branch. When the dialog is shown instead, nothing here
        // calls InitSDK; onActivityResult checks again on the return from the settings.
        if (!APNUtil.isNetworkAvailable(this)) {
            // The dialog has exactly two ways out: open settings or end the process.
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            // 设置对话框内容
            ab.setMessage("网络未连接,请设置网络");

            ab.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Request code 0 is the value onActivityResult checks, so returning from
                    // settings runs checkNetwork again; this repeats until a network exists or the
                    // player chooses to exit.
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivityForResult(intent, 0);
                }
            });

            ab.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Ends the process directly, so onDestroy and the SDK exit flow do not run.
                    System.exit(0);// 关闭程序
                }
            });

            ab.show();
        } else {
            // 网络链接成功时 初始化各SDK
            InitSDK();
        }
    }

    // 从网络设置返回时重新检测网络
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 0, the settings screen opened by checkNetwork, trigger a
        // new check; other results are ignored.
        if (requestCode == 0)
            checkNetwork();
    }

    //初始化各SDK
    void InitSDK()
    {
    	// BP is set up before UC; both run on every call, including each repeat of the network
    	// check that finds a network.
    	InitBPMiniSDK();
    	ucSdkInit();
    }


    //初始化SDK
    void InitBPMiniSDK()
    {
		// The BP SDK is initialised and then told to release memory, both with the activity as
		// context.
		BPMiniSDKEntry.getInstance().initMiniSDK(mContext);
		BPMiniSDKEntry.getInstance().BPReleaseMemory(mContext);

    }

    /**
     * 初始化UC SDK
     */
    private void ucSdkInit() {
        // Each init, including a re-init started from a UC callback, resets the session, so a
        // later SendSessinId starts a login instead of sending a stale id.
        sessionId = "0";

        // 1.注册注销通知的回调接口
        try {
            // Four status codes are handled by separate if statements: -10 runs init again, -11
            // logs in, 0 removes the float button and then logs in, -2 logs out. Other codes do
            // nothing.
            UCGameSDK.defaultSDK().setLogoutNotifyListener(new UCCallbackListener<String>() {

                @Override
                public void callback(int statuscode, String msg) {
                    if (statuscode == -10) {

                        ucSdkInit();
                    }
                    if (statuscode == -11) {

                        ucSdkLogin();
                    }
                    if (statuscode == 0) {

                        //在重新登录前先销毁悬浮按钮
                        ucSdkDestoryFloatButton();

                        ucSdkLogin();

                    }
                    if (statuscode == -2) {

                        ucSdkLogout();
                    }
                }

            });
        } catch (UCCallbackListenerNullException e) {
        }

        // 2.设置游戏信息
        try {

            // Game parameters are read from the static UCSdkConfig fields at every init, so
            // changes to those fields take effect on the next init. Orientation and login UI style
            // are set before initSDK is called.
            GameParamInfo gpi = new GameParamInfo();
            gpi.setCpId(UCSdkConfig.cpId);
            gpi.setGameId(UCSdkConfig.gameId);
            gpi.setServerId(UCSdkConfig.serverId);
            gpi.setFeatureSwitch(new FeatureSwitch(true, false));

            // 设置SDK界面为横屏
            UCGameSDK.defaultSDK().setOrientation(UCOrientation.LANDSCAPE);

            // SDK登录方式设置
            UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_WIDGET);

            // 3.初始化，是否使用测试环境由 UCSdkConfig.debugMode 决定
            UCGameSDK.defaultSDK().initSDK(
                    (UnityPlayerNativeActivity)mContext , UCLogLevel.DEBUG, UCSdkConfig.debugMode , gpi,
                    new UCCallbackListener<String>() {

                        // The init result is ignored, so nothing retries here on failure; only the
                        // login callback's -10 case and the logout listener call ucSdkInit again.
                        @Override
                        public void callback(int code, String msg) {

                        }

                    });
        } catch (UCCallbackListenerNullException e) {

            // A null-listener error is only printed, and the SDK stays uninitialised.
            e.printStackTrace();
        } catch (Exception e) {

            // Any other setup failure is also only printed, with no retry.
            e.printStackTrace();
        }

    }

    /**
     * 登录接口
     */
    public void Login()
    {
		// Only delegates; the session id is stored by the callback in ucSdkLogin and is not
		// returned to the caller.
		ucSdkLogin();
    }
    private void ucSdkLogin() {
        // The login UI is always started on the UI thread, whatever thread calls this.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    UCCallbackListener<String> loginCallbackListener = new UCCallbackListener<String>() {

                        // 实现登录接口的回调
                        @Override
                        public void callback(int code, String msg) {
                            Log.e("UCGameSDK", "UCGameSdk登录接口返回数据:code=" + code + ",msg=" + msg);
                            // On code 0 the sid is stored, then the float button is created and
                            // shown; both are posted to the UI thread in that order, so creation
                            // runs before showing.
                            if (code == 0) {
                                // 登录成功
                                sessionId = UCGameSDK.defaultSDK().getSid(); // 获取登录的sessionid
                                ucSdkCreateFloatButton();
                                ucSdkShowFloatButton();

                            }

                            // After a re-init the login is not retried here; the caller must log
                            // in again.
                            if (code == -10) {

                                ucSdkInit();      // 重新调用初始化接口
                            }
                        }
                    };

                    // The listener is created fresh for each call, so repeated logins each get
                    // their own callback.
                    UCGameSDK.defaultSDK().login((UnityPlayerNativeActivity)mContext, loginCallbackListener);

                } catch (UCCallbackListenerNullException e) {

                    e.printStackTrace();

                }

            }
        });

    }


    /**
     * 将SessionId传回给U3D，未登录时先登录
     */
	public void SendSessinId()
	{
        // While not logged in, this only starts a login; the login callback does not send the id,
        // so Unity must call again after login to receive it.
        if ("0".equals(sessionId)) {
            ucSdkLogin();

        }else {
            // Calls the "SendSessinId" method on the Unity object "PlatformSDK", passing the sid
            // as a string.
            UnityPlayer.UnitySendMessage("PlatformSDK", "SendSessinId", this.sessionId);
        } // 将SessionId信息传回给U3D

	}

	/**
	 * 初始化玩家账户信息
	 */
	public void BPMiniSDKinitAccount(String thirdUid)
	{
        // 渠道登录成功
			on3rdLoginSuccess(thirdUid);
	}

    /**
     * 销毁悬浮按钮
     */
    private void ucSdkDestoryFloatButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The method name destoryFloatButton is the SDK's own spelling; the call is posted
                // to the UI thread like the other float button calls.
                UCGameSDK.defaultSDK().destoryFloatButton((UnityPlayerNativeActivity) mContext);

            }
        });

    }

    /**
     * 创建悬浮按钮信息
     */
    private void ucSdkCreateFloatButton() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {

                    // The create callback only logs its status and data; showing the button is a
                    // separate call in ucSdkShowFloatButton.
                    UCGameSDK.defaultSDK().createFloatButton(
                            (UnityPlayerNativeActivity) mContext,
                            new UCCallbackListener<String>() {

                                @Override
                                public void callback(int statuscode, String data) {
                                    Log.d("SelectServerActivity`floatButton Callback",
                                            "statusCode == " + statuscode
                                                    + "  data == " + data);
                                }

                            });
                } catch (UCCallbackListenerNullException e) {
                    e.printStackTrace();
                } catch (UCFloatButtonCreateException e) {

                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * 显示悬浮按钮信息
     */
    private void ucSdkShowFloatButton() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The position values 100.0 and 50.0 and the flag true are fixed here; any change
                // goes in this call.
                try {
                    // 这里设置了UC悬浮按钮在游戏界面的展示位置
                    UCGameSDK.defaultSDK().showFloatButton((UnityPlayerNativeActivity) mContext,
                            100.0, 50.0, true);
                } catch (UCCallbackListenerNullException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * 渠道登录成功，初始化BP账户，完成后通知U3D
     * @param thirdUid
     */
    private void on3rdLoginSuccess(String thirdUid) {
		// Unity hears "OnLogin" with "LOGIN_SUCCESSED" only when BP account setup finishes;
		// onFailed sends nothing, so Unity gets no failure message.
		BPMiniSDKEntry.getInstance().initAccount(mContext, thirdUid, new BPSDKInitListener() {
			@Override
			public void onFinished() {
				UnityPlayer.UnitySendMessage("PlatformSDK", "OnLogin", "LOGIN_SUCCESSED");

			}

			@Override
			public void onFailed() {
			}
		});
    }

    //BP SDK的UUID
    public String GetUUID()
    {
    	// Returns whatever the BP SDK reports as the uid; nothing is cached here.
    	return  BPMiniSDKEntry.getInstance().BPGetUid();
    }

    /**
     * 创建角色 统计
     *         该方法是在用户创建角色成功，并成功进入游戏的时候进行调用。
     * @param serverId
     *            服务器ID:保证同渠道下，不同服务器的ID值不一样
     * @param roleId
     *            玩家角色ID:保证同服务器下，不同玩家的ID不一样
     * @param roleName
     *            玩家角色名：不同服务器或不同渠道出现相同角色时，加上服务器名或渠道名
     * @param game_version
     *            游戏版本号:统计不同版本的游戏的玩家
     */
    void CreatePlayer(int serverId, String roleId, String roleName,String game_version)
    {
    	// Only the server id, role id, role name and game version come from the caller. Icon, sex,
    	// career "2", VIP, experience, level 1, money, coin and payment are fixed starting values.
    	BPRoleInfo createRoleInfo =new BPRoleInfo();
		createRoleInfo.setServerId(serverId);						//服务器ID:保证同渠道下，不同服务器的ID值不一样
		createRoleInfo.setRoleId(roleId);					//玩家角色ID:保证同服务器下，不同玩家的ID不一样
		createRoleInfo.setRoleName(roleName);			//玩家角色名：不同服务器或不同渠道出现相同角色时，加上服务器名或渠道名
		createRoleInfo.setRoleIcon("");						//玩家头像ID
		createRoleInfo.setRoleSex("0");							//性别
		createRoleInfo.setCareerId("2");							//职业
		createRoleInfo.setGameVersion(game_version);				//APK的版本
		createRoleInfo.setVipValue("0");							//VIP等级
		createRoleInfo.setExperience("0");					//经验值
		createRoleInfo.setRole_level(1);								//等级
		createRoleInfo.setRole_money(0);							//玩家拥有金钱数，绑定钻石，钻石，银子等
		createRoleInfo.setCoin("0");
		createRoleInfo.setPayment("0");
		BPMiniSDKEntry.getInstance().BPCreateRole(mContext, createRoleInfo);
    }

    /**
     * 角色登陆统计
     *         该方法是在用户登陆游戏，成功进入游戏的方法
     * @param serverId
     *            服务器ID:保证同渠道下，不同服务器的ID值不一样
     * @param roleId
     *            玩家角色ID:保证同服务器下，不同玩家的ID不一样
     * @param roleName
     *            玩家角色名：不同服务器或不同渠道出现相同角色时，加上服务器名或渠道名
     * @param game_version
     *            游戏版本号:统计不同版本的游戏的玩家
     */
	 void PlayerLogin(int serverId, String serverName, String roleId,
			  String roleName,String changeIcon,String vip,
			   String experience,int level,int money,String coin,String payment, String game_version)
	{

		// Reports the role login to BP and then sends the same arguments to UC through
		// ucSdkSubmitExtendData; serverName goes only to UC.
		BPRoleInfo roleLogin =new BPRoleInfo();
		roleLogin.setServerId(serverId);						//服务器ID:保证同渠道下，不同服务器的ID值不一样
		roleLogin.setRoleId(roleId);					//玩家角色ID:保证同服务器下，不同玩家的ID不一样
		roleLogin.setRoleName(roleName);			//玩家角色名：不同服务器或不同渠道出现相同角色时，加上服务器名或渠道名
		roleLogin.setRoleIcon("");						//玩家头像ID
		roleLogin.setIsChangeIcon(changeIcon);						//0:未改变或不更改头像 1:更改头像
		roleLogin.setRoleSex("0");							//性别
		roleLogin.setCareerId("0");							//职业
		roleLogin.setVipValue(vip);							//VIP等级
		roleLogin.setExperience(experience);					//经验值
		roleLogin.setRole_level(level);								//等级
		roleLogin.setRole_money(money);							//玩家拥有金钱数，绑定钻石，钻石，银子等
		roleLogin.setCoin(coin);
		roleLogin.setPayment(payment);
		roleLogin.setGameVersion(game_version);				//APK的版本

		// Integer division drops milliseconds: for example 12345678 ms becomes 12345 s. The value
		// is kept in mLoginTime for PlayerLoginOut.
		mLoginTime = System.currentTimeMillis()/1000;
		roleLogin.setLastPlayTime(""+mLoginTime);					//最近游玩日期
		BPMiniSDKEntry.getInstance().BPRoleLogin(roleLogin);

		//UC平台
		this.ucSdkSubmitExtendData(serverId,serverName,roleId,roleName,changeIcon,vip,experience,level,money,coin,payment,game_version);

    }

	/**
	 * 角色登出统计
	 *         该方法是在用户退出游戏角色时调用的方法
	 * @param serverId
	 *            服务器ID:保证同渠道下，不同服务器的ID值不一样
	 * @param roleId
	 *            玩家角色ID:保证同服务器下，不同玩家的ID不一样
	 * @param roleName
	 *            玩家角色名：不同服务器或不同渠道出现相同角色时，加上服务器名或渠道名
	 * @param game_version
	 *            游戏版本号:统计不同版本的游戏的玩家
	 */
	void PlayerLoginOut(int serverId, String roleId,
						  String roleName,String changeIcon,String vip,
						  String experience,int level,int money,String coin,String payment, String game_version)
	{

		// Built like PlayerLogin's role info, except that LoginTime is set from mLoginTime instead
		// of LastPlayTime, and nothing is sent to UC.
		BPRoleInfo roleLogin =new BPRoleInfo();
		roleLogin.setServerId(serverId);						//服务器ID:保证同渠道下，不同服务器的ID值不一样
		roleLogin.setRoleId(roleId);					//玩家角色ID:保证同服务器下，不同玩家的ID不一样
		roleLogin.setRoleName(roleName);			//玩家角色名：不同服务器或不同渠道出现相同角色时，加上服务器名或渠道名
		roleLogin.setRoleIcon("");						//玩家头像ID
		roleLogin.setIsChangeIcon(changeIcon);						//0:未改变或不更改头像 1:更改头像
		roleLogin.setRoleSex("0");							//性别
		roleLogin.setCareerId("0");							//职业
		roleLogin.setVipValue(vip);							//VIP等级
		roleLogin.setExperience(experience);					//经验值
		roleLogin.setRole_level(level);								//等级
		roleLogin.setRole_money(money);							//玩家拥有金钱数，绑定钻石，钻石，银子等
		roleLogin.setCoin(coin);
		roleLogin.setPayment(payment);
		roleLogin.setGameVersion(game_version);				//APK的版本
		// Uses the value stored by the most recent PlayerLogin, so calls in the wrong order report
		// an old time or 0.
		roleLogin.setLoginTime(""+mLoginTime);					//登入时间
		Log.e("LoginOut", mLoginTime+"");
		BPMiniSDKEntry.getInstance().BPRoleLoginOut(roleLogin);
	}


    /**
     * 游戏自定义注销方法
     */
	void LoginOut()
	{
        // The session is cleared before the SDK logout, so the next SendSessinId starts a login.
        sessionId = "0";
        ucSdkLogout();
	}
    /**
     * UCSDK注销调用，告知SDK清理当前已经登录的用户信息
     */
    private void ucSdkLogout() {
        try {
            // A null-listener error from logout is swallowed, and the session stays "0" either
            // way.
            UCGameSDK.defaultSDK().logout();
        } catch (UCCallbackListenerNullException e) {}
    }

    public void BackPressed()
    {
		// Runs on UnityPlayer.currentActivity rather than on this instance, so the back action
		// uses whatever activity Unity currently holds.
		Activity activity = UnityPlayer.currentActivity;

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The BP back handler runs first, then the UC exit dialog, both on the UI thread.
				BPMiniSDKEntry.getInstance().BPBackPressed();
				ucSdkExit();

			}
		});
    }
    /**
     * UC平台SDK 退出接口
     */
    private void ucSdkExit() {
        // Only status -702 acts; any other code leaves the game running with the float button
        // still in place.
        UCGameSDK.defaultSDK().exitSDK((UnityPlayerNativeActivity) mContext,
                new UCCallbackListener<String>() {

                    @Override
                    public void callback(int statuscode, String msg) {
                        if (-702 == statuscode) {
                            // 确认退出：销毁悬浮按钮，通知U3D并结束进程
                            ucSdkDestoryFloatButton();

							// Unity is sent "Exit" and then the process is ended at once; the
							// float button removal was queued just before.
							UnityPlayer.UnitySendMessage("PlatformSDK", "Exit", "");
							System.exit(0);

                        }
                    }
                });
    }

    public void Pay(int totalNum, String  gameOrderID, String callBackUrl, final String roleId, String roleName, int serverId,String serverName, String attachData)
	{
        // Arguments are passed in ucSdkPay's parameter order, with attachData first and the amount
        // fourth.
        ucSdkPay(attachData,roleId, roleName, totalNum, callBackUrl, gameOrderID, serverId);
	}


    /**
     * UC平台SDK 玩家上线数据提交接口
     */
    private void ucSdkSubmitExtendData(int serverId,String serverName,String roleId,
									   String roleName,String changeIcon,String vip,String experience
			,int level,int money,String coin,String payment, String game_version) {
        try {
			/*
			 * roleId: 角色ID, roleName: 角色名称, roleLevel: 角色等级, zoneId:
			 * 所在游戏区服ID, zoneName: 所在游戏区服名称,
			 */
            JSONObject jsonExData = new JSONObject();
            // Five keys are sent: level becomes roleLevel, and the server id and name become
            // zoneId and zoneName.
            jsonExData.put("roleId", roleId);
            jsonExData.put("roleName", roleName);
            jsonExData.put("roleLevel", level);
            jsonExData.put("zoneId", serverId);
            jsonExData.put("zoneName", serverName);

            Log.e("服务器名字",serverName);

            // Submitted under the type "loginGameRole"; any exception in this block is swallowed,
            // so a failed submit is silent.
            UCGameSDK.defaultSDK().submitExtendData("loginGameRole", jsonExData);
            Log.e("UCGameSDK", "提交游戏扩展数据功能调用成功");
        } catch (Exception e) {
        }

    }
    /**
     * UC平台SDK 支付调用
     *
     * @param attachData
     *            游戏透传参数
     * @param totalAmount
     *            支付金额
     * @param notifyUrl
     *            支付结果通知地址
     */
    private void ucSdkPay(String attachData, final String roleId, String roleName, int totalAmount, String notifyUrl, String gameOrderID, int serverId) {

        // The amount is passed as received, and attachData travels as the custom info for the
        // server notification at notifyUrl.
        PaymentInfo pInfo = new PaymentInfo();
        pInfo.setServerId(0);
        pInfo.setRoleId(roleId);
        pInfo.setRoleName(roleName);
        pInfo.setNotifyUrl(notifyUrl);

        pInfo.setAmount(totalAmount);
        pInfo.setCustomInfo(attachData);
        try {
            // Unlike the other UC calls, this one takes the application context; its result goes
            // to payResultListener, which ignores it.
            UCGameSDK.defaultSDK().pay(getApplicationContext(), pInfo, payResultListener);
        } catch (UCCallbackListenerNullException e) {
        }
    }

	public void AddLocalRepeatNotification(String msgID,String title,String content,int hour,int min, int second)
    {
    	// Hour, minute and second are passed unchanged to the BP SDK, which schedules the
    	// repeating notice under msgID.
    	BPPopWindowUtil.BPShowNotificationRepeat(mContext, msgID, title ,content,hour,min,second);
    }

    public void AddLocalNotification(String title,String content,long triggerTime)
    {
    	// triggerTime is passed to BP unchanged, with no conversion here.
    	BPPopWindowUtil.BPShowNotificationDelayed(mContext, title ,content,triggerTime);
    }
    
	@Override protected void onDestroy ()
	{
        // The UC exit flow starts before the Unity player quits; its -702 callback can still end
        // the process.
        ucSdkExit(); // 退出SDK
		// The player quits before super.onDestroy, so its teardown happens while the activity
		// still exists.
		mUnityPlayer.quit();
		super.onDestroy();
	}

	@Override protected void onPause()
	{
		super.onPause();
		// The player is paused after the activity's own pause and resumed after its own resume.
		mUnityPlayer.pause();
	}

	@Override protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
	}
	
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}
	
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only ACTION_MULTIPLE events go straight to Unity; all other keys go through normal
		// dispatch, which reaches the onKeyDown and onKeyUp overrides below.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Every key up is sent to Unity, and Unity's return value decides whether the event counts
		// as handled.
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onTouchEvent(MotionEvent event)
	{
		// Touch and generic motion events are likewise all sent to Unity and return its result.
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onGenericMotionEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}
}
