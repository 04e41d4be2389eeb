/*
 * Runs a Sina Weibo OAuth login and then fetches the user's profile, reporting the outcome to a
 * BPSinaLoginListener. initLogin stores the listener and starts authorization.
 * WeiboLoginAuthListener.onComplete builds an access token from the returned bundle and, if the
 * session is valid, passes the uid to UsersAPI.show with the shared requestListener. That listener
 * parses id and screen_name from the response and calls onComplete; cancel, dialog, API and IO
 * errors become onCancel or onFailed with a message.
 */
package com.bp.sdkplatform.login;

import android.app.Activity;
import android.os.Bundle;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

import org.json.JSONObject;

public class BPSinaLogin {
	private Activity activity = null;
	private Weibo mWeibo = null;
	/**
	 * Replaced on every completed authorization, and left set even when the session proves
	 * invalid.
	 */
	public Oauth2AccessToken accessToken;
	/**
	 * Every callback path calls this without a null check, so initLogin must set it before
	 * authorization returns.
	 */
	public BPSinaLoginListener sinaLoginListener = null;

	public BPSinaLogin(Activity activity) {
		this.activity = activity;
	}

	public void initLogin(BPSinaLoginListener sinaLoginListener) {
		this.sinaLoginListener = sinaLoginListener;
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY",
				"http://api.weibo.com/oauth2/default.html");
		mWeibo.authorize(activity, new WeiboLoginAuthListener());

	}

	public class WeiboLoginAuthListener implements WeiboAuthListener {
		@Override
		public void onCancel() {
			sinaLoginListener.onCancel();
		}

		@Override
		public void onComplete(Bundle bundle) {
			String token = bundle.getString("access_token");
			String expires_in = bundle.getString("expires_in");
			String uid = bundle.getString("uid");

			// expires_in is kept as the raw string from the bundle; isSessionValid below decides
			// whether the profile lookup happens at all.
			accessToken = new Oauth2AccessToken(token, expires_in);
			if (accessToken.isSessionValid()) {
				UsersAPI usersAPI = new UsersAPI(accessToken);
				// A missing or non-numeric uid makes Long.parseLong throw NumberFormatException,
				// which nothing in this method catches.
				usersAPI.show(Long.parseLong(uid), requestListener);
			} else {
				sinaLoginListener.onFailed("invalid session");
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			sinaLoginListener.onFailed(e.getMessage());
		}

		@Override
		public void onWeiboException(WeiboException e) {
			sinaLoginListener.onFailed(e.getMessage());
		}
	}

	/**
	 * Created along with the object, so this one instance serves every show call made by this
	 * login.
	 */
	public RequestListener requestListener = new RequestListener() {

		@Override
		public void onIOException(IOException e) {
			sinaLoginListener.onFailed(e.getMessage());
		}

		@Override
		public void onError(WeiboException e) {
			sinaLoginListener.onFailed(e.getMessage());
		}

		@Override
		public void onComplete(String response) {
			// A null response gives no callback at all; a body without id or screen_name is a failure.
			if (response != null) {
				try {
					JSONObject json = new JSONObject(response);
					// Android's getString coerces a numeric id to text, so an id of 12345 arrives
					// as "12345".
					String sinaId = json.getString("id");
						String sinaNike = json.getString("screen_name");
					sinaLoginListener.onComplete(sinaId, sinaNike);
				} catch (Exception e) {
					e.printStackTrace();
					sinaLoginListener.onFailed(e.getMessage());
				}
			}
		}
	};

}
