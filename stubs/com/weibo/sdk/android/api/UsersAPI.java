/*
 * Stand-in for the Sina Weibo SDK (com.weibo.sdk.android.api.UsersAPI): show answers {"id":uid,"screen_name":name},
 * the name being what a run or test set with UsersAPI.setScreenName (default ""). The answer arrives on a new
 * thread that has no Looper, as the real SDK's did.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UsersAPI {

	private static volatile String screenName = "";

	private final Oauth2AccessToken accessToken;

	public UsersAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/** For runs and tests: the screen name show answers. */
	public static void setScreenName(String name) {
		screenName = name;
	}

	/**
	 * Nothing is requested and the token is unused, unlike the Weibo SDK, which fetches the user
	 * from Weibo; its answer has more fields than id and screen_name.
	 */
	public void show(long uid, RequestListener listener) {
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("id", uid);
		user.put("screen_name", screenName);
		answer(new JSONObject(user).toString(), listener);
	}

	/** 在没有 Looper 的新线程上回调; 调用方可能一直 Looper.loop(), 所以设为守护线程 */
	static void answer(final String response, final RequestListener listener) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
		thread.setDaemon(true);
		thread.start();
	}
}
