/*
 * Stand-in for the Sina Weibo SDK (com.weibo.sdk.android.api.StatusesAPI): upload and update keep each posted
 * status in order and answer {"id":n,"text":status}, n counting the statuses kept so far. The answer arrives on a
 * new thread that has no Looper, as the real SDK's did (BPShareToSinaWeibo calls Looper.prepare() in it).
 */
package com.weibo.sdk.android.api;

import android.graphics.Bitmap;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StatusesAPI {

	private static final List<String> statuses = new ArrayList<String>();

	private final Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/** 发一条带图片的微博 */
	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		// The bitmap, lat, lon and access token are ignored and nothing is sent, unlike the Weibo
		// SDK, which posts the status and picture to Weibo; onIOException and onError are never
		// called.
		post(content, listener);
	}

	/** 发一条文字微博 */
	public void update(String content, String lat, String lon, RequestListener listener) {
		post(content, listener);
	}

	private static void post(String content, RequestListener listener) {
		int id;
		synchronized (statuses) {
			statuses.add(content);
			id = statuses.size();
		}
		Map<String, Object> status = new HashMap<String, Object>();
		status.put("id", id);
		status.put("text", content);
		UsersAPI.answer(new JSONObject(status).toString(), listener);
	}
}
