/*
 * Binds a phone number to the logged-in account in two server round trips: first sending a
 * verification code to the typed number, then submitting that code. Button clicks post messages to
 * a main-looper Handler, which fills the shared params map and calls requestHttp. requestHttp
 * posts on a background thread and returns the reply as BIND_REQUEST_CALLBACK, with arg1 marking
 * which request it answers. mCountFlag and the TimeCount countdown block repeat code requests for
 * 90 seconds, and cleanUp resets them whenever the page is left. On a successful bind, the cached
 * phone is updated and the account-manager view is refreshed.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.widget.BPProgressDialog;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户账号管理的绑定手机功能页面
 * 
 * @see RelativeLayout
 */
public class BPPasswordBindPhoneView extends RelativeLayout 
{
	private Context mContext = null;
	private RelativeLayout mView = null;
	private TextView mTitle = null;							//顶部表题栏
	private ImageView mBackBtn = null;
	private Button mOKBtn = null;							//绑定按钮
	private EditText et_phone = null;
	private EditText et_inputVerifyCode = null;
	private ImageView iv_getVerifyCode = null;
	private TextView tv_getVerifyCode = null;
	private String phone = null;
	private String verifyCode = null;

	/**
	 * Replaced by a fresh map on each request; requestHttp captures the current reference, so a
	 * worker thread keeps reading the map it started with.
	 */
	private Map<String, String> params = new HashMap<String, String>();// 临时数据源
	/**
	 * These codes double as arg1 of a BIND_REQUEST_CALLBACK message, telling the handler whether
	 * the reply answers a code send or a bind.
	 */
	private static final int SEND_VERIFY_CODE = 0;
	private static final int BIND_REQUEST_CALLBACK = 1;
	private static final int CLICK_OK_BTN = 2;
	private TimeCount time = null;// 计时器

	private BPProgressDialog mLoginDiag = null;				//绑定请求加载进度框
	private String uid = null;
	/**
	 * Set after a successful send and cleared by TimeCount.onFinish or cleanUp; while true, taps
	 * on the get-code icon do nothing and no second timer starts.
	 */
	private boolean mCountFlag = false;						//记录是否启动计时器，限制时间内发送验证
	
	/**handleMessage，消息处理机制*/
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 收到HTTP回调数据之后的处理逻辑
			case BIND_REQUEST_CALLBACK:
				// The reply body is read as a bare integer status, for example "1" gives ret 1.
				Integer ret = Integer.parseInt(msg.obj.toString());
				// 发送验证码
				if (msg.arg1 == SEND_VERIFY_CODE) {
					// Any positive status counts as sent; the mCountFlag check keeps a second
					// success from starting another countdown while one runs.
					if (ret > 0) {
						if (!mCountFlag) {
							mCountFlag = true;
							// 每次启动计时器都重新创建实例
							time = null;
							// 90000 ms in total, ticking every 1000 ms, so the label counts down
							// in whole seconds.
							time = new TimeCount(90000, 1000);
							time.start();
						}
					} else if (ret == 0) {
						Toast.makeText(mContext, "发送失败", Toast.LENGTH_SHORT).show();
					} else if (-20 == ret) {
						Toast.makeText(
								mContext,
								MResource
										.findString(
												mContext,
												"bp_password_bind_phone_been_bind"),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// 绑定手机
					if (1 == ret) {
						Toast.makeText(
								mContext,
								MResource
										.findString(
												mContext,
												"bp_password_bind_phone_success"),
								Toast.LENGTH_SHORT).show();
						BPUserInfo.getInstance().setPhone(phone);
						// The account-manager page is fetched from BPViewHelper and told to reload
						// its phone display, so it shows the new number on return.
						BPAccManagerView mAccSafeView = (BPAccManagerView) BPViewHelper
								.getView(BPViewHelper.view_acc_manager);
						mAccSafeView.initPhone();

						// 关闭绑定手机页面
						cleanUp();
						BPViewHelper.showPrevious(mContext);
					}
					else
					{
						if (-20 == ret) 
						{
							Toast.makeText(mContext,MResource.findString(mContext,"bp_password_bind_phone_verify_code_error"), Toast.LENGTH_SHORT).show();
						} 
						else if (ret == 0) 
						{
							Toast.makeText(mContext,MResource.findString(mContext,"bp_password_bind_phone_failed"), Toast.LENGTH_SHORT).show();
						} 
						else 
						{
							Toast.makeText(mContext,MResource.findString(mContext,"bp_password_bind_phone_failed"), Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;

			case CLICK_OK_BTN:
				// Every path through requestHttp ends in hideLoading, which closes this dialog.
				showLoading(mContext);
				// 把数据填充到临时数据源
				params = new HashMap<String, String>();
				params.put("action", "user");
				params.put("operation", "boundPhone");
				params.put("uid", uid);
				params.put("phone", phone);
				params.put("vcode", verifyCode);
				// 发送请求
				requestHttp();
				break;
			case SEND_VERIFY_CODE:
				// phone holds the trimmed field text set by the watcher or the click listener; it
				// must be 11 characters and also pass VerifyPhone.
				if (phone.length() == 11 && BPCommonUtil.VerifyPhone(phone)) {
					// 填充手机获取验证码的临时数据源
					params = new HashMap<String, String>();
					params.put("action", "user");
					params.put("operation", "sendVCode2Phone");
					params.put("uid", uid);
					params.put("phone", phone);
					// 发送请求
					requestHttp();
				} else {
					Toast.makeText(
							mContext,
							MResource
									.findString(mContext,
											"bp_password_bind_phone_wrong_phone_number"),
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	public BPPasswordBindPhoneView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public BPPasswordBindPhoneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	private void init() {
		// uid is read once at construction and sent with every request from this page.
		uid = BPUserInfo.getInstance().getUid();
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		// 找到布局View和控件
		mView = (RelativeLayout) inflater.inflate(
				MResource.findLayout(mContext, "bp_view_password_bind_phone"),
				this);
		mTitle = (TextView) mView.findViewById(MResource.findViewId(mContext,
				"tv_title"));
		mTitle.setText(MResource.findString(mContext,
				"password_bind_phone_layout_string_title"));

		et_inputVerifyCode = (EditText) mView.findViewById(MResource
				.findViewId(mContext, "et_verify_code_input"));
		iv_getVerifyCode = (ImageView) mView.findViewById(MResource
				.findViewId(mContext, "iv_get_verify_code"));
		tv_getVerifyCode = (TextView) mView.findViewById(MResource.findViewId(
				mContext, "tv_get_verify_code_text"));
		mOKBtn = (Button) mView.findViewById(MResource.findViewId(mContext,
				"btn_bind"));
		mBackBtn = (ImageView) mView.findViewById(MResource.findViewId(
				mContext, "iv_left_btn"));
		mBackBtn.setImageResource(MResource.findDrawable(mContext,
				"bp_public_selector_cancel"));
		et_phone = (EditText) mView.findViewById(MResource.findViewId(mContext,
				"et_phone"));
		et_phone.setFocusable(true);
		et_phone.setFocusableInTouchMode(true);
		et_phone.requestFocus();
		et_phone.requestFocusFromTouch();

		// 输入过程中根据手机号长度切换获取验证码图标
		et_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {	
				// Updated on every keystroke, so phone always mirrors the trimmed field; exactly
				// 11 characters switches the icon to red, anything else to brown.
				phone= et_phone.getText().toString().trim();
				if (phone.length() == 11) 
				{
					iv_getVerifyCode.setImageResource(MResource.findDrawable(
							mContext, "bp_bind_phone_label_red"));
				} 
				else 
				{
					iv_getVerifyCode.setImageResource(MResource.findDrawable(
							mContext, "bp_bind_phone_label_brown"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 点击获取验证码
		iv_getVerifyCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phone = et_phone.getText().toString().trim();
				// Ignored while a countdown runs or the length is not 11; a number equal to the
				// one already stored gets a message instead of a request.
				if (phone.length() == 11 && !mCountFlag) {
					if(phone.equals(BPUserInfo.getInstance().getPhone()))
					{
						Toast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_been_bind_now"), Toast.LENGTH_SHORT).show();
					}
					else
					{
						mHandler.sendEmptyMessage(SEND_VERIFY_CODE);	
					}
				}
			}
		});
		
		mOKBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyCode = et_inputVerifyCode.getText().toString().trim();
				// Only emptiness is checked here; any non-empty code is sent for the server to
				// judge.
				if (!("").equals(verifyCode)) {
					mHandler.sendEmptyMessage(CLICK_OK_BTN);
				} else {
					Toast.makeText(
							mContext,
							MResource
									.findString(mContext,
											"password_bind_phone_layout_string_verify_code"),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		mBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 返回时隐藏键盘并清理页面状态
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before the page switch so it does not stay over the
				// previous view.
				imm.hideSoftInputFromWindow(getWindowToken(),
						0);
				cleanUp(); //隐藏视图后，进行后期处理
				BPViewHelper.showPrevious(mContext);
			}
		});
	}
	
	/**
	 * 当用户进入绑定手机页面时候，显示键盘
	 */
	public void showKeyBoard()
	{
		//进入后默认把手机号输入框清空
		et_phone.setText("");
		//延迟600毫秒后弹出键盘
		Timer timerShow = new Timer();
		// Clearing the field above also fires the watcher, so phone becomes empty and the icon
		// turns brown; this task runs on the Timer thread after 600 ms and toggles the soft
		// keyboard.
		timerShow.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);			
				imm.toggleSoftInput(0,	InputMethodManager.HIDE_NOT_ALWAYS);				
			}		
			},	600);
	}

	/**
	 * 清理页面状态，关闭计时器
	 */
	private void cleanUp() {
		// Cancelling stops further onTick updates to the label.
		if (time != null) {
			time.cancel();
			time = null;
		}
		mCountFlag = false;
		// 清理验证码输入框
		et_inputVerifyCode.setText("");
		// 清理验证码标签txt
		tv_getVerifyCode
				.setText(MResource
						.findString(mContext,
								"password_bind_phone_layout_string_get_verify_code"));
	}

	/**
	 * 请求网络数据
	 */
	private void requestHttp() {
		// With no network the dialog is closed at once and no request is made.
		if (!HttpUtil.checkNetWorkStatus(mContext)) {
			Toast.makeText(
					mContext.getApplicationContext(),
					MResource.findString(mContext, "bp_public_net_unuse"), Toast.LENGTH_SHORT)
					.show();
			hideLoading();
		} else {
			// Snapshot of the current map, so a later request that replaces this.params cannot
			// change what this thread posts.
			final Map<String, String> params = this.params;
			new Thread() {
				public void run() {
					String url = "http://sdk.example/index.php?";
					String ret = "";
					try {
						HttpURLConnection conn = HttpUtil.sendPostRequestMixed(
								url, params, null);
						ret = HttpUtil.read2String(conn.getInputStream());
						Log.d("sam", "ret = " + ret);
						// The operation in the snapshot picks arg1: "sendVCode2Phone" gives
						// SEND_VERIFY_CODE, anything else CLICK_OK_BTN; obj carries the raw body.
						mHandler.obtainMessage(BIND_REQUEST_CALLBACK, "sendVCode2Phone".equals(params.get("operation")) ? SEND_VERIFY_CODE : CLICK_OK_BTN, 0, ret).sendToTarget();
						hideLoading();
					} catch (Exception e) {
						// When the request throws, no callback message is sent, so neither a toast
						// nor a countdown follows; only the dialog is closed.
						try {
							e.printStackTrace();
							hideLoading();
						} catch (Exception e1) {
							e1.printStackTrace();
							hideLoading();
						}
					}
				}
			}.start();

		}
	}

	/**
	 * 显示加载进度框
	 * 
	 * @param ctx
	 *            -上下文
	 */
	private void showLoading(Context ctx) {
		// The dialog is created lazily and dropped on each dismiss, so each loading phase gets a
		// new one.
		if (mLoginDiag == null) {
			mLoginDiag = new BPProgressDialog(ctx);
		}
		mLoginDiag.show();
	}

	/**
	 * 隐藏等待进度框
	 */
	private void hideLoading() {
		if (mLoginDiag != null) {
			mLoginDiag.dismiss();
			mLoginDiag = null;
		}
	}

	/*
	 * 定义一个验证倒计时类，实现发送验证后再次可以点击的等待时间
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// The flag and the label are reset together so the icon accepts taps again.
			mCountFlag = false;
			tv_getVerifyCode
					.setText(MResource
							.findString(mContext,
									"password_bind_phone_layout_string_get_verify_code"));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Whole seconds left, for example 45500 ms gives "45", followed by the resend text.
			String realTime = (millisUntilFinished / 1000) + "";
			realTime += mContext
					.getResources()
					.getString(
							MResource
									.findString(mContext,
											"password_bind_phone_layout_string_get_verify_code_again"));
			tv_getVerifyCode.setText(realTime);
		}
	}
}
