/*
 * Dialog that binds a phone number to the logged-in user in two server steps: ask for a
 * verification code for the typed number, then send the number with that code. Both requests run
 * on BPThreadPool and post either the raw response or an error code to a main-looper Handler. The
 * Handler parses the JSON, shows toasts and calls the BpPhoneVerifyListener. A successful code
 * request starts a 90-second TimeCount that blocks new requests and drives the countdown label,
 * and dismiss cancels it. Each request is signed from the BPUserInfo uid and token, the request
 * fields and a timestamp in seconds.
 */
package com.bp.sdkplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bp.sdkplatform.util.BPBasicHttp;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPThreadPool;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MD5Utils;
import com.bp.sdkplatform.util.MResource;

import java.util.HashMap;

import org.json.JSONObject;

public class BpBindPhoneDialog extends Dialog {

	private EditText telNumEditText = null;
	private EditText verifyCodeEditText = null;
	private TextView tv_getVerifyCode = null;
	/**
	 * Set in onCreate and compared with Configuration constants, so show uses the orientation at
	 * creation time, not at show time.
	 */
	private int orentation = 0;//1为竖屏，2为横屏
	
	/**
	 * True while a countdown runs, and getVerifyCode refuses new requests while it is set. It is
	 * set only on a successful code response and cleared by onFinish or dismiss.
	 */
	private boolean mCountFlag = false;
	private TimeCount time = null;
	/**
	 * Drives the get-code label: each tick writes the whole seconds left followed by the resend
	 * text, and finishing restores the original label and allows requests again.
	 */
	class TimeCount extends CountDownTimer {
		// 用于界面显示的定时器
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mCountFlag = false;
			tv_getVerifyCode.setText(MResource.findString(context, "password_bind_phone_layout_string_get_verify_code"));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division truncates, so 89,500 ms left shows 89.
			String ts = String.valueOf(millisUntilFinished / 1000);
			ts = ts + context.getResources().getString(MResource.findString(context, "password_bind_phone_layout_string_get_verify_code_again"));
			tv_getVerifyCode.setText(ts);
		}
	}

	/**
	 * Bound to the main looper so worker threads can hand results back for UI work. what 0 and 1
	 * carry the code and bind responses, 2 to 5 are input or countdown errors shown as toasts, and
	 * 6 and 7 are request failures that also tell the listener error 0.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// String.valueOf would turn a null response into the text "null", which fails JSON
				// parsing and ends in the parser's catch block.
				String result = String.valueOf(msg.obj);
				parseGetVerifyCode(result);
				break;
			case 1:
				String json = String.valueOf(msg.obj);
				parseBindPhone(json);
				break;
			case 2:
				BPToast.makeText(context, "请输入正确的手机号码");
				break;
			case 3:
				BPToast.makeText(context, "请输入验证码");
				break;
			case 4:
				BPToast.makeText(context, "验证码不正确，请检查输入");
				break;
			case 5:
				BPToast.makeText(context, "请等待倒计时结束后再次获取验证码");
				break;
			case 6:
				if (phoneVerifyListener != null) {
					phoneVerifyListener.onGetVerifycodeFailed(0);
				}
				BPToast.makeText(context, "请检查网络或请求失败");
				break;
			case 7:
				if (phoneVerifyListener != null) {
					phoneVerifyListener.onVerifyPhoneFailed(0);
				}
				BPToast.makeText(context, "请检查网络或请求失败");
				break;
			default:
				break;
			}
		};
	};

	private Context context = null;

	private String serverVerifyCode = null;

	/**
	 * The listener may be null, and every callback site checks it. The dialog style is looked up
	 * by name through MResource.
	 */
	public BpBindPhoneDialog(Context context,BpPhoneVerifyListener listener) {
		super(context, MResource.findStyle(context, "BPLoginDialog"));
		this.context = context;
		this.phoneVerifyListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.findLayout(context, "bp_view_password_bind_phone"));
		orentation = context.getResources().getConfiguration().orientation;
		initViews();
	}

	private void initViews() {
		// 初始化控件
		telNumEditText = (EditText) findViewById(MResource.findViewId(context, "et_phone"));
		telNumEditText.setHint("请输入手机号");
		verifyCodeEditText = (EditText) findViewById(MResource.findViewId(context, "et_verify_code_input"));
		// Portrait clears the tips text. The try means a layout without that view only prints a
		// stack trace instead of stopping initViews.
		try {
			if (orentation == Configuration.ORIENTATION_PORTRAIT) {
				TextView tv_tips = (TextView) findViewById(MResource.findViewId(context, "tv_tips1"));

				tv_tips.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		tv_getVerifyCode = (TextView) findViewById(MResource.findViewId(context, "tv_get_verify_code_text"));
		
		TextView mTitleTextView = (TextView) findViewById(MResource.findViewId(context, "tv_title"));
		mTitleTextView.setText("手机验证");
		
		//关闭按钮
		final ImageView mBackBtn = (ImageView)findViewById(MResource.findViewId(context, "iv_left_btn"));
		mBackBtn.setImageResource(MResource.findDrawable(context, "bp_public_selector_cancel"));
		// The close button hides the keyboard before dismissing, and dismiss also stops any
		// running countdown.
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideKeyBroad();
				dismiss();
			}
		});
		
		ImageView getVerifyCodeImageView = (ImageView) findViewById(MResource.findViewId(context, "iv_get_verify_code"));
		getVerifyCodeImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getVerifyCode();
			}
		});
		
		Button bindBtn = (Button) findViewById(MResource.findViewId(context, "btn_bind"));
		bindBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 验证手机
				bindPhone();
			}
		});		
	}

	/**
	 * Reads the phone field and sends the request on a pool thread. Every path posts either a
	 * result or an error code back to handler.
	 */
	private void getVerifyCode() {
		//发送验证码
		BPThreadPool.add(new Runnable() {
			
			@Override
			public void run() {
				try {
					final String phone = telNumEditText.getText().toString();
					// Only the length is checked, so any text of at least 11 characters passes
					// (for example 11 digits). Shorter or empty input posts 2.
					if (phone != null && !"".equals(phone) && 11 <= phone.length()) {
						// Read on the worker thread, while the response parser and the timer write
						// it on the main thread.
						if (mCountFlag) {
							handler.sendEmptyMessage(5);
							return;
						}
						
						//发送验证码
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("action", "user");
						params.put("operation", "sendVCode");
						String uid = BPUserInfo.getInstance().getUid();
						String token = BPUserInfo.getInstance().getToken();
						String rtime = String.valueOf(System.currentTimeMillis() / 1000);
						params.put("uid", uid);
						params.put("token", token);
						params.put("type", "1");
						params.put("val", phone);
						params.put("rtime", rtime);
						// The signature is the MD5 of uid, token, type 1, phone and rtime, each
						// followed by a semicolon and in that order. Changing the order or a
						// separator changes the digest.
						params.put("sign", MD5Utils.toMD5(uid + ";"+token + ";"+ 1 + ";"+phone + ";" + rtime + ";"));
						params.put("channelId", BPUserInfo.getInstance().getChannelId());
						params.put("version", BPUserInfo.getInstance().getGameVersion());
						params.put("mac", BPUserInfo.getInstance().getMacAddress());
						String url = "http://sdk.example/index.php?";
						// Blocking network call. Any exception from it lands in the catch and
						// posts 6.
						String result = BPBasicHttp.sendMsgToServer(url, params);
						handler.obtainMessage(0, result).sendToTarget();
					} else {
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(6);
				}
			}
		});
	}

	/**
	 * Runs on the main thread. result 1 stores vcode if present, reports success and starts the
	 * countdown unless one is already running. -15 and every other value report failure with that
	 * value. A missing result key does nothing, and JSON that does not parse reports failure 0.
	 */
	private void parseGetVerifyCode(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			if (!jo.isNull("result")) {
				int result = jo.getInt("result");
				switch (result) {
				case 1:
					// Kept for the local comparison in bindPhone; when absent, bindPhone skips
					// that check.
					if (!jo.isNull("vcode")) {
						serverVerifyCode = jo.getString("vcode");
					}

					if (phoneVerifyListener != null) {
						phoneVerifyListener.onGetVerifycodeSucceed();
					}
					
					//重新开始计时
					if (!mCountFlag) {
						mCountFlag = true;
						time = null;
						// 90,000 ms in total with 1,000 ms ticks gives about 90 label updates.
						time = new TimeCount(90000, 1000);// 构造CountDownTimer对象
						time.start();
					}
					BPToast.makeText(context, "验证码已发送给手机，请稍候");
					break;
					
				case -15:
					if (phoneVerifyListener != null) {
						phoneVerifyListener.onGetVerifycodeFailed(result);
					}
					BPToast.makeText(context, "Token已过期，请重新登陆");
					break;
				default:
					if (phoneVerifyListener != null) {
						phoneVerifyListener.onGetVerifycodeFailed(result);
					}
					
					BPToast.makeText(context, "获取验证码失败,请重试");
					break;
				}
				
				Log.i("bpsdk", result+"");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("bpsdk", "getverifycode json exception");
			if (phoneVerifyListener != null) {
				phoneVerifyListener.onGetVerifycodeFailed(0);
			}
		}

	}

	/**
	 * Checks the phone length, a non-empty code and, when the server sent one, that the code
	 * equals serverVerifyCode. Each early failure posts a toast message instead of sending.
	 */
	private void bindPhone() {
		//验证手机号
		BPThreadPool.add(new Runnable() {
			@Override
			public void run() {

				try {
					final String phone = telNumEditText.getText().toString();
					if (phone == null || "".equals(phone) || phone.length() < 11) {
						handler.sendEmptyMessage(2);
						return ;
					}
					final String verifyCode = verifyCodeEditText.getText().toString();
					if (verifyCode == null || "".equals(verifyCode)) {
						handler.sendEmptyMessage(3);
						return ;
					}
					
					if (serverVerifyCode != null && !"".equals(serverVerifyCode)) {
						if (!serverVerifyCode.equals(verifyCode)) {
							handler.sendEmptyMessage(4);
							return ;
						}
					}

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "user");
					params.put("operation", "verifyPhoneBound");
					String uid = BPUserInfo.getInstance().getUid();
					String token = BPUserInfo.getInstance().getToken();
					String rtime = String.valueOf(System.currentTimeMillis() / 1000);
					params.put("uid", uid);
					params.put("token", token);
					params.put("rtime", rtime);
					params.put("vcode", verifyCode);
					params.put("phone", phone);
					// Same scheme as the code request, with verifyCode in place of the type field.
					params.put("sign", MD5Utils.toMD5(uid + ";"+token + ";"+ verifyCode + ";"+phone + ";" + rtime + ";"));
					String url = "http://sdk.example/index.php?";
					String result = BPBasicHttp.sendMsgToServer(url, params);
					handler.obtainMessage(1, result).sendToTarget();

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(7);
				}
			}
		});

	}

	
	/**
	 * Only result 1 dismisses the dialog. -15, -25, -30 and other values report failure with that
	 * code and leave the dialog open for another try.
	 */
	private void parseBindPhone(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			if (!jo.isNull("result")) {
				int result = jo.getInt("result");
				switch (result) {
				case 1:
					if (phoneVerifyListener != null) {
						phoneVerifyListener.onVerifyPhoneSucceed();
					}
					BPToast.makeText(context, "手机号已通过验证");
					
					
					//验证成功，后续步骤告知调用者
					dismiss();
					
					break;
				case -15:
					if (phoneVerifyListener != null) {
						phoneVerifyListener.onVerifyPhoneFailed(result);
					}
					
					BPToast.makeText(context, "Token已过期，请重新登陆");
					break;
				case -25:
					if (phoneVerifyListener != null) {
						phoneVerifyListener.onVerifyPhoneFailed(result);
					}
					
					BPToast.makeText(context, "验证码不正确，请检查输入");
					break;
				case -30:
					if (phoneVerifyListener != null) {
						phoneVerifyListener.onVerifyPhoneFailed(result);
					}
					
					BPToast.makeText(context, "手机号不正确，请检查输入");
					break;
				default:
					if (phoneVerifyListener != null) {
						phoneVerifyListener.onVerifyPhoneFailed(result);
					}
					
					BPToast.makeText(context, "手机号验证失败，请稍候重试");
					break;
				}

				Log.i("bpsdk", result+" :bindphone");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("bpsdk", "bindphone json exception");
			if (phoneVerifyListener != null) {
				phoneVerifyListener.onVerifyPhoneFailed(0);
			}
		}
	}

	/**
	 * Hides the soft keyboard using the phone field's window token, which belongs to this dialog's
	 * window.
	 */
	private void hideKeyBroad() {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(telNumEditText.getWindowToken(), 0);
	}

	@Override
	public void show() {
		super.show();
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		// Landscape gets a fixed 480 by 220 dp window. Portrait keeps wrap-content width with the
		// same 220 dp height. These are set after super.show so the window exists.
		if (orentation == Configuration.ORIENTATION_LANDSCAPE) {
			params.width = BPCommonUtil.dip2px(context, 480.0f);
			params.height = BPCommonUtil.dip2px(context, 220.0f);
		} else {
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = BPCommonUtil.dip2px(context, 220.0f);
		}
		
		dialogWindow.setAttributes(params);
	}
	
	/**
	 * Public and also set through the constructor and the setter. Null means no callbacks.
	 */
	public BpPhoneVerifyListener phoneVerifyListener = null;

	public BpPhoneVerifyListener getPhoneVerifyListener() {
		return phoneVerifyListener;
	}

	public void setPhoneVerifyListener(BpPhoneVerifyListener phoneVerifyListener) {
		this.phoneVerifyListener = phoneVerifyListener;
	}
	
	/**
	 * Default Dialog back handling cancels the dialog, which goes through dismiss and so also
	 * stops the timer.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void dismiss() {
		// Cancelling stops onTick from writing to the label of a hidden dialog. Clearing
		// mCountFlag lets a reopened dialog ask for a code at once.
		super.dismiss();
		// 隐藏Dialog时，取消计时
		if (time != null) {
			time.cancel();
			time = null;
		}
		mCountFlag = false;
	}
}
