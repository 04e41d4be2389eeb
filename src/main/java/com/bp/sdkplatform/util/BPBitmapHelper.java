/*
 * Scales a picked image down to roughly screen size and writes it as a JPEG through
 * BPChatHelper.saveBitmapToFile. It reads the Uri twice: once for the dimensions only, and once
 * for the pixels.
 */
package com.bp.sdkplatform.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.bp.sdkplatform.chat.BPChatHelper;

import java.io.InputStream;

/**
 * 图片工具
 */
public class BPBitmapHelper {

	/**
	 * 把选中的图片按屏幕大小缩小后存到图片目录, 返回文件路径; 读不出图片时返回 null。
	 * 文件放在 BPChatHelper 的图片目录里, 所以 BPImageLoader 按文件名就能找到它。
	 */
	public static String getSuitableBmpPath(Context context, Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This is a bounds-only pass: it fills outWidth and outHeight without allocating
			// pixels. It uses up the stream, so a second stream is opened further down.
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int hr = (int) Math.ceil((float) options.outHeight / (float) dm.heightPixels);
			int wr = (int) Math.ceil((float) options.outWidth / (float) dm.widthPixels);
			// Example: a photo 4000 wide and 3000 tall on a 1080x1920 screen gives hr =
			// ceil(3000/1920) = 2 and wr = ceil(4000/1080) = 4, so the sample size is 4. An image
			// smaller than the screen stays at 1.
			options.inSampleSize = Math.max(1, Math.max(hr, wr));
			options.inJustDecodeBounds = false;

			in = context.getContentResolver().openInputStream(uri);
			Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (bmp == null) {
				return null;
			}
			return BPChatHelper.saveBitmapToFile(System.currentTimeMillis() + ".jpg", bmp, 80);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
