/*
 * Application subclass that stores itself and its package name in static fields when the process
 * starts. It also initializes the shared ImageLoader with a default configuration, so other
 * classes can reach a Context and load images without their own setup.
 */
package com.bp.sdkplatform.application;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用程序: 全局Context, 偏好文件名, 图片加载器初始化
 */
public class BPApplication extends Application {

	private static BPApplication instance;

	// 偏好文件名
	public static String packName;

	public static BPApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		packName = getPackageName();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
