/*
 * Builds the login screen inside the flipper managed by BPLoginViewsHelper, fills in the first
 * stored account and sends each tap to a handler. A name and password, typed or picked from the
 * dropdown, go to BPLoginUtil, with a background email check when the name contains '@'. QQ and
 * Sina logins pass their returned ids to BPLoginUtil through the listener fields. A web page
 * opened in a full-screen dialog can return an account, which is decrypted, saved and shown in the
 * fields. mAccInfoList is shared by the dropdown, the delete handler and addToEditBox, and setup
 * must run initViews, then initAccoutArray, then initListeners, because each step uses views found
 * by the one before.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bp.sdkplatform.login.BPQQLoginListener;
import com.bp.sdkplatform.login.BPQQLongin;
import com.bp.sdkplatform.login.BPSinaLogin;
import com.bp.sdkplatform.login.BPSinaLoginListener;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.widget.BPAccListView;
import com.sdk.account.BPAccount;
import com.sdk.account.BPAccountHelper;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class BPLoginView extends RelativeLayout{

	private Button mLoginButton = null;
	private Button mRegisterButton = null;
	private RelativeLayout mForgetPassword = null;
	private EditText mUsernameEditText= null;
	private EditText mPasswordEditText= null;
	private ImageView mCancelImageView= null;
	/**
	 * Plain-text name and password, set from the fields in normalLogin or from a decrypted stored
	 * account; deleteClick compares the name against a deleted entry.
	 */
	private String mUserName = null;
	private String mPassword = null;
	private Context mContext = null;
	private RelativeLayout mView = null;
	private TextView mTitle = null;
	private LinearLayout mUserNameLayout = null;
	private ImageView iv_tringle = null;
	private RelativeLayout mAccountIrregular_layout = null;
	
	private ImageView sinaLoginImageView = null;
	private ImageView qqLoginImageView = null;
	
	/**
	 * Field initializers, including mUrl, mAccInfoList and the listener fields, run before
	 * setup(), so the values setup assigns are not reset afterwards and the listeners it registers
	 * are already non-null.
	 */
	public BPLoginView(Context context) {
		super(context);
		mContext = context;
		setup();
	}

	public BPLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setup();
	}
	
	public void setup(){
		initViews();
		initAccoutArray();
		initListeners();
	}
	
	private void initViews(){
		// Inflating with this view as root attaches the layout to it and returns the root, so
		// mView is this RelativeLayout itself.
		mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_view_login"), this);
		mTitle = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_title"));
		mTitle.setText(MResource.findString(mContext, "login_layout_string_title"));
		mLoginButton = (Button) mView.findViewById(MResource.findViewId(mContext, "bp_login_login_btn"));
		mRegisterButton = (Button) mView.findViewById(MResource.findViewId(mContext, "bp_login_register_btn"));
		mAccountIrregular_layout = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "bp_login_account_rregular_layout"));
		mForgetPassword = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "bp_login_forget_password_layout"));
		mUsernameEditText = (EditText) mView.findViewById(MResource.findViewId(mContext, "bp_login_username"));
		mUserNameLayout = (LinearLayout) mView.findViewById(MResource.findViewId(mContext, "bp_login_username_layout"));
		mPasswordEditText = (EditText) mView.findViewById(MResource.findViewId(mContext, "bp_login_password"));
		iv_tringle = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_tringle"));
		mCancelImageView = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_left_btn"));
		// The back arrow is hidden on the login screen but still gets the shared click listener in
		// initListeners.
		mCancelImageView.setVisibility(View.INVISIBLE);
		sinaLoginImageView = (ImageView) mView.findViewById(MResource.findViewId(mContext, "sina_login_imageview"));
		qqLoginImageView = (ImageView) mView.findViewById(MResource.findViewId(mContext, "qq_login_imageview"));
		
		// An empty preference means no conversion page is set, so the account-conversion entry
		// stays hidden; any non-empty value shows it and is the page acountException loads.
		mUrl = PrefUtil.getPref("changeAccountUrl", "");
		
		mAccountIrregular_layout.setVisibility(View.INVISIBLE);
		if(!"".equals(mUrl)){
			mAccountIrregular_layout.setVisibility(View.VISIBLE);
		}
	}
	
	private void initListeners(){
		mUsernameEditText.addTextChangedListener(textWatcher);
		mLoginButton.setOnClickListener(onClickListener);
		mRegisterButton.setOnClickListener(onClickListener);
		mAccountIrregular_layout.setOnClickListener(onClickListener);
		mForgetPassword.setOnClickListener(onClickListener);
		mCancelImageView.setOnClickListener(onClickListener);
		iv_tringle.setOnClickListener(onClickListener);
		
		sinaLoginImageView.setOnClickListener(onClickListener);
		qqLoginImageView.setOnClickListener(onClickListener);
		
		// Item and delete taps in the shared dropdown arrive at onListItemClickListener as
		// positions into mAccInfoList.
		BPAccListView.getInstance().setOnListItemClickListener(onListItemClickListener);
	}
	
	public BPQQLoginListener qqLoginListener = new BPQQLoginListener() {
		
		@Override
		public void onFailed(String exceptionReasion) {
			Log.e("onFailed",exceptionReasion);
		}
		@Override
		public void onComplete(String openSdkId, String nickName) {
			// 将opensdkid传后台判断
			BPUserInfo.getInstance().setQqOpenId(openSdkId);
			BPLoginUtil.qqLogin(mContext, openSdkId,nickName);
		}
	};
	
	public BPSinaLoginListener sinaLoginListener = new BPSinaLoginListener() {
		
		@Override
		public void onFailed(String exceptionReason) {
			Log.e("onFailed", "onFailed");
		}
		
		@Override
		public void onComplete(String userSinaId,String sinaNickName) {
			// 将sina的uid传后台判断
			BPUserInfo.getInstance().setSinaUserId(userSinaId);
			BPLoginUtil.sinaLogin(mContext,userSinaId,sinaNickName);
		}
		
		// A cancelled Sina login does nothing, leaving the fields untouched.
		@Override
		public void onCancel() {
		}
	};
		
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		// Emptying the name field, for example by deleting its last character, also clears the
		// password, so a filled-in password is not left for a different name.
		@Override
		public void afterTextChanged(Editable s) {
			if(s.length()<1){
				mPasswordEditText.setText("");
			}
		}
	};
	
	private OnClickListener onClickListener = new OnClickListener(){
		
		@Override
		public void onClick(View v) {
			
			// Views are matched by identity against the fields, and a tap on any other view does
			// nothing.
			if(v==mLoginButton){
				normalLogin();
			}else if(v== mRegisterButton){
				register();
			}else if(v == mAccountIrregular_layout){
				acountException();
			}else if(v == mForgetPassword){
				forgetPwd();
			}else if(v == mCancelImageView){
				canceLogin();
			}else if(v == iv_tringle){
				tringleClick();
			}else if(v == sinaLoginImageView){
				// The casts require mContext to be an Activity, and every tap creates a new login
				// helper.
				BPSinaLogin sinaLogin = new BPSinaLogin((Activity) mContext);
				sinaLogin.initLogin(sinaLoginListener);
			}else if(v == qqLoginImageView){
				BPQQLongin bpqqLongin = new BPQQLongin((Activity) mContext);
				bpqqLongin.initLogin(qqLoginListener);
			}
		}

	};
	
	/***************************按钮的触发事件*********************************/
	/**账号转换*/
	String mUrl = null;
	
	/**
	 * 普通用户登陆
	 */
	private void normalLogin(){
		// Both fields are read again here, so edits made after an account was filled in take
		// effect.
		mUserName = mUsernameEditText.getText().toString();
		mPassword = mPasswordEditText.getText().toString();
		
		// A name containing '@' is treated as an email: only the network is checked here, and the
		// format and password checks run in MyAsyc. Other names pass the name and password checks
		// before the network check, so format errors show even when offline.
		if(mUserName.contains("@")){
			if(!HttpUtil.checkNetWorkStatus(mContext)){
				BPToast.makeText(mContext,MResource.findString(mContext, "bp_public_net_unuse"));
			}
			else{
				MyAsyc ma = new MyAsyc();
				ma.execute();
			}
		}else{
			if(BPCommonUtil.checkUserName(mContext,mUserName)&&BPCommonUtil.checkPwd(mContext,mPassword)){
				if(!HttpUtil.checkNetWorkStatus(mContext)){
					BPToast.makeText(mContext,MResource.findString(mContext, "bp_public_net_unuse"));
				}else{
					// The loading indicator is shown before the login call starts the request.
					BPLoginUtil.showLoginLoading(mContext);
					BPLoginUtil.loginByUser(mUserName, mPassword, mContext);
				}
			}
		}
	}	

	/**
	 * 登陆页面的注册事件
	 */
	private void register(){
		// The registration-choice screen opens only while the network is available.
		if(!HttpUtil.checkNetWorkStatus(mContext)){
			BPToast.makeText(mContext,MResource.findString(mContext, "bp_public_net_unuse"));
		}else{
			BPLoginViewsHelper.setDisplayedChild(BPLoginViewsHelper.VIEW_ID_reg_choose, true);
		}
	}
	
	/**
	 * 忘记密码界面跳转
	 */
	private void forgetPwd(){
		// The find-password view is created the first time it is shown, so it must be displayed
		// before getView can return it; the typed name is then copied into it.
		BPLoginViewsHelper.setDisplayedChild(BPLoginViewsHelper.VIEW_ID_find_password, true);
		BPFindPasswordView view = (BPFindPasswordView) (BPLoginViewsHelper.getView(BPLoginViewsHelper.VIEW_ID_find_password));
		String userName = mUsernameEditText.getText().toString();
		view.setUserName(userName);
	}
	
	/**
	 * 点击取消返回
	 */
	private void canceLogin(){
		BPLoginViewsHelper.showPrevious();
	}
	
	/**
	 * 点击账号下拉箭头触发方法
	 */
	private void tringleClick(){
		// The arrow turns open before the dropdown appears and turns back when the popup reports
		// its dismissal through the callback.
		rotationBegin();
		BPAccListView.getInstance().showWindow(mContext, mAccInfoList, mUserNameLayout, new BPAccListView.OnPopWindowDismissClick() {
			@Override
			public void callback() {
				rotationEnd();
			}
		});
	}
	
	/**
	 * 跳转到网页更换账号
	 */
	private void acountException(){
		// Inflated without a parent because the dialog adopts it through addContentView below.
		final LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_view_account_irregular"),null);
		TextView tv_title = (TextView) view.findViewById(MResource.findViewId(mContext, "tv_title"));
		tv_title.setText("账号转换");
		// Final so the back arrow and the WebViewClient can dismiss the same dialog.
		final Dialog mDiaglog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		ImageView iv_left_btn = (ImageView) view.findViewById(MResource.findViewId(mContext, "iv_left_btn"));
		iv_left_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mDiaglog!=null){
					mDiaglog.dismiss();
				}
			}
		});
		WebView wv = (WebView) view.findViewById(MResource.findViewId(mContext, "wv"));
		WebSettings setting = wv.getSettings();
		setting.setJavaScriptEnabled(true);
		wv.requestFocus();
		wv.setWebChromeClient(new WebChromeClient(){
            // Web-page alerts are shown as a native dialog that cannot be cancelled, so the only
            // way out is OK, which calls confirm(). Returning true tells the WebView the alert was
            // handled and keeps the page's script waiting until then.
            @Override 
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) { 
                    // 构建一个Builder来显示网页中的对话框
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                    .setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("ok", 
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            result.confirm();
                        }

                    }); 
                    builder.setCancelable(false); 
                    builder.create();
                    builder.show(); 
                    return true; 
            } 
         });
		wv.setWebViewClient(new WebViewClient(){
			// One progress dialog per page load: it is created when a page starts, then cancelled
			// and cleared when it finishes, so the next start creates a new one.
			ProgressDialog pd = null;
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if(pd==null)  pd=new ProgressDialog(mContext);
				pd.show();
		        super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				if(pd!=null)
				{ 	
					pd.cancel();  
					pd=null;
				} 
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Only URLs with the same host and scheme as mUrl are searched for a result. Every
				// path returns true, so the WebView does no default handling of the URL.
				if(!isAccountUrlOrigin(url)){
					return true;
				}
				// The offset 7 skips the six letters of "result" and one separator, so for a URL
				// ending in "result=1&x" the single character read is '1'. The length check
				// returns early when that character would lie past the end.
				int index = url.indexOf("result");
				if(index < 0 || url.length() < index+7+1){
					return true;
				}
				String result = url.substring(index+7, index+7+1);
				if("1".equals(result)){
					// The payload is the last '&' segment without its first four characters. It is
					// Base64-decoded into JSON text whose "uname" and "pwd" values are
					// DES-encrypted.
					String[] arry = url.split("&");
					int size = arry.length;
					if(size>0){
						String ret = arry[size-1].substring(4);
						String ret1 = new String(android.util.Base64.decode(ret, android.util.Base64.DEFAULT));
						try {
							JSONObject jsonObj = new JSONObject(ret1);
							String uname = jsonObj.getString("uname");
							String pwd = jsonObj.getString("pwd");
							try {
								uname = DES.decryptDES(uname);
								pwd = DES.decryptDES(pwd);
								addToEditBox(uname,pwd);
								mDiaglog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
				return true;
			}
			
		});
		// The dialog is shown before mUrl starts loading into its WebView.
		mDiaglog.addContentView(view, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mDiaglog.show();
		wv.loadUrl(mUrl);
	}
	
	/**
	 * 判断地址与账号转换页面是否同源
	 */
	private boolean isAccountUrlOrigin(String url){
		// Only host and scheme are compared, ignoring case; port and path are ignored. An http and
		// an https address on one host differ, while two paths on one host match. A target without
		// a host never matches, because equalsIgnoreCase(null) is false.
		if(url == null || mUrl == null){
			return false;
		}
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(mUrl);
		return base.getHost() != null
				&& base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getScheme() != null
				&& base.getScheme().equalsIgnoreCase(target.getScheme());
	}
	
	/***************************触发事件结束*********************************/
	
	/*************************界面控制************************************/
	/**
	 * 账号上下按钮动画开始
	 */
	private void rotationBegin(){
		// Turns the arrow 90 degrees about its centre over 300 ms; fill-after keeps it turned
		// while the dropdown is open.
		Animation anim = new RotateAnimation(0, 90,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		anim.setDuration(300);
		anim.setFillAfter(true);
		iv_tringle.startAnimation(anim);
	}
	
	/**
	 * 账号上下按钮动画结束
	 */
	private void rotationEnd(){
		// Without fill-after, the arrow draws at its unturned layout angle once this animation
		// ends, and that matches the end angle of 0.
		Animation anim = new RotateAnimation(90,0,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		anim.setDuration(300);
		iv_tringle.startAnimation(anim);
	}
	/*************************界面控制结束************************************/
	
	/*************************accountlist命令************************************/
	
	private ArrayList<BPAccount> mAccInfoList = null;
	/**
	 *列表监听事件 
	 */
	private BPAccListView.OnListItemClickListener onListItemClickListener = new BPAccListView.OnListItemClickListener() {

		@Override
		public void itemClick(int position) {
			// The position is taken to index the same list given to showWindow in tringleClick.
			BPAccount account = mAccInfoList.get(position);
			setAccountOnTextview(account);
		}

		@Override
		public void deleteClick(int position) {
			try {
				// Stored names are encrypted, so the name is decrypted before it is compared with
				// the name on screen. The fields are cleared only when the deleted account is the
				// one on screen.
				String deleteUserName = mAccInfoList.get(position).getUserName();
				deleteUserName = DES.decryptDES(deleteUserName);
				if(mUserName.equals(deleteUserName)){
					mUserName="";
					mPassword="";
					mUsernameEditText.setText("");
					mPasswordEditText.setText("");
				}
				// The account is removed from the private file, from BPAccountHelper's store and
				// from the in-memory list, and only then is the dropdown told to redraw.
				BPPrivateFile.deleteMyAccByNone(mContext, deleteUserName);
				BPAccountHelper.delAccount(mContext, mAccInfoList.get(position));
				mAccInfoList.remove(position);
				// With no accounts left there is nothing to pick, so the arrow is hidden.
				if(mAccInfoList.size()<1){
					iv_tringle.setVisibility(View.INVISIBLE);
				}
				BPAccListView.getInstance().notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 初始化文件中的用户信息
	 */
	private void initAccoutArray(){
		mAccInfoList = BPAccountHelper.getAccounts(mContext);
		// With no stored accounts the arrow is hidden and the register button gets a different
		// background; otherwise the account at index 0 fills the fields.
		if(mAccInfoList==null || mAccInfoList.size()<1){
			iv_tringle.setVisibility(View.INVISIBLE);
			mRegisterButton.setBackgroundResource(MResource.findDrawable(mContext, "bp_login_selesctor_btn_register"));
		}else{
			iv_tringle.setVisibility(View.VISIBLE);
			BPAccount account = mAccInfoList.get(0);
			setAccountOnTextview(account);
		}
	}
	
	/**
	 * 设置用户信息
	 * @param account	用户信息
	 */
	private void setAccountOnTextview(BPAccount account){
		try {
			mUserName = account.getUserName();
			mPassword = account.getPasswd();
			// Empty stored values are neither decrypted nor shown. The cursor is moved to the end
			// of the name so typing appends to it.
			if(!"".equals(mUserName)){
				mUserName = DES.decryptDES(mUserName);
				mUsernameEditText.setText(mUserName);
				Editable editabel = mUsernameEditText.getText();
				Selection.setSelection(editabel, editabel.length());
			}
			if(!"".equals(mPassword)){
				mPassword = DES.decryptDES(mPassword);
				mPasswordEditText.setText(mPassword);
			}
		} catch (Exception e1) {
		}
	}
	
	/**
	 * 添加用户信息到输入框
	 */
	private void addToEditBox(String account,String password){
		// Only runs when both values are non-empty. Both are stored DES-encrypted, while the
		// fields show the plain text.
		if(account != null &&!"".equals(account)&&password!=null && !"".equals(password)){
			try {
				BPAccount bpAccount = new BPAccount();
				bpAccount.setUserName(DES.encryptDES(account));
				String encryptedPassword = DES.encryptDES(password);
				bpAccount.setPasswd(encryptedPassword);
				// Inserted at index 0 so the new account heads the dropdown list and the arrow
				// shows again.
				mAccInfoList.add(0,bpAccount);
				iv_tringle.setVisibility(View.VISIBLE);
				BPAccountHelper.saveAccount(mContext, bpAccount.getUserName(), encryptedPassword);
				mUsernameEditText.setText(account);
				Editable editabel = mUsernameEditText.getText();
				Selection.setSelection(editabel, editabel.length());
				mPasswordEditText.setText(password);
			} catch (Exception e) {
			}
		}
	}
	/*************************accountlist命令结束************************************/

	/**
	 * 检验邮箱格式是否正确
	 */
	private class MyAsyc extends AsyncTask<Void,Void,Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs the email format check off the main thread. onPostExecute then checks the
			// password on the main thread before starting the same login call as normalLogin, or
			// shows an error toast when the format check fails.
			if(!BPCommonUtil.verifyEmail(mUserName)){
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				if(BPCommonUtil.checkPwd(mContext,mPassword)){
					BPLoginUtil.showLoginLoading(mContext);
					BPLoginUtil.loginByUser(mUserName, mPassword, mContext);
				}
			}else{
				Toast.makeText(mContext, MResource.findString(mContext, "bp_login_callback_mistake"), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
