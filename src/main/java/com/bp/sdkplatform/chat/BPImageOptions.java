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

		DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showStubImage(stubImage).showImageForEmptyUri(stubImage)
				.showImageOnFail(stubImage).cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(radius)).build();
		return mDisplayImageOptions;
	}

	public static DisplayImageOptions initImageOptions(int stubImage) {

		DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showStubImage(stubImage).showImageForEmptyUri(stubImage)
				.showImageOnFail(stubImage).cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return mDisplayImageOptions;
	}

}
