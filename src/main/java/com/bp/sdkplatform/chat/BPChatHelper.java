/*
 * Static helpers for chat and sharing. Most are thin delegations to the SDK's network, HTTP and dp
 * conversion utilities; the rest manage files under bpsdk/images and bpsdk/audio in external
 * storage. Every bitmap save goes through writeBitmap, which picks PNG or JPEG by file extension,
 * and audio is fetched once into the audio folder and then reused. Uploads go through
 * BPCommonUtil.uploadFile as a multipart file part, and downloads open an HttpURLConnection
 * through open. The network methods block, so they belong on a background thread.
 */
package com.bp.sdkplatform.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.bp.sdkplatform.share.BPFormFile;
import com.bp.sdkplatform.util.BPBasicHttp;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.HttpUtil;
import com.sdk.util.BPAccUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 聊天、分享、图片缓存用的工具: 外部存储上的图片和语音文件, 请求, 上传下载。
 * 文件放在 外部存储/bpsdk/images 和 外部存储/bpsdk/audio 下。
 */
public class BPChatHelper {

	/**
	 * Timeouts in milliseconds for every connection made by open: 10 s to connect and 30 s between
	 * reads.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	/** 位置消息的静态地图图片 */
	private static final String STATIC_MAP_URL = "http://map.example/staticimage";

	public static boolean isNotNull(String str) {
		// Null, text that is blank after trimming, and the literal text "null" all count as empty;
		// for example " " and "null" give false, while "a" gives true.
		return str != null && str.trim().length() > 0 && !"null".equals(str);
	}

	public static boolean sdCrardExist() {
		return BPAccUtil.sdCrardExist();
	}

	public static boolean checkNetWorkStatus(Context context) {
		return HttpUtil.checkNetWorkStatus(context);
	}

	public static String sendMsgToServer(String url, Map<String, String> params) throws IOException {
		return BPBasicHttp.sendMsgToServer(url, params);
	}

	public static int dip2px(Context context, float dpValue) {
		return BPCommonUtil.dip2px(context, dpValue);
	}

	private static File getDir(String name) {
		// Each folder is created on first use, for example bpsdk/images under the external storage
		// root; a failed mkdirs shows up later as an IOException from FileOutputStream.
		File dir = new File(Environment.getExternalStorageDirectory(), "bpsdk/" + name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private static File getImageDir() {
		return getDir("images");
	}

	public static File getAudioDirFile() {
		return getDir("audio");
	}

	/**
	 * 图片存到图片目录, 文件名以 .png 结尾时存 PNG, 否则存 JPEG; 返回路径, 失败返回 null
	 */
	private static String writeBitmap(String fileName, Bitmap bitmap, int quality) {
		File file = new File(getImageDir(), fileName);
		// The extension test ignores case: "a.PNG" is saved as PNG, while "a.jpg" or a name
		// without an extension is saved as JPEG. PNG ignores the quality value.
		Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		try {
			OutputStream out = new FileOutputStream(file);
			// The inner finally closes the stream even when compress or flush throws. The outer
			// catch turns any IOException into a null return, including a FileNotFoundException
			// for a folder that cannot be written.
			try {
				bitmap.compress(format, quality, out);
				out.flush();
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Public entry to writeBitmap with a quality the caller chooses (0 to 100, used for JPEG).
	 */
	public static String saveBitmapToFile(String fileName, Bitmap bitmap, int quality) {
		return writeBitmap(fileName, bitmap, quality);
	}

	/**
	 * 截屏存成文件; 没有图片 (纯文字分享) 时返回 null
	 */
	public static String saveScreenShotBitmapToFile(String fileName, Bitmap bitmap, int quality) {
		if (bitmap == null) {
			return null;
		}
		return writeBitmap(fileName, bitmap, quality);
	}

	public static String getPngFileName() {
		// The name is the millisecond timestamp, for example "1234567890123.png"; two calls in the
		// same millisecond give the same name. The .png suffix makes writeBitmap store PNG.
		return System.currentTimeMillis() + ".png";
	}

	/**
	 * 网络图片的本地缓存 (BPImageLoader 按地址的最后一段命名)
	 */
	public static String saveBmpToFile(Bitmap bitmap, String fileName) {
		// Saves at quality 100; the file name's extension decides the format, so a ".png" name is
		// cached as PNG and any other name as JPEG.
		return writeBitmap(fileName, bitmap, 100);
	}

	public static boolean imageExist(String fileName) {
		// A null name returns false instead of building a path.
		return fileName != null && new File(getImageDir(), fileName).exists();
	}

	public static String getLocalImagePath(String fileName) {
		// Only builds the path; it does not check that the file exists, which is what imageExist
		// is for.
		return new File(getImageDir(), fileName).getAbsolutePath();
	}

	public static boolean hasStoredAudio(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * 语音文件的本地路径, 还没有时先下载到语音目录 (网络读写, 不要在主线程调用)。
	 * 下载失败时文件不存在。
	 */
	public static String getNetAudioFile(String url) {
		// The cache key is the text after the last '/'; for example ".../v/abc.amr" becomes
		// "abc.amr", and a URL without '/' uses the whole string.
		File file = new File(getAudioDirFile(), url.substring(url.lastIndexOf('/') + 1));
		if (!file.exists()) {
			try {
				downloadToFile(url, file);
			} catch (IOException e) {
				e.printStackTrace();
				// The partial file is deleted so the next call retries instead of treating the
				// fragment as cached. The path is still returned, and callers can test it with
				// hasStoredAudio.
				file.delete();
			}
		}
		return file.getAbsolutePath();
	}

	/**
	 * 上传聊天图片 (type 1) 或语音 (type 2), multipart 字段 "file"。
	 * 返回服务器保存的文件名; 失败 (异常、空应答或 "0") 时返回 null。
	 */
	public static String uploadFile(int type, File file, String url) {
		// Any type other than 1 is sent as audio/amr.
		String contentType = type == 1 ? "image/jpeg" : "audio/amr";
		BPFormFile formFile = new BPFormFile(file.getName(), file, "file", contentType);
		try {
			// The extra-field map is empty, so only the file part is posted; trim strips
			// surrounding whitespace from the reply before the empty and "0" checks.
			String result = BPCommonUtil.uploadFile(url, new HashMap<String, String>(), formFile).trim();
			if (result.length() == 0 || "0".equals(result)) {
				return null;
			}
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 位置消息的静态地图图片地址, gps 为 "经度,纬度"
	 */
	public static String getBaiduStaticeGpsImagePath(String gps, boolean landscape) {
		// Width is 400 in landscape and 300 otherwise, with height fixed at 200. For example, gps
		// "116.4,39.9" in portrait gives
		// ?center=116.4,39.9&width=300&height=200&zoom=15&markers=116.4,39.9.
		int width = landscape ? 400 : 300;
		int height = 200;
		return STATIC_MAP_URL + "?center=" + gps + "&width=" + width + "&height=" + height + "&zoom=15&markers="
				+ gps;
	}

	/**
	 * GET 地址, 返回正文 (UTF-8)
	 */
	public String download(String url) throws IOException {
		// Unlike the rest of the class this is an instance method; the connection is disconnected
		// even when reading fails.
		HttpURLConnection conn = open(url);
		try {
			return HttpUtil.read2String(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		// openConnection does not connect yet; the timeouts set here take effect when
		// getInputStream connects and reads.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	private static void downloadToFile(String url, File file) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			// getInputStream throws an IOException for HTTP error statuses, so an error response
			// never reaches the file copy.
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				HttpUtil.copy(in, out);
			} finally {
				// Both streams are closed before the outer finally disconnects the connection.
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
