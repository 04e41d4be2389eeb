/*
 * Runs a QQ login in two asynchronous steps and reports the result to a BPQQLoginListener.
 * initLogin stores the listener, creates the Tencent instance and starts login;
 * QQUiListener.onComplete keeps the returned openid and then requests the user's simple profile.
 * QQRequestListener.onComplete pairs that stored openid with the profile nickname and calls
 * onComplete on the caller's listener. Every request failure reaches the listener as onFailed with
 * the exception's message. The openid field is shared between the two inner listeners, so the
 * profile step depends on the login step having run first.
 */
package com.bp.sdkplatform.login;

import android.app.Activity;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class BPQQLongin {
	private Activity context = null;
	private Tencent mTencent = null;
	private String mQqNickName = null;// 用户昵称
	/**
	 * Written by QQUiListener.onComplete before the profile request is issued, and read back when
	 * that request completes.
	 */
	private String mOpenSdkId = null;

	/**
	 * Both inner listeners call this without a null check, so it has to be set before any login
	 * callback arrives.
	 */
	public BPQQLoginListener qqLoginListener = null;

	public BPQQLongin(Activity context) {
		this.context = context;
	}

	/**
	 * The listener is stored before login starts so that it is already in place when the
	 * asynchronous callbacks fire.
	 */
	public void initLogin(BPQQLoginListener qqLoginListener) {
		this.qqLoginListener = qqLoginListener;
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		mTencent.login(context, "get_user_info", new QQUiListener());
	}

	public class QQUiListener implements IUiListener {

		@Override
		public void onCancel() {
			
		}

		@Override
		public void onComplete(JSONObject obj) {
			try {
				// getString throws if openid is absent; the catch then only prints the trace, so
				// no profile request is made and the caller's listener gets neither onComplete nor
				// onFailed.
				mOpenSdkId = obj.getString("openid");
				// A GET with no parameters; its outcome arrives in a new QQRequestListener.
				mTencent.requestAsync("user/get_simple_userinfo", null,"GET", new QQRequestListener(),null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError error) {
			
		}

	}

	public class QQRequestListener implements IRequestListener {

		@Override
		public void onComplete(JSONObject response, Object state) {
			try {
				// Reset to "" first, so a missing or JSON-null nickname is reported as "" and
				// never as a value from an earlier login.
				mQqNickName = "";
				if (!response.isNull("nickname")) {
					mQqNickName = response.getString("nickname");
				}
				// Uses the openid stored during the login step, since this response carries only
				// profile fields.
				qqLoginListener.onComplete(mOpenSdkId, mQqNickName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e,
				Object state) {
			// This and each failure callback below forward only getMessage(), which may be null,
			// and drop the exception type.
			qqLoginListener.onFailed(e.getMessage());
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {
			qqLoginListener.onFailed(e.getMessage());
		}

		@Override
		public void onIOException(IOException e, Object state) {
			qqLoginListener.onFailed(e.getMessage());
		}

		@Override
		public void onJSONException(JSONException e, Object state) {
			qqLoginListener.onFailed(e.getMessage());
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			qqLoginListener.onFailed(e.getMessage());
		}

		@Override
		public void onNetworkUnavailableException(
				NetworkUnavailableException e, Object state) {
			qqLoginListener.onFailed(e.getMessage());
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e,
				Object state) {
			qqLoginListener.onFailed(e.getMessage());
		}

		@Override
		public void onUnknowException(Exception e, Object state) {
			qqLoginListener.onFailed(e.getMessage());
		}

	}
}
