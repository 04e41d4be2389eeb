/*
 * Builds Universal Image Loader display options that show one stub drawable while loading, for
 * empty URIs and on failure, and that cache images in memory and on disc.
 */
package com.bp.sdkplatform.chat;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class BPImageOptions {

	/**
	 * 获取圆角图片类型
	 * 
	 * @param stubImage
	 * @param radius
	 * @return
	 */
	public static DisplayImageOptions initImageOptions(int stubImage, int radius) {

		// RGB_565 uses two bytes per pixel and has no alpha. RoundedBitmapDisplayer rounds the
		// corners with the given radius.
		return new DisplayImageOptions.Builder()
				.showStubImage(stubImage).showImageForEmptyUri(stubImage)
				.showImageOnFail(stubImage).cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(radius)).build();
	}

	/**
	 * The same options without the rounded corners.
	 */
	public static DisplayImageOptions initImageOptions(int stubImage) {

		return new DisplayImageOptions.Builder()
				.showStubImage(stubImage).showImageForEmptyUri(stubImage)
				.showImageOnFail(stubImage).cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

}
