/*
 * Stateless helpers that read screen size, status-bar height, full-screen state, orientation and
 * size class from a Context's resources or window.
 */
package com.bp.sdkplatform.share;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.WindowManager;

/**
 * 屏幕尺寸和方向
 */
public class ScreenUtil {

	/** 屏幕宽度(像素, 随当前方向) */
	public static int getScreenWidth(Context context) {
		// Display metrics follow the current orientation, so width and height swap when the screen
		// rotates.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度(像素, 随当前方向) */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 系统状态栏高度(像素) */
	public static int getStatusBarHeight(Context context) {
		// Looks up the framework dimension by name; getIdentifier returns 0 when it is missing,
		// which gives a height of 0.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** 界面是否全屏(窗口带 FLAG_FULLSCREEN); 不是 Activity 时按非全屏算 */
	public static boolean isFullScreen(Context context) {
		// Application and Service contexts have no window to inspect.
		if (!(context instanceof Activity)) {
			return false;
		}
		int flags = ((Activity) context).getWindow().getAttributes().flags;
		return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	public static boolean isOrientationLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/** 平板: 屏幕尺寸类别为 large 或以上 */
	public static boolean isTabletDevice(Context context) {
		// Keeps only the size bits of screenLayout; the size constants rise from small to xlarge,
		// so >= LARGE covers both large and xlarge.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
