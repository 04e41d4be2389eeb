/*
 * Stand-in for the Tencent QQ SDK (com.tencent.tauth.Tencent): a plain sign-in and share service.
 * A run or test chooses the QQ user with Tencent.setUser(openid, nickname). login then completes with
 * {"ret":0,"openid":openid} (or is cancelled while no user is set); requestAsync("user/get_simple_userinfo")
 * answers {"ret":0,"nickname":nickname} on a background thread; shareToQQ/shareToQzone complete with {"ret":0}
 * and are kept, in order, as "shareToQQ summary" or "shareToQzone summary" (shares()).
 * Screen answers arrive later on the main thread.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.open.HttpStatusException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Tencent {

	private static volatile String userOpenId;
	private static volatile String userNickname;

	private static final List<String> shares = new ArrayList<String>();

	private final String appId;
	private final Context context;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	/** For runs and tests: the QQ user that later logins sign in as. */
	public static void setUser(String openId, String nickname) {
		userOpenId = openId;
		userNickname = nickname;
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		final String openId = userOpenId;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (openId == null) {
					listener.onCancel();
				} else {
					listener.onComplete(answer("openid", openId));
				}
			}
		});
	}

	public void requestAsync(final String graphPath, Bundle params, String httpMethod,
			final IRequestListener listener, final Object state) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!"user/get_simple_userinfo".equals(graphPath)) {
					listener.onHttpStatusException(new HttpStatusException("http status code error:404"), state);
					return;
				}
				listener.onComplete(answer("nickname", userNickname), state);
			}
		}).start();
	}

	/** For runs and tests: the shares made so far. */
	public static List<String> shares() {
		synchronized (shares) {
			return new ArrayList<String>(shares);
		}
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		keep("shareToQQ " + params.getString("summary"));
		completeShare(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		keep("shareToQzone " + params.getString("summary"));
		completeShare(listener);
	}

	private static void keep(String share) {
		synchronized (shares) {
			shares.add(share);
		}
	}

	private void completeShare(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(answer(null, null));
			}
		});
	}

	/** {"ret":0} plus key:value when a key is given (a null value becomes JSON null). */
	private static JSONObject answer(String key, Object value) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ret", 0);
		if (key != null) {
			map.put(key, value);
		}
		return new JSONObject(map);
	}
}
