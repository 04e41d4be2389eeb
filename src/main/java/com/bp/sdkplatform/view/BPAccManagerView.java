/*
 * Account management screen that fills a layout with the current user's avatar, names, and masked
 * phone and email from BPUserInfo, and routes each row to another screen through BPViewHelper. A
 * three-bar security indicator is recomputed whenever the phone or email display is refreshed.
 * Network replies arrive on a main-looper handler: what 1 carries refreshed user info, requested
 * during construction when BPPasswordBindMailView.isFixedMail is set, and what 0 carries a
 * pay-password reply that is checked before it is stored. The public init methods let other
 * screens refresh single fields after edits.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.chat.BPImageOptions;
import com.bp.sdkplatform.common.BPCommonDialogB;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPUserHttpUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.Base64;
import com.sdk.util.DES;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class BPAccManagerView extends RelativeLayout {

	private static final String TAG = "BPAccManagerView";

	/**
	 * Text colours for the security label at levels 2 and 3; level 1 keeps the layout's colour.
	 */
	private static final int RGB_YELLOW = Color.rgb(0xe6, 0xa9, 0x17);
	private static final int RGB_GREEN = Color.rgb(0x17, 0xe6, 0x17);

	private Context mContext;
	private RelativeLayout mView;
	
	private ImageView mHeadImageView;
	private TextView mTitle;
	private TextView mUserName_tv;
	private TextView mNickName_tv;
	private TextView mPhoneBind;
	private TextView mMailBind;
	
	private DisplayImageOptions options;

	/**
	 * The three bars of the security indicator, recoloured by initColor.
	 */
	private LinearLayout mLayout_red;
	private LinearLayout mLayout_yellow;
	private LinearLayout mLayout_green;
	private TextView mSecurityLLevel;

	/**
	 * Bound to the main looper so replies posted from worker threads can update views directly.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://拉取支付密码
				String ret = msg.obj.toString();
				
				try {
					// If the UTF-8 conversion throws, ret keeps the still-encoded text, so the
					// JSON parse below fails and the reply is only logged.
					ret = new String(Base64.decode(ret), "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				Log.i(TAG,"get ret after base64 decode, ret = "+ret);
				
				try {
					JSONObject jsonObj = new JSONObject(ret);
					String status = jsonObj.getString("status");

					if (status.equals("ok")) {

						String tmpPayPw = "";
						String payPw = jsonObj.getString("pwd");
						String ttime = jsonObj.getString("time");
						String ticket = jsonObj.getString("ticket");

						// The ticket must equal the MD5 of uid, encrypted pwd, token, MAC address
						// and time, joined in that order; a mismatch discards the reply without
						// touching the stored password.
						String tmp = BPUserInfo.getInstance().getUid()
								+ payPw + BPUserInfo.getInstance().getToken()
								+ BPUserInfo.getInstance().getMacAddress()
								+ ttime;

						if (!BPCommonUtil.MD5(tmp).equals(ticket)) {
							Log.i(TAG, "1111---拉取支付密码：票据校验失败！");
						    return;
						}
						
						Log.i(TAG, "1111---拉取支付密码：票据校验成功！");
						
						try {
							tmpPayPw = DES.decryptDES(payPw);
							Log.d(TAG, "pay password decrypted");
						} catch (Exception e) {
							e.printStackTrace();
						}

						// A successful DES decryption only gates the update: the stored pay
						// password is the pwd value as received, not the decrypted text.
						if (!"".equals(tmpPayPw)) {
							BPUserInfo.getInstance().setPayPassword(payPw);
						}
						initPayPasswordTitle();
					} else {
						Log.i(TAG, "1111---拉取支付密码：失败！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 1:
				String rst = msg.obj.toString();
				try {
					JSONObject tjson =  new JSONObject(rst);
					String tresult = tjson.getString("result");
					// Only result "1" is applied; clearing isFixedMail stops later constructions
					// from requesting user info again, and initEmail then redraws from BPUserInfo.
					if(tresult.equals("1")){
						//标记已经绑定
						BPPasswordBindMailView.isFixedMail = false;
						BPUserHttpUtil.parseResult(rst);
						initEmail();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	public void initPayPasswordTitle(){
	}

	public BPAccManagerView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public BPAccManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	private void init() {

		// Inflating with this as root attaches the layout to this view and returns this view, so
		// mView is the view itself.
		mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				MResource.findLayout(mContext, "bp_view_acc_manager"), this);

		mTitle = (TextView) mView.findViewById(MResource.findViewId(mContext,
				"tv_title"));
		mTitle.setText(MResource.findString(mContext,
				"acc_manager_layout_string_title"));

		mHeadImageView = (ImageView) mView.findViewById(MResource.findViewId(
				mContext, "iv_user_head"));
		options = BPImageOptions.initImageOptions(MResource.findDrawable(mContext,
				"bp_head_icon_default"));
		Log.d("sam", "iamge url = "+BPUserInfo.getInstance().getUserPicUrl());
		ImageLoader.getInstance().displayImage(
				BPUserInfo.getInstance().getUserPicUrl(), mHeadImageView,
				options);

		mUserName_tv = (TextView) mView.findViewById(MResource.findViewId(
				mContext, "tv_username"));
		mUserName_tv.setText(BPUserInfo.getInstance().getUserName());

		mNickName_tv = (TextView) mView.findViewById(MResource.findViewId(
				mContext, "tv_nickname"));
		mNickName_tv.setText(BPUserInfo.getInstance().getNickName());

		RelativeLayout mLayoutFixAcc = (RelativeLayout) mView
				.findViewById(MResource.findViewId(mContext, "layout_fix_acc"));
		mLayoutFixAcc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The target view is fetched after showNext so the keyboard is raised on the
				// screen now shown; as in the other rows, the cast requires BPViewHelper to map
				// this id to that view class.
				BPViewHelper.showNext(BPViewHelper.view_fix_user_name, mContext);
				
				BPFixUserNameView tview = (BPFixUserNameView) BPViewHelper.getView(BPViewHelper.view_fix_user_name);
				tview.showKeyBoard();
			}
		});

		RelativeLayout mLayoutMyinfo = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "layout_my_info"));
		mLayoutMyinfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BPViewHelper.showNext(BPViewHelper.view_user_info, mContext);
			}
		});
		
		mPhoneBind = (TextView) mView.findViewById(MResource.findViewId(
				mContext, "tv_phone_bind_tip"));
		RelativeLayout mLayoutPhoneBind = (RelativeLayout) mView.findViewById(MResource.findViewId(
				mContext, "layout_phone_bind"));
		mLayoutPhoneBind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BPViewHelper.showNext(BPViewHelper.view_pw_bind_phone, mContext);
				
				BPPasswordBindPhoneView tview = (BPPasswordBindPhoneView) BPViewHelper.getView(BPViewHelper.view_pw_bind_phone);
				tview.showKeyBoard();
			}
		});

		mMailBind = (TextView) mView.findViewById(MResource.findViewId(
				mContext, "tv_mail_bind_tip"));
		RelativeLayout mLayoutMailBind = (RelativeLayout) mView.findViewById(MResource.findViewId(
				mContext, "layout_mail_bind"));
		mLayoutMailBind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BPViewHelper.showNext(BPViewHelper.view_pw_bind_mail, mContext);
				
				BPPasswordBindMailView tview = (BPPasswordBindMailView) BPViewHelper.getView(BPViewHelper.view_pw_bind_mail);
				tview.showKeyBoard();
			}
		});

		// 点击事件
		RelativeLayout mFixPwLayout = (RelativeLayout) mView
				.findViewById(MResource.findViewId(mContext, "layout_fix_pwd"));
		mFixPwLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BPViewHelper.showNext(BPViewHelper.view_fix_password, mContext);
				BPFixPasswordView view = (BPFixPasswordView)BPViewHelper.getView(BPViewHelper.view_fix_password);
				view.cleanUp();
				view.showKeyBoard();
			}
		});

		RelativeLayout mLogoutLayout = (RelativeLayout) mView
				.findViewById(MResource.findViewId(mContext, "layout_logout"));
		mLogoutLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showLogoutWarning();
			}
		});

		ImageView mLeftImageView = (ImageView) mView
				.findViewById(MResource.findViewId(mContext, "iv_left_btn"));
		mLeftImageView.setVisibility(View.GONE);

		TextView mBackImageView = (TextView) mView.findViewById(MResource.findViewId(
				mContext, "tv_go_back"));
		mBackImageView.setVisibility(View.VISIBLE);
		mBackImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BPPlatformEntry.getInstance().BPDoExit();
				BPViewHelper.showPrevious(mContext);
			}
		});

		mLayout_red = (LinearLayout) mView.findViewById(MResource.findViewId(
				mContext, "layout_red"));
		mLayout_yellow = (LinearLayout) mView.findViewById(MResource
				.findViewId(mContext, "layout_yellow"));
		mLayout_green = (LinearLayout) mView.findViewById(MResource
				.findViewId(mContext, "layout_green"));

		mSecurityLLevel = (TextView) mView.findViewById(MResource.findViewId(
				mContext, "tv_acc_security"));

		// Each of these calls ends in initColor, so the security bars reflect both phone and email
		// after the second call.
		initPhone();
		initEmail();

		// Set while an email binding is pending; the handler's what 1 branch clears it once the
		// server reports success.
		if(BPPasswordBindMailView.isFixedMail){
			Log.d("sam", "-----isFixedMail = true--------");
			BPUserHttpUtil.requestUserInfo(mHandler, 1);
		}
	}

	/**
	 * The dialog is shown before its texts and listeners are set. The top button opens the
	 * activity page without dismissing the dialog; the centre button calls BPDestroyPendant and
	 * BPViewHelper.cleanUp before BPLoginUtil.accLogout.
	 */
	private void showLogoutWarning() {
		BPCommonDialogB dialogB = new BPCommonDialogB(mContext);
		dialogB.show();
		dialogB.setTitle("提示");
		dialogB.setContent("主银，去看看人家的活动再走嘛");
		dialogB.setTopBtnText("查看");
		dialogB.setCenterBtnText("注销");
		dialogB.setBottomBtnText("关闭");
		dialogB.setTopBtnOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BPPlatformEntry.getInstance().BPAccessHuoDong(mContext);
			}
		});
		dialogB.setCenterBtnOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BPPlatformEntry.getInstance().BPDestroyPendant(mContext);
				BPViewHelper.cleanUp();
				BPLoginUtil.accLogout(mContext, 1);
			}
		});
		dialogB.setBottomBtnOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogB.dismiss();
			}
		});
	}

	public void initHeadImage() {
		ImageLoader.getInstance().displayImage(
				BPUserInfo.getInstance().getUserPicUrl(), mHeadImageView,
				options);
	}

	/**
	 * Empty values are ignored, so the label keeps its previous text rather than going blank.
	 */
	public void initUserName() {
		String username = BPUserInfo.getInstance().getUserName();
		if (!"".equals(username)) {
			mUserName_tv.setText(username);
		}
	}

	public void initNIckName() {
		String nickname = BPUserInfo.getInstance().getNickName();
		if (!"".equals(nickname)) {
			mNickName_tv.setText(nickname);
		}
	}

	public void initPhone() {
		String phoneString = BPUserInfo.getInstance().getPhone();

		if (!"".equals(phoneString)) {
			// Expects at least 11 characters: it keeps the first three and characters 7 to 10, so
			// 13812345678 becomes 138****5678, and a shorter non-empty value makes substring
			// throw. An empty phone leaves the label's existing text.
			String tmp = phoneString.substring(0, 3);
			tmp += "****";
			tmp += phoneString.substring(7, 11);

			mPhoneBind.setText(tmp);
			mPhoneBind.setTextColor(Color.rgb(0x40, 0x40, 0x40));
		}
		initColor();
	}

	public void initEmail() {
		String email = BPUserInfo.getInstance().getEmail();
		
		// Reset first so a removed email does not leave an old masked value on screen.
		mMailBind.setText(MResource.findString(mContext, "bp_public_bind_now"));
		
		if (!"".equals(email)) {
			int len = email.length();
			String tmp;
			if (len > 7) {
				tmp = email.substring(0, 3);
				tmp += "****";
				tmp += email.substring(len - 4, len);
			} else {
				int atId = email.indexOf("@");
				int dotId = email.lastIndexOf(".");
				tmp = email.substring(0, atId);
				tmp += "****";
				tmp += email.substring(dotId, len);
			}
			mMailBind.setText(tmp);
			mMailBind.setTextColor(Color.rgb(0x40, 0x40, 0x40));
		}else{
			// With no bound email, a non-empty default email in the private file switches the
			// label to the waiting-for-binding text.
			String tmail = BPPrivateFile.getDefaultEmail(mContext);
			if(!"".equals(tmail)){
				mMailBind.setText(MResource.findString(mContext, "password_bind_mail_layout_string_wait_bind"));
			}
		}
		initColor();
	}

	private void initColor() {
		// Level starts at 1 and gains one each for a bound phone and a bound email, so phone only
		// gives 2 and both give 3. Level 1 changes nothing, so the bars and label keep whatever
		// they showed before.
		int level = 1;
		String phoneString = BPUserInfo.getInstance().getPhone();
		String email = BPUserInfo.getInstance().getEmail();

		if (!"".equals(phoneString)) {
			level++;
		}

		if (!"".equals(email)) {
			level++;
		}

		// At level 2 the first two bars turn yellow and the third is cleared; at level 3 all three
		// turn green.
		if (2 == level) {
			mLayout_red.setBackgroundResource(MResource.findDrawable(mContext,
					"bp_rectangle_yellow"));
			mLayout_yellow.setBackgroundResource(MResource.findDrawable(
					mContext, "bp_rectangle_yellow"));
			mLayout_green
					.setBackgroundResource(MResource.findDrawable(mContext,
							"bp_rectangle_null"));
			mSecurityLLevel.setTextColor(RGB_YELLOW);
			mSecurityLLevel.setText(MResource.findString(mContext,
					"bp_acc_manager_acc_security_level_2"));
		} else if (3 == level) {
			mLayout_red.setBackgroundResource(MResource.findDrawable(mContext,
					"bp_rectangle_green"));
			mLayout_yellow.setBackgroundResource(MResource.findDrawable(
					mContext, "bp_rectangle_green"));
			mLayout_green.setBackgroundResource(MResource.findDrawable(mContext,
					"bp_rectangle_green"));
			mSecurityLLevel.setTextColor(RGB_GREEN);
			mSecurityLLevel.setText(MResource.findString(mContext,
					"bp_acc_manager_acc_security_level_3"));
		}
	}
}
