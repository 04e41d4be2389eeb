/*
 * Drives the SDK's sign-in lifecycle through static helpers that share one main-thread Handler.
 * Each entry point (auto check, username and password, Weibo, QQ, third-party JSON, mini-SDK)
 * passes its data to BPHttpAction along with mHandler. The Handler routes each reply by its what
 * code: success fills the BPUserInfo singleton, saves account data and calls doLoginSuccessed,
 * while failure reopens the dialog and calls loginFailedTip. The static fields mContext,
 * mUserName, mPassword, both dialogs and the listeners are shared state that every entry point
 * overwrites, so one login should finish before the next starts. Logout, system-config and
 * user-info requests reply through the same Handler.
 */
package com.bp.sdkplatform.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.bp.sdkplatform.activity.BPLoginDialog;
import com.bp.sdkplatform.activity.BPPlatformActivity;
import com.bp.sdkplatform.activity.BPPublicActivity;
import com.bp.sdkplatform.chat.BPMusicController;
import com.bp.sdkplatform.chat.BPWhats;
import com.bp.sdkplatform.common.BPCommonDialog;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.entry.BPSDKInitListener;
import com.bp.sdkplatform.listener.BPLoginListener;
import com.bp.sdkplatform.listener.BPLogoutListener;
import com.bp.sdkplatform.login.BPLoginResult;
import com.bp.sdkplatform.login.BPLoginResultInfo;
import com.bp.sdkplatform.push.BPPushUtil;
import com.bp.sdkplatform.view.BPViewHelper;
import com.bp.sdkplatform.widget.BPProgressDialog;
import com.bp.sdkplatform.widget.BPWelPopwin;
import com.sdk.account.BPAccountHelper;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import org.json.JSONException;
import org.json.JSONObject;

public class BPLoginUtil {

	static final String TAG = "BPLoginUtil"; 
	/**
	 * Only one login dialog exists at a time; showDiag reuses it while it is non-null, and
	 * dismissDiag clears it so the next show builds a fresh one.
	 */
	public static BPLoginDialog mLoginDiaglog;// 登陆弹窗
	private static BPLoginListener mBpLoginListener;// 登陆接口监听器
	/**
	 * The last Context given to any entry point. Reply handling, toasts, dialogs and preferences
	 * all read it, and several paths cast it to Activity.
	 */
	private static Context mContext;
	
	/**
	 * These share the Handler switch with the BPWhats codes, and case labels must be distinct
	 * constants, so a clash with a BPWhats value used there would stop compilation.
	 */
	private static final int ID_GET_USER_INFO = 2;
	private static final int ID_GET_GAME_INFO = 3;
	
	public static void dismissDiag() {
		if (mLoginDiaglog != null) {
			mLoginDiaglog.dismiss();
			mLoginDiaglog = null;
		}
	}
	
	/**
	 * The cancel path closes the dialog first and then calls onCanceled; with no listener set, the
	 * dialog just closes.
	 */
	public static void dismissDiagListen() {
		dismissDiag();
		if (mBpLoginListener != null)
			mBpLoginListener.onCanceled();
	}
	
	/**
	 * The dialog is built lazily with the BPLoginDialog style. If one already exists, it keeps the
	 * context it was built with even when a different one is passed.
	 */
	public static void showDiag(Context context) {
		if (mLoginDiaglog == null) {
			mLoginDiaglog = new BPLoginDialog(context,MResource.findStyle(
							context, "BPLoginDialog"));
		}
		mLoginDiaglog.show();
	}
	
	public static void setLoginListener(BPLoginListener listener) {
		mBpLoginListener = listener;
	}
	
	/**
	 * Three routes. With the auto-login flag set, the stored default account is used. With the
	 * flag clear, a non-empty IWY account is sent through loginByUser. Otherwise the dialog is
	 * shown for manual entry.
	 */
	public static void autoLoginCheck(Context context) {
		mContext = context;
		boolean autoLogin = PrefUtil.isAutoLogin(context); // 检查登录方式 自动 or 手动
		if (!autoLogin) {
			if (!"".equals(BPUserInfo.getInstance().getIWYAcc())) {
				Log.d(TAG, "-------------login by IWantYou! -----------");
				loginByUser(BPUserInfo.getInstance().getIWYAcc(), BPUserInfo.getInstance().getIWYPwd(), context);
			} else {
				Log.d(TAG, "-------------login by hand! -----------");
				showDiag(context);
			}
		} else {
			Log.d(TAG, "-------------login by auto! -----------");
			autoLoginByUser(context);
		}	
	}
	
	private static void autoLoginByUser(Context context) {
		// With no network, only a toast appears: no request is sent and no listener is called.
		if (!HttpUtil.checkNetWorkStatus(context)) {
			BPToast.makeText(mContext, MResource.findString(mContext,
					"bp_public_net_unuse"));
		} else {
			// parseLoginResult stores these values in decoded form, and loginByUser encodes them
			// again before sending.
			String tUsername = BPPrivateFile.getDefaultAccount(context);
			String tPassword = BPPrivateFile.getDefaultPassword(context);
			loginByUser(tUsername, tPassword, context);
		}
	}
	
	/**
	 * ctx is cast to Activity, so a non-Activity context throws ClassCastException. Posting to the
	 * UI thread lets any thread call this, and a null ctx shows nothing.
	 */
	public static void showToast(String content, Context ctx) {
		if (ctx != null) {
			final Activity act = (Activity) ctx;
			act.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(act.getApplicationContext(),content,Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * The user name is checked before the password, so if both are empty only the account toast
	 * appears before the dialog reopens. Valid input is passed through DES.encryptDES, the dialog
	 * is closed and the reply comes back as NORMAL_LOGIN_RESULT.
	 */
	@SuppressLint("ShowToast")
	public static void loginByUser(String userName, String password,
			Context context) {
		mContext = context;
		// These are kept in fields because parseLoginResult later decodes them to save the account
		// once the login succeeds.
		mUserName = userName;
		mPassword = password;
		if ("".equals(mUserName)) {
			showToast("账号为空", context);
			jump2Login();
			return;
		} else if ("".equals(mPassword)) {
			showToast("密码为空", context);
			jump2Login();
			return;
		} else {
			try {
				mPassword = DES.encryptDES(mPassword);
				mUserName = DES.encryptDES(mUserName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			dismissDiag();
			BPHttpAction.normalLogin(mUserName, mPassword, mHandler);
		}
	}
	
	/**
	 * The arguments arrive already encoded. The decoded copies are used only for the empty checks,
	 * then the encoded originals are sent and left in mUserName and mPassword, the same form
	 * loginByUser leaves there.
	 */
	private static void loginFormThirdApp(
			Context context, String userName, String password) {
		mContext = context;
		try {
			mUserName = DES.decryptDES(userName);
			mPassword = DES.decryptDES(password);
		} catch (Exception e) {
			
		}
		if ("".equals(mUserName)) {
			showToast("账号为空", context);
			jump2Login();
			return;
		} else if ("".equals(mPassword)) {
			showToast("密码为空", context);
			jump2Login();
			return;
		} else {
			dismissDiag();
			mUserName = userName;
			mPassword = password;
			BPHttpAction.normalLogin(userName, password, mHandler);
		}
	}
	
	// 注销
	public static void accLogout(Context context, int code) {
		Log.d(TAG, "-----logout!");
		PrefUtil.setAutoFalse(context);
		if (BPUserInfo.getInstance().isLogin()) {
			BPUserInfo.getInstance().setIsLogin(false);
		}
		if (context != null) {
			Activity act = (Activity) context;
			if (act instanceof BPPlatformActivity) {
				Log.d(TAG, "BPPlatformActivity finish !");
				act.finish();
			}
		}
		BPLogoutListener listener = BPPlatformEntry.getInstance().BPGetLogoutListener();
		if (listener != null) {
			Log.w("dev", "logout callback invoke!");
			listener.callback(code);
		}
		BPHttpAction.logout(mHandler);
	}
	
	// 微博登录
	public static void sinaLogin(Context context, String userSinaId,
			String sinaNickName) {
		// The dialog closes before the request, and the reply comes back as SINA_LOGIN_RESULT.
		dismissDiag();
		BPHttpAction.sinaLogin(context, userSinaId, sinaNickName, mHandler);
	}
	
	// QQ登录
	public static void qqLogin(Context context, String qqSdkId,
			String qqNickName) {
		// The reply comes back as QQ_LOGIN_RESULT and takes the same success path as Weibo through
		// saveLoginResults.
		dismissDiag();
		BPHttpAction.qqLogin(context, qqSdkId, qqNickName, mHandler);
	}
	
	/**
	 * Expects string fields loginType, userName and password. For example
	 * {"loginType":"2","userName":"abc","password":"nick"} leads to qqLogin(context,"abc","nick").
	 * For types 1 and 2 the password field carries the nickname. Any other number is ignored, and
	 * a missing key or a non-numeric type is caught and printed.
	 */
	public static void LoginFormThirdApp(Context context, String loginInfo) {
		mContext = context;
		try {
			JSONObject jsonObject = new JSONObject(loginInfo);
			String loginType = jsonObject.getString("loginType");
			String userName = jsonObject.getString("userName");
			String password = jsonObject.getString("password");
			int loginStyle = Integer.parseInt(loginType);
			switch (loginStyle) {
			case 0:
				loginFormThirdApp(context , userName, password);
				break;
			case 1:
				sinaLogin(context, userName, password);
				break;
			case 2:
				qqLogin(context, userName, password);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This loading spinner is separate from the login dialog; only the NORMAL_LOGIN_RESULT and
	 * LOGIN_FAILED cases hide it.
	 */
	private static BPProgressDialog mLoginDiag = null;
	
	/**
	 * The message is set only when the dialog is created, so a shown-and-reused dialog keeps its
	 * first text.
	 */
	public static void showLoginLoading(Context ctx) {
		if (mLoginDiag == null) {
			mLoginDiag = new BPProgressDialog(ctx);
			mLoginDiag.setMessage(MResource.findString(mContext,"bp_login_loginning"));
		}
		mLoginDiag.show();
	}
	
	private static void hideLoginLoading() {
		if (mLoginDiag != null) {
			mLoginDiag.dismiss();
			mLoginDiag = null;
		}
	}
	
	/**
	 * This is the shared success path for Weibo, QQ and mini-SDK replies. The phone field takes
	 * getCsPhone, the third-party flag is set to true, and loginStyle is recorded before
	 * doLoginSuccessed runs.
	 */
	private static void saveLoginResults(BPLoginResultInfo loginResultInfo, int loginStyle) {
		BPUserInfo userInfo = BPUserInfo.getInstance();
		userInfo.setGameId(loginResultInfo.getGameId());
		userInfo.setClientId(loginResultInfo.getCmsmid());
		userInfo.setUid(loginResultInfo.getUid());
		userInfo.setNickName(loginResultInfo.getNickname());
		userInfo.setToken(loginResultInfo.getToken());
		userInfo.setUserName(loginResultInfo.getUsername());
		userInfo.setPhone(loginResultInfo.getCsPhone());
		userInfo.setEmail(loginResultInfo.getEmail());
		userInfo.setSignature(loginResultInfo.getSignature());
		userInfo.setProvince(loginResultInfo.getProvince());
		userInfo.setCity(loginResultInfo.getCity());
		userInfo.setBirthday(loginResultInfo.getBirthday());
		PrefUtil.setCsPhone(mContext, loginResultInfo.getCsPhone());
		PrefUtil.setIsLoginThird(mContext, true);
		BPUserInfo.getInstance().setLoginBy(loginStyle);
		if (!BPUserInfo.getInstance().isLogin()) {
			BPUserInfo.getInstance().setIsLogin(true);
		}
		dismissDiag();
		doLoginSuccessed();
	}
	
	static String mUserName;
	static String mPassword;
	/**
	 * Nothing in this class changes this from true, so a failed normal login reopens the dialog.
	 */
	static boolean mIsAutoLogin = true;
	
	/**
	 * When result is 1, every field is read with getString, so one missing key throws
	 * JSONException. That is caught at the end, leaving nothing saved and no callback made. Any
	 * other result reopens the dialog and goes to loginFailedTip. For example, -30 gives
	 * finishLogin(1) plus the "account not exist" toast.
	 */
	private static void parseLoginResult(String loginResult) {
		try {
			JSONObject jsonObject = new JSONObject(loginResult);
			int result = jsonObject.getInt("result");
			if (1 == result) { // 登陆成功处理
				String uid = jsonObject.getString("uid");
				String nickname = jsonObject.getString("nickname");
				String phone = jsonObject.getString("phone");
				String token = jsonObject.getString("token");
				String username = jsonObject.getString("username");
				String gameId = jsonObject.getString("gameId");
				String cmsmid = jsonObject.getString("cmsmid");
				String csPhone = jsonObject.getString("csPhone");
				
				String email = jsonObject.getString("email");
				String signature = jsonObject.getString("signature");
				String province = jsonObject.getString("province");
				String city = jsonObject.getString("city");
				String birthday = jsonObject.getString("birthday");

				String gameName = jsonObject.getString("gameName");
				String gameIcon = jsonObject.getString("gameIcon");
				
				BPUserInfo userInfo = BPUserInfo.getInstance();
				userInfo.setGameId(gameId);
				userInfo.setClientId(cmsmid);
				userInfo.setUid(uid);
				userInfo.setNickName(nickname);
				userInfo.setToken(token);
				userInfo.setUserName(username);
				userInfo.setPhone(phone);
				
				userInfo.setEmail(email);
				userInfo.setSignature(signature);
				userInfo.setProvince(province);
				userInfo.setCity(city);
				userInfo.setBirthday(birthday);
				
				userInfo.setGameName(gameName);
				userInfo.setGameIconUrl(gameIcon);
				
				PrefUtil.setIsLoginThird(mContext, false);
				PrefUtil.setCsPhone(mContext,csPhone);
				userInfo.setLoginBy(BPConstant.LOGIN_BY_NONE);
				
				// The fields hold encoded values, which are decoded for the default-account file.
				// If decoding throws, the encoded value is stored unchanged.
				String tuser = mUserName;
				String tpwd = mPassword;
				try {
					tuser = DES.decryptDES(tuser);
					tpwd = DES.decryptDES(tpwd);
				} catch (Exception e) {
					e.printStackTrace();
				}
				BPPrivateFile.setDefalutAccount(mContext, tuser);
				BPPrivateFile.setDefalutPassword(mContext, tpwd);
				
				
				// The account helper receives the encoded forms, unlike the default-account file
				// above.
				BPAccountHelper.saveAccount(mContext, mUserName, mPassword);

				// The first successful manual login turns auto login on, so the next
				// autoLoginCheck takes the stored default account.
				if (!PrefUtil.isAutoLogin(mContext)) {
					PrefUtil.setAutoTrue(mContext);// 保存自动登录,设置true
					dismissDiag();
				}
				
				if (!BPUserInfo.getInstance().isLogin()) {
					BPUserInfo.getInstance().setIsLogin(true);
				}
				
				doLoginSuccessed();
				
			} else {// 登陆失败返回登陆界面
				if (mIsAutoLogin) {
					jump2Login();
				}
				loginFailedTip(result + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The Handler is bound to the main looper, so reply handling, dialogs and toasts run on the UI
	 * thread whichever thread BPHttpAction posts from.
	 */
	static Handler mHandler = new Handler(Looper.getMainLooper()) {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) { 			// 登陆接口处理
				case BPWhats.NORMAL_LOGIN_RESULT: 	// 普通登陆
					hideLoginLoading();
					// String.valueOf turns a null obj into "null". That fails JSON parsing, which
					// parseLoginResult catches and prints.
					String normalLoginResult = String.valueOf(msg.obj);
					parseLoginResult(normalLoginResult);
					break;
				case BPWhats.SINA_LOGIN_RESULT:
					String sinaLoginResult = String.valueOf(msg.obj);
					BPLoginResult loginResult = BPJsonParser.parseSinaLoginResult(sinaLoginResult);
					// An unparsable reply only shows a toast: the listener is not called and the
					// dialog is not reopened.
					if (loginResult == null) {
						BPToast.makeText(mContext, MResource.findString(mContext,"bp_login_failed"));
						return;
					}
					BPLoginResultInfo sinaLoginResultInfo = loginResult.getResultInfo();
					if (sinaLoginResultInfo != null) {
						saveLoginResults(sinaLoginResultInfo, BPConstant.LOGIN_BY_SINA_WEIBO);
					} else {
						jump2Login();
						String result = loginResult.getResult();
						loginFailedTip(result);
					}
					break;
				case BPWhats.QQ_LOGIN_RESULT:
					String qqLoginResult = String.valueOf(msg.obj);
					BPLoginResult qloginResult = BPJsonParser.parseQQLoginResult(qqLoginResult);
					if (qloginResult == null) {
						BPToast.makeText(mContext,MResource.findString(mContext,"bp_login_failed"));
						return;
					}
					BPLoginResultInfo qqLoginResultInfo = qloginResult.getResultInfo();
					if (qqLoginResultInfo != null) {
						saveLoginResults(qqLoginResultInfo, BPConstant.LOGIN_BY_TENCENT_QQ);
					} else {
						jump2Login();
						String result = qloginResult.getResult();
						loginFailedTip(result);
					}
					break;
				case BPWhats.LOGIN_FAILED:
					hideLoginLoading();
					break;
				case BPWhats.UPDATE_USERINFO:
					String updateUserInfo = String.valueOf(msg.obj);
					System.err.println(updateUserInfo);
					break;
				case BPWhats.GET_SYS_CONFIG:
					String sysconfigResult = String.valueOf(msg.obj);
					parseSysConfig(sysconfigResult, mContext);
					break;
				case BPWhats.LOGOUT:
					// Here toString is called directly, so a null obj throws. Only "1" clears the
					// login state; "0" and "-10" are just logged.
					String ret = msg.obj.toString();
					if ("1".equals(ret)) {
						PrefUtil.setAutoFalse(mContext);
						if (BPUserInfo.getInstance().isLogin()) {
							BPUserInfo.getInstance().setIsLogin(false);
						}
						if (mContext != null) {
							Activity act = (Activity) mContext;
							if (act instanceof BPPlatformActivity) {
								Log.d(TAG, "BPPlatformActivity finish !");
								act.finish();
							}
						}
					} else if ("0".equals(ret)) {
						Log.d(TAG, "logout fail !");
					} else if ("-10".equals(ret)) {
						Log.d(TAG, "logout fail, uid = null !");
					}
					break;
				case BPWhats.THIRD_ACCOUNT_AUTO_LOGIN: // 小SDK游戏登陆
					String miniResult = String.valueOf(msg.obj);
					// The mini-SDK reply is parsed with the QQ parser. Either failure point ends
					// in onFailed and returns without saving anything.
					BPLoginResult miniLoginResult = BPJsonParser.parseQQLoginResult(miniResult);
					if (miniLoginResult == null) {
						if (sdkInitListener != null) {
							sdkInitListener.onFailed();
						}
						return;
					}
					BPLoginResultInfo miniLoginResultInfo = miniLoginResult.getResultInfo();
					if (miniLoginResultInfo == null) {
						if (sdkInitListener != null) {
							sdkInitListener.onFailed();
						}
						return;
					} 
					// saveLoginResults already calls doLoginSuccessed and onFinished before the
					// credentials below are written.
					saveLoginResults(miniLoginResultInfo, 3);
					String userName = miniLoginResultInfo.getUsername();
					String passwd = miniLoginResultInfo.getPasswd();
					// 保存用户信息
					if (userName != null && passwd != null) {
						String currentUserName;
						String currentPasswd;
						try {
							// Decoded values go to the default-account file and encoded ones to
							// the account helper. If decoding throws, the file is skipped but the
							// helper still saves.
							currentUserName = DES.decryptDES(userName);
							currentPasswd = DES.decryptDES(passwd);
							BPPrivateFile.setDefalutAccount(mContext,currentUserName);
							BPPrivateFile.setDefalutPassword(mContext,currentPasswd);
						} catch (Exception e) {
						}
						BPAccountHelper.saveAccount(mContext,userName, passwd);
					}
					break;
				case BPWhats.NETWORK_BAD:
					if (sdkInitListener != null) {
						sdkInitListener.onFailed();
					}
					break;
				case ID_GET_USER_INFO:
					// The raw reply from getUserInfo or doLoginSuccessed goes to BPUserHttpUtil
					// for parsing.
					BPUserHttpUtil.parseResult(msg.obj.toString());
					break;
				case ID_GET_GAME_INFO:
					String tret = msg.obj.toString();
					String tstatus = "";
					try {
						// A malformed reply leaves tstatus empty and prints the parse error.
						JSONObject jsonObj = new JSONObject(tret);
						tstatus = jsonObj.getString("status");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Dismissing before showing forces a new dialog built on the current mContext; showDiag alone
	 * would reuse the old one.
	 */
	private static void jump2Login() {
		dismissDiag();
		showDiag(mContext);
	}
	
	public static void getUserInfo() {
		Log.d(TAG, "-------getUserInfo !");
		// The reply arrives as ID_GET_USER_INFO on mHandler.
		BPUserHttpUtil.requestUserInfo(mHandler, ID_GET_USER_INFO);
	}
	
	/**
	 * This is set only by miniSDKLogin and never cleared here, so after a mini-SDK login every
	 * later success or network failure also reaches this listener.
	 */
	private static BPSDKInitListener sdkInitListener = null;
	public static void miniSDKLogin(Context context, String thirdUid, BPSDKInitListener bpSdkInitListener) {
		mContext = context;
		sdkInitListener = bpSdkInitListener;
		BPHttpAction.miniSDKLogin(mHandler, thirdUid);
	}
	
	/**
	 * The order is fixed: the init listener, then finishLogin(0), device info, push start, the
	 * optional welcome overlay, and finally the user-info request.
	 */
	public static void doLoginSuccessed() {
		if (sdkInitListener != null) {
			sdkInitListener.onFinished();
		}
		if (mBpLoginListener != null) {
			mBpLoginListener.finishLogin(0);
		}
		new DeviceUtil(mContext).submitDeviceInfo();
		BPPushUtil.actionStart(mContext);
		// The welcome overlay appears only when the WHETHER_SHOW preference is true; it defaults
		// to false.
		boolean whetherShow = PrefUtil.getPref(PrefKey.WHETHER_SHOW, false);
		if (whetherShow) {
			showWelcomeInfo(mContext);
		}
		BPUserHttpUtil.requestUserInfo(mHandler, ID_GET_USER_INFO); // 获取用户信息
	}
	
	private static void accountAppeal(Context context) {
		// Opens a web page in BPPublicActivity using mContext. The device MAC from BPUserInfo is
		// appended as the mac query parameter.
		Intent intent = new Intent(mContext, BPPublicActivity.class);
		intent.putExtra("tag", BPConstant.BP_TAG_WEBVIEW);
		String url = "http://files.appeal.example/html/appeal/index.html?mac=" + BPUserInfo.getInstance().getMacAddress();
		intent.putExtra("url", url);
		intent.putExtra("title", "帐号申诉");
		mContext.startActivity(intent);
	}
	
	/**
	 * A null code returns without even notifying the listener. Otherwise finishLogin(1) comes
	 * first, then Integer.valueOf picks the message; codes not listed get only the listener
	 * callback.
	 */
	private static void loginFailedTip(String loginResult) {
		if (loginResult != null) {
			if (mBpLoginListener != null) {
				mBpLoginListener.finishLogin(1);
			}
			int result = Integer.valueOf(loginResult);
			switch (result) {
			// Confirm tears down the pendant and views and then logs out with code 1. Appeal opens
			// the appeal page and stays logged out of nothing.
			case -35: { // 帐号被冻结
				final BPCommonDialog bpCommonDialog = new BPCommonDialog(mContext);
				bpCommonDialog.show();
				bpCommonDialog.setTitle("冻结提示");
				String content = "由于你违反本平台的相关协议\n你的帐号已被冻结";
				bpCommonDialog.setContent(content);
				bpCommonDialog.setRightBtnText("确认");
				bpCommonDialog.setLeftBtnText("申诉");
				bpCommonDialog.setRightBtnOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						bpCommonDialog.dismiss();
						BPPlatformEntry.getInstance().BPDestroyPendant(mContext);
						BPViewHelper.cleanUp();
						accLogout(mContext, 1);
					}
				});
				bpCommonDialog.setLeftBtnOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						bpCommonDialog.dismiss();
						accountAppeal(mContext);
					}
				});
				break;
			}
			case -30:
				BPToast.makeText(mContext, MResource.findString(mContext,
								"bp_login_account_not_exist"));// "账号不存在"
				break;
			case -20:
				BPToast.makeText(mContext, MResource.findString(mContext,
						"bp_login_failed"));
				break;
			case -15:
				BPToast.makeText(mContext, MResource.findString(mContext,
						"bp_login_failed"));
				break;
			// Same two-button layout and actions as the account freeze case, with different
			// content text.
			case -12: { // 设备被冻结
				// 创建对话框, 设备被冻结提示
				final BPCommonDialog bpCommonDialog = new BPCommonDialog(mContext);
				bpCommonDialog.show();
				bpCommonDialog.setTitle("冻结提示");
				String content = "由于你违反本平台的相关协议\n你的设备已被冻结";
				bpCommonDialog.setContent(content);
				bpCommonDialog.setRightBtnText("确认");
				bpCommonDialog.setLeftBtnText("申诉");
				bpCommonDialog.setRightBtnOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						bpCommonDialog.dismiss();
						BPPlatformEntry.getInstance().BPDestroyPendant(mContext);
						BPViewHelper.cleanUp();
						accLogout(mContext, 1);
					}
				});
				bpCommonDialog.setLeftBtnOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						bpCommonDialog.dismiss();
						accountAppeal(mContext);
					}
				});
				break;
			}
			case -10:
				BPToast.makeText(mContext, MResource.findString(mContext,
						"bp_login_failed"));
				break;
			case 0:// 登陆回调错误
				BPToast.makeText(mContext, MResource.findString(mContext,
						"bp_login_callback_mistake"));
				break;
			}
		}
	}
	
	public static void updateContent(Context ctx, String gameName, String roleName, String servName) {
		// The format resource must hold three placeholders, which are filled in order with game
		// name, role name and server name.
		String content = ctx.getResources().getString(MResource.findString(mContext,"bp_public_share_content"));
		content = String.format(content, gameName, roleName, servName);
		BPHttpAction.updateContent(content, mHandler);
	}
	
	/**
	 * Adds a translucent overlay showing the nickname, centered 50 px from the top. mHandler
	 * removes it after 5000 ms.
	 */
	private static void showWelcomeInfo(Context ctx) {
		final WindowManager mWindowManger = (WindowManager) ctx.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.format = PixelFormat.TRANSLUCENT;
		params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		// NOT_FOCUSABLE keeps key input with the app, and NOT_TOUCH_MODAL lets touches outside the
		// overlay reach the windows below.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		params.y = 50;
		final BPWelPopwin view = new BPWelPopwin(mContext);
		view.setContent(BPUserInfo.getInstance().getNickName());
		mWindowManger.addView(view, params);
		//5秒后自动取消
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// This uses the same WindowManager and view captured above, so the overlay is
				// removed exactly once after its delay.
				mWindowManger.removeView(view);
			}
		}, 5000);
	}
	
	/**
	 * This class only stores and returns this controller for other code to share.
	 */
	private static BPMusicController musicController;
	public static void setBPMusicController(BPMusicController bpMusicController) {
		musicController = bpMusicController;
	}
	public static BPMusicController getBpMusicController() {
		return musicController;
	}
	
	//系统配置
    public static void getSysConfig(Context context) {
    	Log.w("dev", "get system config");
    	// The reply arrives as GET_SYS_CONFIG and is parsed with the mContext stored here.
    	mContext = context;
        BPHttpAction.getSysConfig(mHandler);
    }
    
    /**
     * Only result 1 is applied. Keys are read in order, so a missing one stops the rest of the
     * first block: if nav_bbs is absent, nav_me is saved but nothing after it. csPhone sits in its
     * own try and is saved regardless.
     */
    private static void parseSysConfig(String ret, Context context) {
       try {
    	   JSONObject jsonObj = new JSONObject(ret);
    	   
    	   int result = jsonObj.getInt("result");
    	   
    	   if (result == 1) {
    		   
    		   try {
    			  int me = jsonObj.getInt("nav_me");
    			  PrefUtil.setNavKey(context, "nav_me", me);
    		   
    			  int bbs = jsonObj.getInt("nav_bbs");
    			  PrefUtil.setNavKey(context, "nav_bbs", bbs);
    			  
    			  int cs = jsonObj.getInt("nav_customer_service");
    			  PrefUtil.setNavKey(context, "nav_customer_service", cs);
    			  
    			  int msg = jsonObj.getInt("nav_msg");
    			  PrefUtil.setNavKey(context, "nav_msg", msg);
    			  
    			  int raiders = jsonObj.getInt("nav_raiders");
    			  PrefUtil.setNavKey(context, "nav_raiders", raiders);
    			  
    			  String changeAccountUrl = jsonObj.getString("changeAccountUrl");
    			  PrefUtil.setPref("changeAccountUrl", changeAccountUrl);
    			  
    			  String gameName = jsonObj.getString("gameName");
    			  // An empty gameName keeps the name set at login, while gameIcon is written even
    			  // when empty.
    			  if (gameName != null && !"".equals(gameName)) {
	    				 BPUserInfo.getInstance().setGameName(gameName);
    			  }
    			  String gameIcon = jsonObj.getString("gameIcon");
	    		  BPUserInfo.getInstance().setGameIconUrl(gameIcon);
	      
	    		  BPUserInfo.initGameIds(jsonObj);
	    		  
	    	   } catch (Exception e) {
	    		   e.printStackTrace();
	    	   }
    		   
    		  try {
    			String csPhone = jsonObj.getString("csPhone");
    			PrefUtil.setCsPhone(context, csPhone);
    		  } catch (JSONException e) {
    			e.printStackTrace();
    		  }
    		   
    	   }
    	   
       } catch (JSONException e) {
    	   e.printStackTrace();
       }
    }
    
}
