/*
 * Manually registers an account by checking the typed name and password, DES-encrypting both and
 * sending them through BPHttpAction.manualLogin. The reply comes back on a main-looper Handler:
 * MANUAL_LOGIN carries the JSON body for parseRegisterResult, and LOGIN_FAILED shows a network
 * error. When the result is 1, the uid, nickname, token and game ids are stored, the decrypted
 * credentials are saved as the default and remembered account, login flags are set and the
 * login-success flow runs. mUserName and mPassword hold the encrypted values between the request
 * and the reply.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bp.sdkplatform.chat.BPWhats;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.widget.BPProgressDialog;
import com.sdk.account.BPAccountHelper;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手动注册账号界面view
 */
@SuppressLint("HandlerLeak")
public class BPRegByHandView extends RelativeLayout
{
	private Context mContext;
	private EditText et_account;// 获取输入的数据
	private EditText et_password;
	/**
	 * After okClick these hold DES-encrypted text, and parseRegisterResult decrypts copies of them
	 * for local storage.
	 */
	private String mUserName;
	private String mPassword;

	public BPRegByHandView(Context context)
	{
		super(context);
		mContext = context;
		init();
	}

	public BPRegByHandView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		init();
	}

	public BPRegByHandView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init()
	{
		LayoutInflater.from(mContext).inflate(
				MResource.findLayout(mContext, "bp_view_register"), this);

		// 初始化各组件
		et_account = (EditText) findViewById(MResource.findViewId(mContext,
				"bp_fwd_username"));
		et_password = (EditText) findViewById(MResource.findViewId(mContext,
				"bp_register_password"));

		Button btn_ok = (Button) findViewById(MResource.findViewId(mContext,
				"bp_register_ok_btn"));
		btn_ok.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				okClick();
			}
		});

		ImageView iv_cancle = (ImageView) findViewById(MResource.findViewId(
				mContext, "iv_left_btn"));
		iv_cancle.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				BPLoginViewsHelper.showPrevious();
			}
		});
	}

	/**
	 * 点击确定之后的执行操作
	 */
	private void okClick()
	{// 点击确定之后
		// Not trimmed, so spaces count toward the length and format checks.
		mUserName = et_account.getText().toString();
		mPassword = et_password.getText().toString();
		// 注册账号的合理性判断
		if (mUserName.length() < 6)
		{
			// Accepted lengths are 6 to 18 inclusive, for example 5 or 19 characters are rejected.
			Toast.makeText(
					mContext,
					MResource.findString(mContext,
							"bp_public_account_illegal"), Toast.LENGTH_SHORT).show();
		}
		else if (mUserName.length() > 18)
		{
			Toast.makeText(
					mContext,
					MResource.findString(mContext,
							"bp_public_account_illegal"), Toast.LENGTH_SHORT).show();
		}
		else if (!BPCommonUtil.VerifyPhone(mUserName)
				&& !BPCommonUtil.verifyEmail(mUserName)
				&& !BPCommonUtil.verifyAccount(mUserName))
		{
			// The name must match at least one of the phone, email or plain-account formats.
			Toast.makeText(
					mContext,
					MResource.findString(mContext,
							"bp_public_account_illegal_format"), Toast.LENGTH_SHORT).show();
		}
		else if (BPCommonUtil.checkPwd(mContext, mPassword))
		{
			// If encryption throws, the error is only printed, and neither the dialog nor a
			// request follows.
			try
			{
				mUserName = DES.encryptDES(mUserName);
				mPassword = DES.encryptDES(mPassword);
				registerAccount(mUserName, mPassword);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 手动注册的控制逻辑
	 */
	private void registerAccount(String userName, String password)
	{
		// Shown before the request; both handler cases close it.
		showLoading();
		BPHttpAction.manualLogin(userName, password, mHandler);
	}

	private Handler mHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
				// 请求成功，解析注册结果
				case BPWhats.MANUAL_LOGIN:
				{
					HideLoading();
					// obj holds the JSON text of the server reply.
					parseRegisterResult(msg.obj.toString());
					break;
				}
				// 请求失败
				case BPWhats.LOGIN_FAILED:
				{
					// A failed request leaves the typed fields unchanged so the user can retry.
					HideLoading();
					Toast.makeText(mContext.getApplicationContext(), "网络异常，请您稍后再试", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				default:
				{
					break;
				}
			}
		}
	};

	/**
	 * 解析注册结果，并做逻辑处理
	 * 
	 * @param ret
	 */
	@SuppressLint("ShowToast")
	private void parseRegisterResult(String ret)
	{
		// Starts at 0 so an unparsable reply falls into the result-0 failure branch.
		int result = 0;
		JSONObject json = null;
		try
		{
			json = new JSONObject(ret);
			result = json.getInt("result");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		if (1 == result)
		{// 注册成功
			try
			{
				// A missing key throws and skips the remaining storage, but the login steps after
				// this block still run.
				String uid = json.getString("uid");
				String nickName = json.getString("nickname");
				// 取出token
				String token = json.getString("token");
				BPUserInfo mUser = BPUserInfo.getInstance();
				mUser.setUserName(mUserName);
				mUser.setUid(uid);
				mUser.setNickName(nickName);
				mUser.setToken(token);
				BPUserInfo.initGameIds(json);
				String tuser = mUserName;
				String tpwd = mPassword;
				try
				{
					// Decryption turns the values back into plain text; if it throws, tuser and
					// tpwd keep the encrypted text.
					tuser = DES.decryptDES(tuser);
					tpwd = DES.decryptDES(tpwd);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				BPPrivateFile.setDefalutAccount(mContext, tuser);
				BPPrivateFile.setDefalutPassword(mContext, tpwd);
				BPPrivateFile.saveMyAccByNone(mContext, tuser, tpwd);
				// This store receives the encrypted pair, while the BPPrivateFile calls above
				// receive the decrypted pair.
				BPAccountHelper.saveAccount(mContext, mUserName, mPassword);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Runs after a result of 1 even when the storage block failed.
			PrefUtil.setAutoTrue(mContext);
			PrefUtil.setIsLoginThird(mContext, false);
			BPUserInfo.getInstance().setLoginBy(BPConstant.LOGIN_BY_NONE);
			if (!BPUserInfo.getInstance().isLogin())
			{
				BPUserInfo.getInstance().setIsLogin(true);
			}

			// The dialog is closed before the login-success flow starts.
			BPLoginUtil.dismissDiag();
			BPLoginUtil.doLoginSuccessed();
			Toast.makeText(
					mContext.getApplicationContext(),
					MResource.findString(mContext,
							"bp_register_result_successed"), 500).show();

		}
		else if (result == 0)
		{
			// 0 and any unlisted status show the generic failure text, while -10 and -30 get their
			// own messages.
			Toast.makeText(
					mContext.getApplicationContext(),
					MResource.findString(mContext,
							"bp_register_result_failed"), 500).show();
		}
		else if (-10 == result)
		{
			Toast.makeText(
					mContext.getApplicationContext(),
					MResource.findString(mContext,
							"bp_register_result_have_blank"), 500).show();
		}
		else if (-30 == result)
		{
			Toast.makeText(
					mContext.getApplicationContext(),
					MResource.findString(mContext,
							"bp_register_result_existed"), 500).show();
		}
		else
		{
			Toast.makeText(
					mContext.getApplicationContext(),
					MResource.findString(mContext,
							"bp_register_result_failed"), 500).show();
		}
	}

	private BPProgressDialog mProgressDialog = null;

	private void showLoading()
	{
		if (null == mProgressDialog)
		{
			// Created lazily with the registration message and dropped on dismiss, so the next
			// registration builds a new one.
			mProgressDialog = new BPProgressDialog(mContext)
					.setMessage(MResource.findString(mContext,
							"bp_register_loading"));
		}
		mProgressDialog.show();
	}

	private void HideLoading()
	{
		if (null != mProgressDialog)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
