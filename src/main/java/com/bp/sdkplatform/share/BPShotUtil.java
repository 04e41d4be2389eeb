/*
 * Captures the current Activity window as a bitmap and writes it to a PNG file named after the
 * capture time. It then records the file path in two places: a soft-reference bitmap cache and
 * BPShareUtil.cacheResults, so later sharing code can find the image by its path.
 */
package com.bp.sdkplatform.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.bp.sdkplatform.chat.BPChatHelper;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * play & chat SDK 截屏工具类
 */
public class BPShotUtil {
	/**
	 * Keyed by the saved file path. Soft references let these bitmaps be reclaimed under memory
	 * pressure, so a lookup can return a cleared reference.
	 */
	private static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	public static HashMap<String, SoftReference<Bitmap>> getImageCache() {
		return imageCache;
	}

	/**
	 * 截屏操作。
	 * 
	 * @param context
	 */
	public static String shotScreen(Context context) {
		// The cast requires an Activity context; passing any other Context fails here.
		View view = ((Activity) context).getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bmap = view.getDrawingCache();
		// 复制一份: 缓存位图会被下次截屏重用, 关闭缓存时被回收
		bmap = bmap == null ? null : Bitmap.createBitmap(bmap);
		view.setDrawingCacheEnabled(false);
		// 将图片以文件形式进行存储
		String  filePath = BPChatHelper.saveScreenShotBitmapToFile(getFileName(), bmap, 90);
		// 将截屏的图片bitmap内存化
		imageCache.put(filePath, new SoftReference<Bitmap>(bmap));
		// 同时对生成的bitmap.png文件进行记录
		BPShareUtil.cacheResults.put(filePath, "cached");
		return filePath;
	}

	// 根据当前时间生成文件名
	@SuppressLint("SimpleDateFormat")
	private static String getFileName() {
		Date date = new Date(System.currentTimeMillis());// 系统当前时间
		// Resolution is one second, and hyphens replace colons in the time part. Two captures
		// within the same second therefore get the same file name.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		return new StringBuilder(dateFormat.format(date)).append(".png")
				.toString();

	}

}
