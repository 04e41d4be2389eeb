/*
 * Talks to the platform server's user-info endpoint. requestUserInfo and updataUserInfo each POST
 * form parameters on a new background thread. They pass the raw response text to the caller's
 * Handler as a message whose what is the given id and whose obj is the string. The caller then
 * gives that string to parseResult. When the reply's result field is "1", parseResult copies the
 * profile fields into the shared BPUserInfo singleton. Network and parse failures are only
 * printed, so in those cases the handler receives nothing.
 */
package com.bp.sdkplatform.util;

import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BPUserHttpUtil {

	private static final String TAG = "BPUserHttpUtil";

	public static void requestUserInfo(final Handler handler, final int id) {
		// 获取用户信息接口
		final Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("action", "user");
		mParams.put("operation", "getUserInfo");
		// The uid is read on the calling thread while the request is built, not later when the
		// thread runs.
		mParams.put("uid", BPUserInfo.getInstance().getUid());
		new Thread() {
			public void run() {
				try {
					HttpURLConnection post = HttpUtil.sendPostRequestMixed(
							"http://sdk.platform.example/index.php?", mParams, null);
					String ret = HttpUtil.read2String(
							post.getInputStream());
					Log.i(TAG, " ask user info, ret = " + ret );
					// An empty response body is dropped, and the handler gets no message at all.
					if (handler != null && !"".equals(ret)) {
						handler.obtainMessage(id, ret).sendToTarget();
					}
				} catch (Exception e) {
					try {
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
		}.start();
	}

	public static void parseResult(String result) {
		String sex, nickName, birthday, province, city, signature, phone, email, level, image;
		String dwjCoins, scores, qqweibo_nickname, sina_nickname, qq_nickname;
		int exp;
		try {
			JSONObject jsonObj = new JSONObject(result);
			String ret = jsonObj.getString("result");
			Log.d(TAG, "parseResult: result = " + ret);
			// Other codes, such as "-10" or "0", only log and leave BPUserInfo unchanged.
			if (ret.equals("1")) {
				Log.d(TAG, "success : get user info !");
				sex = jsonObj.getString("sex");
				nickName = jsonObj.getString("nickname");
				birthday = jsonObj.getString("birthday");
				province = jsonObj.getString("province");
				city = jsonObj.getString("city");
				signature = jsonObj.getString("signature");
				phone = jsonObj.getString("phone");
				email = jsonObj.getString("email");
				level = jsonObj.getString("level");
				image = jsonObj.getString("image");
				dwjCoins = jsonObj.getString("currency");
				scores = jsonObj.getString("integral");

				qqweibo_nickname = jsonObj.getString("qq_nickname");
				sina_nickname = jsonObj.getString("sina_nickname");
				qq_nickname = jsonObj.getString("qa_nickname");

				// getString and getInt throw JSONException for a missing key, and getInt also
				// throws for a non-numeric value. Either skips every setter below, so a reply that
				// lacks one field updates nothing.
				exp = jsonObj.getInt("experience");
				
				BPUserInfo user = BPUserInfo.getInstance();
				user.setSex(sex);
				user.setNickName(nickName);
				user.setBirthday(birthday);
				user.setProvince(province);
				user.setCity(city);

				user.setPhone(phone);
				user.setEmail(email);
				user.setLevel(level);
				user.setUserPicUrl(image);

				user.setCoins(dwjCoins);
				user.setScores(scores);

				user.setExp(exp);

				user.setNickname_sinaweibo(sina_nickname);
				user.setNickname_tencentqq(qq_nickname);
				user.setNickname_tencentweibo(qqweibo_nickname);

				// base64解码
				if (!"".equals(signature)) {
					// An empty signature skips decoding and is stored as it came.
					try {
						signature = new String(com.sdk.util.Base64.decode(signature),
								"utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				user.setSignature(signature);

				Log.d(TAG, "save user info  = " + user);

			} else if (ret.equals("-10")) {
				Log.d(TAG, "fail: get user info: uid is empty  !");
			} else if (ret.equals("0")) {
				Log.d(TAG, "fail : get user user info !");

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存用户信息
	 */
	public static void updataUserInfo(final Map<String, String> mParams, 
			final Handler handler, final int id) {
		// Unlike requestUserInfo, this adds no parameters. mParams is posted exactly as the caller
		// built it, and the reply reaches the handler the same way.
		new Thread() {
			public void run() {
				try {

					HttpURLConnection post = HttpUtil.sendPostRequestMixed(
							"http://sdk.platform.example/index.php?", mParams, null);
					String ret = HttpUtil.read2String(
							post.getInputStream());
					Log.d(TAG, "----updata user info ,server call back  = " + ret);
					if (handler != null && !"".equals(ret)) {
						handler.obtainMessage(id, ret).sendToTarget();
					}
				} catch (Exception e) {
					try {
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}	
			}
		}.start();
	}

}
