/*
 * Static checks a downloader can run before saving files: an available network, mounted external
 * storage, and a download directory that exists and can be written. Also reports that directory's
 * free space and derives a file name from a URL.
 */
package com.bp.sdkplatform.download.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadUtils {

	// 下载文件存放目录(SD卡)
	public static final String FILE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/bpsdk/download/";

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as
		// unavailable.
		return info != null && info.isAvailable();
	}

	public static boolean isSDCardPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 下载目录能否建立并写入 */
	public static boolean isSDCardWritable() {
		File dir = new File(FILE_ROOT);
		// mkdirs creates any missing parent directories; if it fails, canWrite is never reached
		// and the result is false.
		return (dir.exists() || dir.mkdirs()) && dir.canWrite();
	}

	/** 下载目录所在分区的可用空间(字节) */
	public static long getAvailableStorage() {
		// File.getUsableSpace returns 0 when the directory does not exist, so call
		// isSDCardWritable first to create it.
		return new File(FILE_ROOT).getUsableSpace();
	}

	/** 文件名取url路径的最后一段, 与BPDownloadMain.getNameByUrl相同 */
	public static String getFileName(String url) {
		String file = url;
		try {
			file = new URL(url).getFile();
		} catch (MalformedURLException e) {
		}
		return new File(file).getName();
	}
}
