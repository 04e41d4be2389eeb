/*
 * Stand-in for the Sina Weibo SDK (com.weibo.sdk.android.Weibo): a plain sign-in service.
 * A run or test chooses the answer with Weibo.setUser(access_token, expires_in, uid); authorize then
 * completes later on the main thread with a Bundle of those three strings (or is cancelled while no user is set).
 */
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Weibo {

	private static Weibo instance;
	private static volatile String userToken;
	private static volatile String userExpiresIn;
	private static volatile String userUid;

	private String appKey;
	private String redirectUrl;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		instance.appKey = appKey;
		instance.redirectUrl = redirectUrl;
		return instance;
	}

	/** For runs and tests: what later authorize calls answer. */
	public static void setUser(String accessToken, String expiresIn, String uid) {
		userToken = accessToken;
		userExpiresIn = expiresIn;
		userUid = uid;
	}

	/**
	 * No sign-in screen is shown, unlike the Weibo SDK, which opens a web dialog built from appKey
	 * and redirectUrl; both are kept but never used here, and onError and onWeiboException are
	 * never called.
	 */
	public void authorize(Context context, final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("access_token", userToken);
		values.putString("expires_in", userExpiresIn);
		values.putString("uid", userUid);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (values.getString("access_token") == null) {
					listener.onCancel();
				} else {
					listener.onComplete(values);
				}
			}
		});
	}
}
