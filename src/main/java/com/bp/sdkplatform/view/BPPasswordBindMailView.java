/*
 * Presents a form for binding an email address to the current account and sends it to the server.
 * The OK button validates the input and posts BIND_EMAIL to a main-looper handler, which fills the
 * shared params map and calls requestHttp. A background thread then posts the response text back
 * as REQUEST_OK. The handler turns that text into an integer code and shows a toast for each
 * outcome. On success it stores the email through BPPrivateFile, refreshes the account manager
 * view and navigates back, while the static isFixedMail flag records that a bind succeeded.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.sdk.account.BPPrivateFile;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class BPPasswordBindMailView extends RelativeLayout {

	private final static String TAG = "BPPasswordBindMailView";

	private final static int BIND_EMAIL = 0;
	private final static int REQUEST_OK = 1;

	private Context mContext;

	private RelativeLayout mView;

	private TextView mTitle;
	private ImageView mBackImageView;
	private Button mOKBtn;
	/**
	 * Reused for every request: it is cleared and refilled on each BIND_EMAIL before requestHttp
	 * reads it from the background thread.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	private EditText et_email;
	private String email;
	public static  boolean isFixedMail = false;
	
	
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case BIND_EMAIL:
				params.clear();
				params.put("action", "user");
				params.put("operation", "sendVCode2Email");
				params.put("uid", BPUserInfo.getInstance().getUid());
				params.put("email", email);
				requestHttp();
				break;
			case REQUEST_OK:
				// A reply that is not an integer leaves the case with no toast; the loading dialog
				// is hidden by the background thread either way.
				Integer rst = -1;
				try {
					rst = Integer.parseInt(msg.obj.toString());
				} catch (Exception e) {
					break;
				}
				// Positive codes mean success, -20 means the address is already bound, and 0 or
				// any other negative code shows the send-failure toast.
				if (rst > 0) {
					isFixedMail = true;
					Toast.makeText(
							mContext,
							MResource
									.findString(
											mContext,
											"bp_password_bind_mail_have_send"),
							Toast.LENGTH_SHORT).show();
					// On success the in-memory email is cleared, while the new address is saved as
					// the default email and linked to the default account.
					BPUserInfo.getInstance().setEmail("");
					BPPrivateFile.setDefalutEmail(mContext, email);
					BPPrivateFile.saveMyAccByFixEmail(mContext, BPPrivateFile.getDefaultAccount(mContext), email);
					// Expects the account manager view to be registered in BPViewHelper; its email
					// display is refreshed before this view returns to the previous one.
					BPAccManagerView view = (BPAccManagerView) BPViewHelper
							.getView(BPViewHelper.view_acc_manager);
					view.initEmail();					
					BPViewHelper.showPrevious(mContext);
				} else if (rst == 0) {
					Toast.makeText(
							mContext,
							MResource
									.findString(
											mContext,
											"bp_password_bind_mail_send_fail"),
							Toast.LENGTH_SHORT).show();
				} else {
					if (-20 == rst) {
						Toast.makeText(
								mContext,
								MResource
										.findString(
												mContext,
												"bp_password_bind_mail_been_bind"),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								mContext,
								MResource
										.findString(
												mContext,
												"bp_password_bind_mail_send_fail"),
								Toast.LENGTH_SHORT).show();
					}
				}

				break;
			}
			super.handleMessage(msg);
		};
	};
	private BPProgressDialog mLoginDiag = null;

	public BPPasswordBindMailView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public BPPasswordBindMailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		Log.d(TAG, "BPPasswordBindMailView  init !---------");
		mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				MResource.findLayout(mContext, "bp_view_password_bind_mail"),
				this);
		mTitle = (TextView) mView.findViewById(MResource.findViewId(mContext,
				"tv_title"));
		mTitle.setText(MResource.findString(mContext,
				"password_bind_mail_layout_string_title"));
		mBackImageView = (ImageView) mView.findViewById(MResource.findViewId(
				mContext, "iv_left_btn"));
		mBackImageView.setImageResource(MResource.findDrawable(mContext,
				"bp_public_selector_cancel"));

		mOKBtn = (Button) mView.findViewById(MResource.findViewId(mContext,
				"btn_bind"));
		mOKBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checks run in order: empty input, then a format rejected by
				// BPCommonUtil.verifyEmail, then the same address as the user's current email;
				// only input that passes all three triggers a request.
				email = et_email.getText().toString().trim();
				if ("".equals(email)) {
					Toast.makeText(
							mContext,
							MResource
									.findString(
											mContext,
											"bp_password_bind_mail_no_mail"),
							Toast.LENGTH_SHORT).show();
				} else if (!BPCommonUtil.verifyEmail(email)) {
					Toast.makeText(
							mContext,
							MResource
									.findString(mContext,
											"bp_password_bind_mail_wrong_mail"),
							Toast.LENGTH_SHORT).show();
				} else if (email.equals(BPUserInfo.getInstance().getEmail())) {
					Toast.makeText(
							mContext,
							MResource
									.findString(
											mContext,
											"bp_password_bind_mail_been_bind_now"),
							Toast.LENGTH_SHORT).show();
				} else {
					mHandler.sendEmptyMessage(BIND_EMAIL);
				}

			}
		});

		mBackImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard before leaving so it does not stay open over the previous
				// view.
				imm.hideSoftInputFromWindow(getWindowToken(), 0); // 强制隐藏键盘
				BPViewHelper.showPrevious(mContext);
			}
		});

		et_email = (EditText) findViewById(MResource.findViewId(mContext,
				"et_mail"));

		// 如果用户有旧的邮箱，则可以重新再次绑定新邮箱
		String temail = BPUserInfo.getInstance().getEmail();
		// A user who already has an email sees it prefilled here, though showKeyBoard later
		// empties the field in that case.
		if (!"".equals(temail)) {
			et_email.setText(temail);
		}

	}

	public void showKeyBoard() {
		String nowMail =  BPUserInfo.getInstance().getEmail();
		String tmail = BPPrivateFile.getDefaultEmail(mContext);
		// The stored default email is offered only when BPUserInfo has no email for the user;
		// otherwise the field is emptied.
		if(!"".equals(tmail) && "".equals(nowMail)){
			et_email.setText(tmail);		
		}else{
			et_email.setText("");
		}
		Timer timer = new Timer();
		// The keyboard toggle runs on a Timer thread 600 ms later, giving the view time to appear
		// first.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 600);// 延迟弹出键盘
	}

	/**
	 * 请求http
	 */
	@SuppressLint("ShowToast")
	private void requestHttp() {
		// Without a network only a toast is shown, and neither the dialog nor the request thread
		// is started.
		boolean networkStatus = HttpUtil.checkNetWorkStatus(mContext);
		if (!networkStatus) {
			Toast.makeText(mContext.getApplicationContext(), "网络异常", 500).show();
		} else {
			showLoading(mContext);

			new Thread() {
				public void run() {
					HttpURLConnection con;
					try {
						con = HttpUtil.sendPostRequestMixed(
								"http://sdk.example/index.php?", params, null);
						String rst = HttpUtil.read2String(con.getInputStream());
						// The raw response body is posted to the handler before the dialog is
						// hidden; if an exception occurs, nothing is posted and the dialog is only
						// hidden.
						mHandler.obtainMessage(REQUEST_OK, rst).sendToTarget();
						hideLoading();
					} catch (Exception e) {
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

	private void showLoading(Context ctx) {
		// The dialog is created on demand and kept until hideLoading, so repeated calls reuse the
		// same instance.
		if (mLoginDiag == null) {
			mLoginDiag = new BPProgressDialog(ctx);
		}
		mLoginDiag.show();
	}

	private void hideLoading() {
		if (mLoginDiag != null) {
			mLoginDiag.dismiss();
			// Dropping the reference means the next showLoading builds a fresh dialog.
			mLoginDiag = null;
		}
	}

}
