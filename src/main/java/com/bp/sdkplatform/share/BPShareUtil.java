/*
 * Publishes a share to the platform on a background thread. postShare uploads each existing
 * picture file in order through uploadPicture, joins the returned URLs with commas and then posts
 * one dynamic with the text, location and user ids from BPUserInfo. Upload URLs are memoised in
 * the shared cacheResults map by local path, so a retry after a failed post does not upload the
 * same picture again. Every failure turns into the string "0".
 */
package com.bp.sdkplatform.share;

import android.content.Context;
import android.os.Handler;

import com.bp.sdkplatform.util.BPBasicHttp;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 分享到平台动态: 先逐张上传图片(multipart), 再发布一条带图片地址的动态(userDynamic/postedDynamic)。
 */
public class BPShareUtil {

	private static final String TAG = "BPShareUtil";

	private static final String SHARE_URL = "http://api.gamesdk.example/index.php?";

	/**
	 * 本地图片路径 -> 上传结果。截屏时登记为 "cached", 上传成功后换成图片地址, 同一张图不再重复上传。
	 */
	public static Map<String, String> cacheResults = Collections.synchronizedMap(new HashMap<String, String>());

	/**
	 * 分享界面提交: 结果以 what=101 发给 handler, obj 为 "1" 表示成功。
	 */
	public static void submitShare(final BPShareInfo info, final Handler handler) {
		// A new thread for each submit keeps network work off the caller's thread; the result is
		// delivered on the handler's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = postShare(info);
				// obj is the trimmed server reply, or "0" on any failure.
				handler.obtainMessage(101, result).sendToTarget();
			}
		}).start();
	}

	/**
	 * 后台分享文字和一张图片 (imagePath 可以为 null)
	 */
	public static void submitShareInbackground(Context context, String text, String imagePath) {
		ArrayList<String> pictures = new ArrayList<String>();
		// A null path gives an empty list, so this becomes a text-only share.
		if (imagePath != null) {
			pictures.add(imagePath);
		}
		submitShareInbackground(context, text, pictures);
	}

	/**
	 * 后台分享文字和多张图片
	 */
	public static void submitShareInbackground(Context context, String text, ArrayList<String> imagePaths) {
		final BPShareInfo info = new BPShareInfo();
		info.setPictures(imagePaths);
		info.setContent(text);
		// City and coordinates are captured from BPUserInfo when the call is made, not when the
		// thread runs.
		info.setCity(BPUserInfo.getInstance().getCity());
		info.setLatitude("" + BPUserInfo.getInstance().getLatitude());
		info.setLongitude("" + BPUserInfo.getInstance().getLongitude());
		// Fire-and-forget: the result is only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = postShare(info);
				Log.d(TAG, "share in background result = " + result);
			}
		}).start();
	}

	/**
	 * 上传图片并发布动态, 返回服务器的回答 ("1" 成功), 失败时返回 "0"。
	 */
	private static String postShare(BPShareInfo info) {
		try {
			StringBuilder pictures = new StringBuilder();
			// A null picture list is treated the same as an empty one.
			if (info.getPictures() != null) {
				for (String path : info.getPictures()) {
					// 纯文字分享也可能带着一个没有生成文件的截屏路径
					if (path == null || !new File(path).exists()) {
						Log.d(TAG, "no picture file: " + path);
						continue;
					}
					// Uploads run one after another; the first failure aborts the whole share with
					// "0" and no dynamic is posted, while earlier successful uploads stay cached.
					String url = uploadPicture(path);
					if (url == null) {
						return "0";
					}
					// Two uploads give "u1,u2"; no pictures give an empty string.
					if (pictures.length() > 0) {
						pictures.append(",");
					}
					pictures.append(url);
				}
			}

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("action", "userDynamic");
			params.put("operation", "postedDynamic");
			params.put("uid", BPUserInfo.getInstance().getUid());
			params.put("content", info.getContent());
			params.put("pictures", pictures.toString());
			params.put("locationlng", info.getLongitude());
			params.put("locationlat", info.getLatitude());
			params.put("location", info.getCity());
			params.put("type", "0");
			params.put("cmsmid", BPUserInfo.getInstance().getClientId());
			params.put("gameId", BPUserInfo.getInstance().getGameId());
			params.put("channelId", BPUserInfo.getInstance().getChannelId());
			// Sent as a form POST; an error status or network failure throws and ends up in the
			// catch below.
			String result = BPBasicHttp.sendMsgToServer(SHARE_URL, params);
			Log.d(TAG, "postedDynamic result = " + result);
			// Trimmed so that a reply such as "1\n" still reads as "1".
			return result == null ? "0" : result.trim();
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		}
	}

	/**
	 * 上传一张图片, 返回图片地址, 失败返回 null。
	 */
	private static String uploadPicture(String path) throws Exception {
		// A "cached" marker does not start with "http", so the picture is still uploaded; only a
		// stored URL is reused.
		String cached = cacheResults.get(path);
		if (cached != null && cached.startsWith("http")) {
			return cached;
		}
		File file = new File(path);
		// The suffix check ignores case, so ".PNG" counts as png; every other extension is sent as
		// image/jpeg.
		String contentType = path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "userDynamic");
		params.put("operation", "uploadDynamicPic");
		params.put("uid", BPUserInfo.getInstance().getUid());
		String result = BPCommonUtil.uploadFile(SHARE_URL, params, new BPFormFile(file.getName(), file, "image", contentType));
		Log.d(TAG, "uploadDynamicPic result = " + result);
		// Success is recognised only by a reply that starts with "http"; any other text counts as
		// failure.
		if (result == null || !result.trim().startsWith("http")) {
			return null;
		}
		// The trimmed URL is stored, so the next share with this path skips the upload.
		cacheResults.put(path, result.trim());
		return result.trim();
	}
}
