/*
 * Small shared helpers for the SDK screens: unit conversion, channel id setup, the device-info
 * upload, the entry animation, account and password checks that toast the reason for a rejection,
 * MD5, and a one-file multipart upload. The check methods build on the three patterns below and on
 * MResource string lookups.
 */
package com.bp.sdkplatform.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.bp.sdkplatform.application.BPApplication;
import com.bp.sdkplatform.chat.BPChatHelper;
import com.bp.sdkplatform.share.BPFormFile;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * SDK通用工具
 */
public class BPCommonUtil {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern ACCOUNT = Pattern.compile("^[A-Za-z0-9]+$");
	/**
	 * Exactly eleven digits starting with 1, e.g. "13800138000". Spaces and a country prefix are
	 * rejected.
	 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 +
		// 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 渠道号: assets/bpfile 里的 id (ResUtil), 为空时用 defaultId; 保存到 BPUserInfo
	 */
	public static void initChannelId(Context context, String defaultId) {
		String channelId = ResUtil.getChannelId(context);
		if (BPCheck.isNullOrEmpty(channelId)) {
			channelId = defaultId;
		}
		BPUserInfo.getInstance().setChannelId(channelId);
	}

	/**
	 * 打开大数据上传: 在线程池里上报设备信息 (DeviceUtil, 含渠道号 channelId, 即 BPUserInfo 里的渠道号)。
	 * 调用者的线程上不做网络请求。
	 */
	public static void openBigCommit(String channelId) {
		// Uses the application context, so the upload keeps no reference to any Activity.
		new DeviceUtil(BPApplication.getInstance()).submitDeviceInfo();
	}

	/**
	 * 从游戏打开SDK页面时的动画
	 */
	public static void setActivityAnim(Context context) {
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(MResource.findAnim(context, "bp_slide_in_from_bottom"),
					MResource.findAnim(context, "bp_no_change_animation"));
		}
	}

	public static boolean verifyEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	/**
	 * 只由字母和数字组成
	 */
	public static boolean verifyAccount(String str) {
		return str != null && ACCOUNT.matcher(str).matches();
	}

	/**
	 * 11位手机号
	 */
	public static boolean VerifyPhone(String str) {
		return str != null && PHONE.matcher(str).matches();
	}

	/**
	 * 密码: 不能为空, 6-18位字母或数字; 不合格时提示并返回 false
	 */
	public static boolean checkPwd(Context context, String pwd) {
		if (BPCheck.isNullOrEmpty(pwd)) {
			BPToast.makeText(context, MResource.findString(context, "bp_login_loginning_empty_acc"));
			return false;
		}
		// Length is checked before format. "abc12" fails on length, and "abc_1234" fails on the
		// underscore, which ACCOUNT does not allow.
		if (pwd.length() < 6 || pwd.length() > 18 || !verifyAccount(pwd)) {
			BPToast.makeText(context, MResource.findString(context, "bp_public_password_illegal"));
			return false;
		}
		return true;
	}

	/**
	 * 账号: 不能为空, 6-18位, 手机号、邮箱或字母数字; 不合格时提示并返回 false
	 */
	public static boolean checkUserName(Context context, String name) {
		if (BPCheck.isNullOrEmpty(name)) {
			BPToast.makeText(context, MResource.findString(context, "bp_login_loginning_empty_acc"));
			return false;
		}
		if (name.length() < 6 || name.length() > 18) {
			BPToast.makeText(context, MResource.findString(context, "bp_public_account_illegal"));
			return false;
		}
		// A name is rejected only when none of the three formats match, e.g. "ab#cdef", which
		// passes the length check.
		if (!VerifyPhone(name) && !verifyEmail(name) && !verifyAccount(name)) {
			BPToast.makeText(context, MResource.findString(context, "bp_public_account_illegal_format"));
			return false;
		}
		return true;
	}

	public static String MD5(String str) {
		return MD5Utils.toMD5(str);
	}

	/**
	 * 把头像图片存成 JPEG 文件, 返回路径
	 */
	public static String saveToLocal(Bitmap bitmap) {
		return BPChatHelper.saveBitmapToFile(System.currentTimeMillis() + ".jpg", bitmap, 100);
	}

	/**
	 * multipart POST 参数和一个文件, 返回应答正文
	 */
	public static String uploadFile(String url, Map<String, String> params, BPFormFile formFile) throws IOException {
		HttpURLConnection conn = HttpUtil.sendPostRequestMixed(url, params, new BPFormFile[] { formFile });
		// sendPostRequestMixed has already sent the request. getInputStream waits for the response
		// and throws IOException on an error status. The finally block disconnects in every case.
		try {
			return HttpUtil.read2String(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}
}
