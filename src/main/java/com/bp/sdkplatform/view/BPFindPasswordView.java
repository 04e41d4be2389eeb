/*
 * Builds the password-recovery screen where a user enters an account and a bound phone number or
 * email, then asks the server to send password-reset details. A tap on OK runs check(), which
 * validates length on the UI thread and format on a worker thread, then posts the outcome to
 * mHandler. On success, mHandler calls sendToGetPassword(), which fills mParams and calls
 * submit(), whose worker thread posts the server's result code back as LABEL_NET_CALL_BACK.
 * mFindWayFlag (0 phone, 1 mail) is shared along this path and picks both the request operation
 * and the result messages.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bp.sdkplatform.activity.BPPublicActivity;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PopupWindowView;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.widget.BPProgressDialog;
import com.sdk.util.Base64;
import com.sdk.util.DES;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom RelativeLayout that inflates its own layout in init() and drives every step through the
 * main-thread mHandler, so worker threads never touch views directly.
 */
public class BPFindPasswordView extends RelativeLayout {
	
	private Context mContext = null;

	private RelativeLayout mView = null;
	/** 标题栏叉号 */
	private ImageView mCancelImageView = null;
	private Button mOkBtn = null;
	private EditText mAccountEditText = null;
	private EditText mWayEditText = null;
	
	/**
	 * Codes posted by network threads, kept above 0–4 so they never collide with popup row
	 * positions or check results.
	 */
	private static final int LABEL_NET_CALL_BACK = 100;
	private static final int LABEL_NET_CALL_BACK_PAY = 101;
	
	private PopupWindowView mPopupWindowView = null;
	private PopupWindowView mPopupWindowViewPhone = null;
	
	/**
	 * 0 means recovery by phone and 1 by email; only ever set to 0 or 1, either from the popup
	 * choice or by check()'s worker thread from what the way field actually holds.
	 */
	private int mFindWayFlag = 0;
	/**
	 * True sends the back navigation to BPLoginViewsHelper and enables the support-phone popup;
	 * false sends it to BPViewHelper with mContext.
	 */
	private boolean mIsFindPassword = true;
	
	private TextView mPwdNoBind_tv = null;
	private TextView csTelTextView = null;

	/**
	 * Request body, rebuilt on the UI thread by sendToGetPassword() and then read by submit()'s
	 * worker thread.
	 */
	private final Map<String, String> mParams = new HashMap<String, String>();

	/**
	 * These values equal the row positions of mPopupWindowView's list, so an item click can be
	 * posted with its position as the message code.
	 */
	private static final int label_phone = 0;
	private static final int label_mail = 1;
	private static final int label_cancel = 2;

	/**
	 * Results of check(): 3 carries an error kind in msg.obj, 4 carries nothing.
	 */
	private static final int label_check_failed = 3;
	private static final int label_check_successed = 4;
	
	/**
	 * Created lazily by showLoading() and set back to null on dismiss, so each show after a hide
	 * builds a new dialog.
	 */
	private BPProgressDialog mLoginDiag = null;
	
	/**
	 * Bound to the main looper, so all branches run on the UI thread whichever thread posted the
	 * message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			
			case LABEL_NET_CALL_BACK_PAY:
				String payResult=msg.obj.toString();
				try {
					// If the charset is rejected, payResult keeps the raw Base64 text and the JSON
					// parse below then fails.
					payResult=new String(Base64.decode(payResult), "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				try {
					JSONObject jsonObj = new JSONObject(payResult);
					String status=jsonObj.getString("status");
					// Success needs both status "ok" and msg "done"; for example status "ok" with
					// any other msg still shows the failure toast.
					if("ok".equals(status)){
						String msgResult=jsonObj.getString("msg");
						if("done".equals(msgResult)){
							Toast.makeText(
									mContext.getApplicationContext(),
									MResource.findString(mContext,
											"bp_find_pay_pw_successed"), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(
									mContext.getApplicationContext(),
									MResource.findString(mContext,
											"bp_find_pay_pw_failed"), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(
								mContext.getApplicationContext(),
								MResource.findString(mContext,
										"bp_find_pay_pw_failed"), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					// A malformed body shows no toast at all.
					e.printStackTrace();
				}
				
				break;

			// Cases 0–2 come from taps on mPopupWindowView rows: phone, mail, cancel.
			case label_phone:
				setFindPasswordByPhone();
				break;
			case label_mail:
				setFindPasswordByMail();
				break;
			case label_cancel:
				mPopupWindowView.hidePopupWindow();
				break;
			
			case label_check_failed:
				hideLoginLoading();
				// msg.obj is the Integer 0 or 1 posted by check(); 0 means the account is neither
				// an email nor a valid account, 1 means the way field is neither a phone nor an
				// email.
				int error = Integer.parseInt(msg.obj.toString());
				
				if(error == 0){
					Toast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_public_account_illegal_format"), Toast.LENGTH_SHORT).show();
				} else if (error == 1) {
					Toast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "find_password_layout_mail_phone_input_error"), Toast.LENGTH_SHORT).show();
				}
				break;
				
			case label_check_successed:
				// The dialog is dismissed before the request starts, so no loading dialog is shown
				// while the server call runs.
				hideLoginLoading();
				sendToGetPassword();
				break;

			case LABEL_NET_CALL_BACK:
				
				// The body is compared as a plain string; any exception in submit() arrives here
				// as "0".
				String netCallBackCode = msg.obj.toString();
				int TOAST_DURATION = 500;
				
				if(0 == mFindWayFlag){
					
					// Only "1" leaves the screen; codes other than 1, 0, -10, -20, -30 and -40
					// show nothing and keep the form open.
					if(netCallBackCode.equals("1")){
						Toast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_find_pwd_send_phone"), TOAST_DURATION).show();
						if (mIsFindPassword) {
							BPLoginViewsHelper.showPrevious();
						} else {
							BPViewHelper.showPrevious(mContext);
						}
					} else if(netCallBackCode.equals("0")){
						Toast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_find_pwd_failed"), TOAST_DURATION).show();
					} else if(netCallBackCode.equals("-10")){
						Toast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_find_pwd_have_blank"), TOAST_DURATION).show();
					} else if(netCallBackCode.equals("-20")){
						Toast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_find_pwd_data_error"), TOAST_DURATION).show();
					} else if(netCallBackCode.equals("-30")){
						Toast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_find_pwd_acc_not_existed"), TOAST_DURATION).show();
					} else if(netCallBackCode.equals("-40")){
						Toast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_find_pwd_differ_phone"), TOAST_DURATION).show();
					}
				} else if( 1 == mFindWayFlag){
					if(netCallBackCode.equals("1")){
						Toast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_find_pwd_send_mail"), TOAST_DURATION).show();
						if (mIsFindPassword) {
							BPLoginViewsHelper.showPrevious();
						} else {
							BPViewHelper.showPrevious(mContext);
						}
					} else if(netCallBackCode.equals("0")){
						Toast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_find_pwd_failed"), TOAST_DURATION).show();
					} else if(netCallBackCode.equals("-10")){
						Toast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_find_pwd_have_blank"), TOAST_DURATION).show();
					} else if(netCallBackCode.equals("-20")){
						Toast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_find_pwd_data_error"), TOAST_DURATION).show();
					} else if(netCallBackCode.equals("-30")){
						Toast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_find_pwd_acc_not_existed"), TOAST_DURATION).show();
					} else if(netCallBackCode.equals("-40")){
						Toast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_find_pwd_differ_mail"), TOAST_DURATION).show();
					}
				}
			}
		}
	};
	
	public BPFindPasswordView(Context context, boolean isFindPassword) {
		super(context);
		mContext = context;
		// Sets the navigation mode before init() so listeners registered there read the intended
		// value.
		mIsFindPassword = isFindPassword;
		init();
	}
	
	/**
	 * Leaves mIsFindPassword at its default true, unlike the single-argument constructor.
	 */
	public BPFindPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public BPFindPasswordView(Context context) {
		super(context);
		mContext = context;
		mIsFindPassword = false;
		init();
	}

	/**
	 * Lookups must follow the inflate call, since views are found inside the inflated mView;
	 * setOnClickListener() runs last because it needs every view and popup.
	 */
	private void init(){
		mView = (RelativeLayout) LayoutInflater.from(mContext).
				inflate(MResource.findLayout(mContext, "bp_view_find_password_new"), this);
		
		mCancelImageView = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_left_btn"));
		mOkBtn = (Button) mView.findViewById(MResource.findViewId(mContext, "bp_fpwd_ok_btn"));
		mAccountEditText = (EditText) mView.findViewById(MResource.findViewId(mContext, "bp_find_password_username"));
		mWayEditText = (EditText) mView.findViewById(MResource.findViewId(mContext, "bp_find_password_input_way_name_content"));
		
		mPwdNoBind_tv = (TextView) mView.findViewById(MResource.findViewId(mContext, "bp_fpwd_our_rules"));
		String ttp = mContext.getResources().getString(MResource.findString(mContext, "find_password_layout_tips"));
		mPwdNoBind_tv.setText(ttp);
		
		// 更新客服电话号码
		csTelTextView = (TextView) findViewById(MResource.findViewId(mContext, "bp_cs_tel_textview"));
		String mCustomTel = PrefUtil.getCsPhone(mContext);
		// The support number comes from preferences and is read again when building the dial popup
		// and the dial intent.
		csTelTextView.setText(mCustomTel);
		
		TextView appealTextView = (TextView) findViewById(MResource.findViewId(mContext, "bp_appeal_textview"));
		appealTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BPPublicActivity.class);
				intent.putExtra("tag", BPConstant.BP_TAG_WEBVIEW);
				// The device MAC address is added to the appeal page's query string before it
				// opens in BPPublicActivity as a web view.
				String mac = BPUserInfo.getInstance().getMacAddress();
				String url = "http://files.appeal.example/html/appeal/index.html?mac=" + mac;
				intent.putExtra("url", url);
				intent.putExtra("title", "帐号申诉");
				mContext.startActivity(intent);
			}
		});
		
		mPopupWindowView = (PopupWindowView) mView.findViewById(MResource.findViewId(mContext, "bp_find_password_popup_window"));
		
		String tphone = mContext.getResources().getString(MResource.findString(mContext, "bp_public_phone"));
		String tmail = mContext.getResources().getString(MResource.findString(mContext, "bp_public_mail"));
		String cancel = mContext.getResources().getString(MResource.findString(mContext, "bp_public_dialog_cancle"));
		// Order must stay phone, mail, cancel to match label_phone, label_mail and label_cancel.
		String[] list = {tphone,tmail,cancel};
		mPopupWindowView.init(list);
		mPopupWindowView.setVisibility(GONE);
		
		mPopupWindowViewPhone = (PopupWindowView) mView.findViewById(MResource.findViewId(mContext, "bp_find_password_popup_window_phone"));
		String tnumber =  mContext.getResources().getString(MResource.findString(mContext, "bp_public_take_phone")) + PrefUtil.getCsPhone(mContext);
		// Two rows: position 0 dials the support number, position 1 cancels.
		String[] listPhone = {tnumber,cancel};
		mPopupWindowViewPhone.init(listPhone);
		mPopupWindowViewPhone.setVisibility(GONE);
		
		setOnClickListener();
	}
	
	private void setOnClickListener(){
		
		mCancelImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mIsFindPassword){
					BPLoginViewsHelper.showPrevious();
				} else {
					BPViewHelper.showPrevious(mContext);
				}
			}
		});
		
		mOkBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				check();
			}
		});
		
		csTelTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (mIsFindPassword) {
					// Closes the way-selection popup first so only one popup is visible.
					if(GONE != mPopupWindowView.getVisibility()){
						mPopupWindowView.hidePopupWindow();
					} 
					
					mPopupWindowViewPhone.showPopupWindow();
				}
			}
		});
		
		// 一层弹出层 中的listview 上的点击事件
		mPopupWindowView.getListview().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For example, tapping the mail row at position 1 posts message 1, which is
				// label_mail and runs setFindPasswordByMail().
				mHandler.obtainMessage(position).sendToTarget();
			}
		});	
		
		mPopupWindowViewPhone.getListview().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第二项为取消
				if(1 == position){
					mPopupWindowViewPhone.hidePopupWindow();
				}else if( BPFindPasswordView.label_phone == position ){
					// ACTION_DIAL only fills the dialer; the user still has to place the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse( "tel:"
							+ PrefUtil.getCsPhone(mContext)  ));
						mContext.startActivity(intent);
				}
			}
			
		});
		
	}

	public void setUserName(String userName){
		// Null or empty names leave the field unchanged.
		if(null != userName && !"".equals(userName)){
			mAccountEditText.setText(userName);
		}
	}
	
	/**
	 * 隐藏正在显示的弹出层，有弹出层被隐藏时返回 true
	 */	
	public boolean checkPopupWindow(){
		// Hides at most one popup per call, the way-selection popup first, so a back press closes
		// them one at a time.
		boolean hidden = true;
		if(GONE != mPopupWindowView.getVisibility()){
			mPopupWindowView.hidePopupWindow();
		} else if(GONE != mPopupWindowViewPhone.getVisibility()){
			mPopupWindowViewPhone.hidePopupWindow();
		} else {
			hidden = false;
		}
		
		return hidden;
	}
	
	private void setFindPasswordByPhone() {
		mPopupWindowView.hidePopupWindow();
		// The popup always closes, but the input type and focus change only when the mode actually
		// changes.
		if (mFindWayFlag != 0) {
			mFindWayFlag = 0;
			mWayEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			mWayEditText.requestFocus();
		}
	}
	
	private void setFindPasswordByMail(){
		mPopupWindowView.hidePopupWindow();
		
		if( 1 != mFindWayFlag ){
			
			mFindWayFlag = 1;
			// Switches the keyboard to email layout for the way field.
			mWayEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS); // 把输入框的类型改为email地址类型，格式为email地址
			mWayEditText.requestFocus();
		}
	}
	
	private void check(){
		
		// The dialog shows at once; every early return below dismisses it, and the worker path
		// dismisses it through the handler.
		showLoading(mContext);
		
		final String username = mAccountEditText.getText().toString();
		final String wayString = mWayEditText.getText().toString();

		if (username != null && !username.equals("")) {

			if (wayString != null && !wayString.equals("")) {

				// Accepted length is 6 to 18 inclusive; "abc12" (5 chars) and a 19-char name both
				// get the illegal-account toast.
				if (username.length() < 6) {

					Toast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_public_account_illegal"), Toast.LENGTH_SHORT).show();
					hideLoginLoading();
					return;

				} else if (username.length() > 18) {

					Toast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_public_account_illegal"), Toast.LENGTH_SHORT).show();
					hideLoginLoading();
					return;

				} else {

					// Format checks run off the UI thread and reply only through mHandler.
					new Thread() {

						public void run() {

							if (BPCommonUtil.verifyEmail(username)
									|| BPCommonUtil.verifyAccount(username)) {

								// Phone is tested before email, so a value passing both is treated
								// as a phone and mFindWayFlag becomes 0.
								if (BPCommonUtil.VerifyPhone(wayString)) {
									mFindWayFlag = 0;
									mHandler.sendEmptyMessage(label_check_successed);

								} else if (BPCommonUtil.verifyEmail(wayString)) {
									mFindWayFlag = 1;
									mHandler.sendEmptyMessage(label_check_successed);
								} else {
									// Integer objects are posted so the handler can parse the
									// error kind from toString().
									mHandler.obtainMessage(label_check_failed, 1).sendToTarget();
								}
							} else {
								mHandler.obtainMessage(label_check_failed, 0).sendToTarget();
							}
						};
					}.start();
				}
			} else {
				Toast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "find_password_layout_mail_phone_input"), Toast.LENGTH_SHORT).show();
				hideLoginLoading();
				return;
			}

		} else {

			Toast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_public_account_illegal"), Toast.LENGTH_SHORT).show();
			hideLoginLoading();
			return;
		}
	}

	private void sendToGetPassword() {
		String accString = mAccountEditText.getText().toString();
		final String wayString = mWayEditText.getText().toString();

		// With no network only a toast is shown and no request is sent.
		if (!HttpUtil.checkNetWorkStatus(mContext)) {

			Toast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_public_net_unuse"), Toast.LENGTH_SHORT).show();

		} else {

			try {
				// If encryption throws, accString stays the plain account text and is sent as is.
				accString = DES.encryptDES(accString);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Cleared first so a key from the other mode, such as phone after a switch to email,
			// is not sent.
			mParams.clear();
			
			if(0 == mFindWayFlag ){
				mParams.put("action", "user");
				mParams.put("operation", "forgotPasswordByPhone");
				mParams.put("username", accString);
				mParams.put("phone", wayString);
			} else if( 1 == mFindWayFlag ){
				mParams.put("action", "user");
				mParams.put("operation", "forgotPasswordByEmail");
				mParams.put("username", accString);
				mParams.put("email", wayString);
			}

			submit();

		}
	}
	
	/**
	 * 提交数据到服务器
	 */
	private void submit() {
		// The response is read on a worker thread and its text posted back unparsed as the result
		// code.
		new Thread() {
			public void run() {

				try {
					HttpURLConnection conn = HttpUtil
							.sendPostRequestMixed(
									"http://sdk.api.example/index.php?",
									mParams, null);
					String mRequestResult = HttpUtil.read2String(
							conn.getInputStream());
					mHandler.obtainMessage(LABEL_NET_CALL_BACK,
							mRequestResult).sendToTarget();

				} catch (Exception e) {
					// Any failure, including a connection or read error, is reported as code "0",
					// the generic failure.
					mHandler.obtainMessage(LABEL_NET_CALL_BACK, "0").sendToTarget();

					try {

						e.printStackTrace();
					} catch (Exception e1) {

						e1.printStackTrace();
					}

				}
			};
		}.start();
	}
	
	private void showLoading(Context ctx) {
		// Reuses an existing dialog if hideLoginLoading() has not run since the last show.
		if (mLoginDiag == null) {
			mLoginDiag = new BPProgressDialog(ctx);
		}
	
		mLoginDiag.show();
	}
	
	private void hideLoginLoading() {
		if(mLoginDiag != null) {
			 mLoginDiag.dismiss();
			 // Dropping the reference makes the next showLoading() build a fresh dialog.
			 mLoginDiag = null;
		 }
	}

}
