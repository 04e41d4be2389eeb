/*
 * Shows the loading screen for one-tap registration and drives the request and its result.
 * Construction inflates the layout and starts a 600 ms timer that lights four circles in turn, and
 * submit() sends the auto-register request with mHandler as the reply target. On result 1 the
 * handler stores the user and account, decrypts the credentials on a worker thread, and then
 * starts a 2 s timer that shows username, password and a tip before doEnd() completes the login.
 * Any other result, or no network, shows a toast, stops the circle timer and returns to the
 * previous view. Timer and worker threads only post messages, so all view changes run on the main
 * looper.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bp.sdkplatform.chat.BPWhats;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.sdk.account.BPAccountHelper;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 一键注册loading界面 
 *
 */
@SuppressLint("HandlerLeak")
public class BPFastEnterView extends RelativeLayout {
	/**
	 * inflate() is given this as the root, so it attaches the layout here and returns this view,
	 * which is why the cast to RelativeLayout holds.
	 */
	private RelativeLayout mView;
	private TextView mTextView;
	/** 四个小圆圈 */
	private ImageView mCircle_1, mCircle_2, mCircle_3, mCircle_4;
	/** 小圆圈图标id */
	private int mCircleId = 0;
	private Context mContext;
	private static final int MSG_LOADING = 1;
	private static final int MSG_CHANGE_TEXT = 2;
	private static final int MSG_BEGIN_CHANGE_TEXT = 3;
	/** 小圆圈timer */
	private Timer mLoadTimer = null;
	/** 文本timer */
	private Timer mChangeTimer = null;
	/**
	 * Written by the decrypting worker thread and read by handleTextChange(); it stays empty if
	 * decryption throws.
	 */
	private String mUserName = "";
	private String mPassword = "";
	/** text id */
	private int mTextId = 0;

	
	public BPFastEnterView(Context context) {
		super(context);
		mContext = context;
		setup();
	}

	public BPFastEnterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setup();
	}
	
	/**
	 * loading() runs here, so the circles animate as soon as the view exists, before submit() is
	 * called.
	 */
	private void setup()
	{
		/** 加载布局 */
		mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				MResource.findLayout(mContext, "bp_view_fast_enter"), this);
		mTextView = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv"));
		/** 获取小圆圈 */
		mCircle_1 = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_circle_1"));
		mCircle_2 = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_circle_2"));
		mCircle_3 = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_circle_3"));
		mCircle_4 = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_circle_4"));
		/** 开始小圆圈timer */
		loading();
	}
	
	/**
	 * Bound to the main looper, so messages posted from Timer threads and the worker thread are
	 * handled on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LOADING)
				handleCircle();
			else if (msg.what == MSG_CHANGE_TEXT)
				handleTextChange();
			else if (msg.what == MSG_BEGIN_CHANGE_TEXT)
				changeText();
			else if (msg.what == BPWhats.LOGIN_FAILED) {
				/** 网络不可用 */
				Toast.makeText(mContext.getApplicationContext(), 
						MResource.findString(mContext, "bp_public_net_unuse"), Toast.LENGTH_SHORT).show();
				stopLoading();
				BPLoginViewsHelper.showPrevious();
			} else if (msg.what == BPWhats.AUTO_REGISTER_LOGIN) {
				/** 一键注册结果 */
				String ret = msg.obj.toString();
				// If parsing fails, res stays 0 and the failure branch runs, so obj is never read
				// while it is null.
				JSONObject obj = null;
				int res = 0;
				try {
					obj = new JSONObject(ret);
					res = obj.getInt("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// 1 is the only success code; 0, -10, -15 and every other value lead to the same
				// toast and return to the previous view.
				if (1 == res) {
					try {
						String uid = obj.getString("uid");
						final String username = obj.getString("username");
						final String password = obj.getString("password");
						String nickname = obj.getString("nickname");
						String token = obj.getString("token");
						/** 保存用户信息 */
						BPUserInfo user = BPUserInfo.getInstance();
						user.setUid(uid);
						user.setUserName(username);
						user.setNickName(nickname);
						user.setToken(token);
						BPUserInfo.initGameIds(obj);
						/** 保存账号密码 */
						BPAccountHelper.saveAccount(mContext, username, password);
						/** 保存默认账号密码 */
						new Thread() {
							public void run() {
								try {
									// Decryption runs off the main thread. The defaults are stored
									// and MSG_BEGIN_CHANGE_TEXT is posted only after it, so the
									// text cycle never starts before mUserName and mPassword are
									// set.
									mUserName = DES.decryptDES(username);
									mPassword = DES.decryptDES(password);
								} catch (Exception e) {
									e.printStackTrace();
								}
								/** 更新默认账号密码 */
								BPPrivateFile.setDefalutAccount(mContext, mUserName);
								BPPrivateFile.setDefalutPassword(mContext, mPassword);
								/** 开始timer */
								mHandler.obtainMessage(MSG_BEGIN_CHANGE_TEXT).sendToTarget();
							}
						}.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (0 == res) {
					Toast.makeText(mContext.getApplicationContext(), 
							MResource.findString(mContext, "bp_register_result_failed"), Toast.LENGTH_SHORT).show();
					stopLoading();
					BPLoginViewsHelper.showPrevious();
				} else if (-10 == res) {
					Toast.makeText(mContext.getApplicationContext(), 
							MResource.findString(mContext, "bp_register_result_failed"), Toast.LENGTH_SHORT).show();
					stopLoading();
					BPLoginViewsHelper.showPrevious();
				} else {
					// -15 gets an extra log line and is then handled like the other failures.
					if (-15 == res) {
						Log.w("sam", "channel id error !!!");
					}
					Toast.makeText(mContext.getApplicationContext(),
							MResource.findString(mContext, "bp_register_result_failed"), Toast.LENGTH_SHORT).show();
					stopLoading();
					BPLoginViewsHelper.showPrevious();
				}
			}
		}
		
	};
	
	/**
	 * 小圆圈timer 
	 */
	private void loading()
	{
		// The first tick is immediate, then one tick every 1000 * 6 / 10 = 600 ms, so a full round
		// of four circles takes 2.4 s.
		mLoadTimer = new Timer();
		mLoadTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				mHandler.obtainMessage(MSG_LOADING).sendToTarget();
			}
		}, 0, 1000 * 6 / 10);
	}
	
	/**
	 * 停止小圆圈timer (失败返回上一页时), submit 再次开始
	 */
	private void stopLoading()
	{
		// Setting the field to null lets repeated calls do nothing and lets submit() detect that
		// it must restart the timer.
		if (mLoadTimer != null) {
			mLoadTimer.cancel();
			mLoadTimer = null;
		}
	}
	
	/**
	 * 切换文本timer 
	 */
	private void changeText()
	{
		// The first tick is immediate, so the username text appears as soon as decryption ends,
		// and then the text changes every 2 s.
		mChangeTimer = new Timer();
		mChangeTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				mHandler.obtainMessage(MSG_CHANGE_TEXT).sendToTarget();
			}
		}, 0, 1000 * 2);
	}
	
	/**
	 * 注册动作
	 */
	public void submit()
	{
		// A failed attempt stops the circle timer, so a later submit() starts it again here.
		if (mLoadTimer == null)
			loading();
		// When the network check fails, no request is sent; the view leaves at once.
		if (!HttpUtil.checkNetWorkStatus(mContext)) {
			Toast.makeText(mContext.getApplicationContext(), 
					MResource.findString(mContext, "bp_public_net_unuse"), Toast.LENGTH_SHORT).show();
			stopLoading();
			BPLoginViewsHelper.showPrevious();
		} else
			BPHttpAction.autoRegister(mHandler);
	}
	
	/**
	 * 处理小圆圈
	 */
	private void handleCircle()
	{
		/** 还原状态 */
		mCircle_1.setImageResource(MResource.findDrawable(mContext, "bp_loading_cir_02"));
		mCircle_2.setImageResource(MResource.findDrawable(mContext, "bp_loading_cir_02"));
		mCircle_3.setImageResource(MResource.findDrawable(mContext, "bp_loading_cir_02"));
		mCircle_4.setImageResource(MResource.findDrawable(mContext, "bp_loading_cir_02"));
		
		/** 根据当前状态，去变化下一个小圆圈的亮灭 */
		if (0 == mCircleId) {
			mCircle_1.setImageResource(MResource.findDrawable(mContext, "bp_loading_cir_01"));
		} else if (1 == mCircleId) {
			mCircle_2.setImageResource(MResource.findDrawable(mContext, "bp_loading_cir_01"));
		} else if (2 == mCircleId) {
			mCircle_3.setImageResource(MResource.findDrawable(mContext, "bp_loading_cir_01"));
		} else if (3 == mCircleId) {
			mCircle_4.setImageResource(MResource.findDrawable(mContext, "bp_loading_cir_01"));
		}
		
		/** 状态++ */
		mCircleId++;
		// mCircleId wraps within 0..3. For example, after circle 4 lights at id 3, the id becomes
		// 4 and is reset to 0, so circle 1 lights next.
		if (mCircleId > 3)
			mCircleId = 0;
	}
	
	/**
	 * 处理文本切换
	 */
	private void handleTextChange()
	{
		String tmp = "";
		// The ticks run id 0 (username), 1 (password), 2 (tip), then 3, which leaves tmp empty. On
		// that fourth tick, about 6 s in, mTextId becomes 4, both timers stop, doEnd() runs, and
		// the text is then cleared.
		if (0 == mTextId) {
			/** 显示用户名 */
			tmp = mContext.getResources().getString(
					MResource.findString(mContext, "bp_public_fr_make_username"));
			tmp += mUserName;
		} else if (1 == mTextId) {
			/** 显示密码 */
			tmp = mContext.getResources().getString(
					MResource.findString(mContext, "bp_public_fr_make_password"));
			tmp += mPassword;
		} else if (2 == mTextId) {
			/** 显示提示信息 */
			tmp = mContext.getResources().getString(
					MResource.findString(mContext, "bp_public_fr_make_tip"));
		}
		
		/** id++ */
		mTextId++;
		// The circle timer is still running at this point, so both timers are cancelled here
		// before doEnd(). If they were not, they would keep posting messages after the login ends.
		if (mTextId > 3) {
			/** 关闭timer */
			mLoadTimer.cancel();
			mLoadTimer = null;
			mChangeTimer.cancel();
			mChangeTimer = null;
			
			/** 结束动作 */
			doEnd();
		}
			
		/** 设置文本显示 */
		mTextView.setText(tmp);
	}
	
	/**
	 * 结束时动作
	 */
	private void doEnd()
	{
		
		// The account just created is marked for automatic login and flagged as not being a
		// third-party login.
		PrefUtil.setAutoTrue(mContext);
		PrefUtil.setIsLoginThird(mContext, false);
		
		BPUserInfo.getInstance().setLoginBy(BPConstant.LOGIN_BY_NONE);
		
		// The flag is set only when it is not already set; when it is already set, nothing here
		// changes it.
		if (!BPUserInfo.getInstance().isLogin()) {
			/** 标记为已登录 */
			BPUserInfo.getInstance().setIsLogin(true);
		}
		
		/** 关闭loading框 */
		BPLoginUtil.dismissDiag();
		
		// The loading dialog is dismissed before the success callback runs.
		BPLoginUtil.doLoginSuccessed();
	}
}
