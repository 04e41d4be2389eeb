/*
 * Stand-in for the UC game SDK (cn.uc.gamesdk): a plain sign-in and billing service that lets the game run.
 * - initSDK answers 0 (ready); login answers 0 and from then on getSid() returns a new session id.
 * - logout forgets the sid and tells the logout-notify listener 0 (logged out).
 * - createFloatButton (only once logged in), showFloatButton (only once created), destoryFloatButton and
 *   submitExtendData only keep what they are given.
 * - A missing listener throws UCCallbackListenerNullException.
 * - pay answers unpaid (code -500, no order). Only a test's own call to setPayAnswer(0) makes it
 *   answer paid (code 0 with an OrderInfo).
 * - exitSDK asks with a two-button dialog: exit answers -702, continue answers -703.
 * Answers arrive later on the main thread, as from a real screen.
 * For tests: getGameParamInfo(), isFloatButtonShown(), getExtendData(type) and getPaymentInfo() tell what the
 * game gave.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class UCGameSDK {

	private static final int UNPAID = -500;
	private static final int EXIT = -702;
	private static final int CONTINUE = -703;

	private static UCGameSDK instance;
	private static volatile int payAnswer = UNPAID;

	private UCCallbackListener<String> logoutListener;
	private UCOrientation orientation;
	private UCLoginFaceType loginFaceType;
	private GameParamInfo gameParamInfo;
	private String sid = "";
	// 悬浮按钮状态
	private UCCallbackListener<String> floatButtonListener;
	private double floatButtonX;
	private double floatButtonY;
	private boolean floatButtonVisible;
	private final Map<String, JSONObject> extendData = new HashMap<String, JSONObject>();
	private PaymentInfo paymentInfo;

	public static synchronized UCGameSDK defaultSDK() {
		if (instance == null) {
			instance = new UCGameSDK();
		}
		return instance;
	}

	/** For tests only: the code later pay calls answer; 0 means paid. */
	public static void setPayAnswer(int code) {
		payAnswer = code;
	}

	/** For tests: the game's ids given to the last initSDK. */
	public GameParamInfo getGameParamInfo() {
		return gameParamInfo;
	}

	/** For tests: whether a created float button is shown. */
	public boolean isFloatButtonShown() {
		return floatButtonListener != null && floatButtonVisible;
	}

	/** For tests: the data last submitted under that type. */
	public JSONObject getExtendData(String type) {
		return extendData.get(type);
	}

	/** For tests: what the last pay call asked for. */
	public PaymentInfo getPaymentInfo() {
		return paymentInfo;
	}

	public void setLogoutNotifyListener(UCCallbackListener<String> listener) {
		checkListener(listener);
		logoutListener = listener;
	}

	public void setOrientation(UCOrientation orientation) {
		this.orientation = orientation;
	}

	public void setLoginUISwitch(UCLoginFaceType type) {
		this.loginFaceType = type;
	}

	public void initSDK(Activity activity, UCLogLevel logLevel, boolean debugMode, GameParamInfo info,
			UCCallbackListener<String> listener) {
		checkListener(listener);
		gameParamInfo = info;
		answer(listener, 0, "初始化成功");
	}

	public void login(Activity activity, UCCallbackListener<String> listener) {
		checkListener(listener);
		sid = UUID.randomUUID().toString();
		answer(listener, 0, "登录成功");
	}

	public String getSid() {
		return sid;
	}

	public void logout() {
		checkListener(logoutListener);
		sid = "";
		answer(logoutListener, 0, "已退出登录");
	}

	public void createFloatButton(Activity activity, UCCallbackListener<String> listener) {
		checkListener(listener);
		if (sid.length() == 0) {
			throw new UCFloatButtonCreateException("not logged in");
		}
		floatButtonListener = listener;
	}

	public void showFloatButton(Activity activity, double x, double y, boolean visible) {
		checkListener(floatButtonListener);
		floatButtonX = x;
		floatButtonY = y;
		floatButtonVisible = visible;
	}

	public void destoryFloatButton(Activity activity) {
		floatButtonListener = null;
		floatButtonVisible = false;
	}

	public void submitExtendData(String type, JSONObject data) {
		extendData.put(type, data);
	}

	public void pay(Context context, PaymentInfo info, UCCallbackListener<OrderInfo> listener) {
		checkListener(listener);
		paymentInfo = info;
		int code = payAnswer;
		answer(listener, code, code == 0 ? new OrderInfo() : null);
	}

	public void exitSDK(Activity activity, final UCCallbackListener<String> listener) {
		new AlertDialog.Builder(activity)
				.setMessage("确定退出游戏吗？")
				.setCancelable(false)
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.callback(EXIT, "退出游戏");
					}
				})
				.setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.callback(CONTINUE, "继续游戏");
					}
				})
				.show();
	}

	private static void checkListener(UCCallbackListener<?> listener) {
		if (listener == null) {
			throw new UCCallbackListenerNullException("listener is null");
		}
	}

	private <T> void answer(final UCCallbackListener<T> listener, final int code, final T data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.callback(code, data);
			}
		});
	}
}
