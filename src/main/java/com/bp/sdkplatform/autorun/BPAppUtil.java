/*
 * Static helpers that ask the ActivityManager and PackageManager about this app and others. They
 * report whether this app's process is in the foreground, whether a launcher is on top, whether a
 * given package is installed, and the app's label. They also start this app with a marker extra
 * and hand downloaded apks to BPDownloadMain for installation.
 */
package com.bp.sdkplatform.autorun;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.bp.sdkplatform.download.BPDownloadMain;

import java.io.File;
import java.util.List;

/**
 * 游戏和手机上其他应用的状态, 以及打开/安装应用
 */
public class BPAppUtil {

	/**
	 * Package names that isInstalled checks for isHaveQQ and isHaveWeChat.
	 */
	private static final String QQ_PACKAGE = "com.tencent.mobileqq";
	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	/**
	 * 游戏(本应用的进程)是否在前台
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// getRunningAppProcesses can return null when no processes are listed, and that case
		// counts as not in the foreground.
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		// The process name must equal the package name, so only the app's default process counts,
		// and it must report IMPORTANCE_FOREGROUND.
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (packageName.equals(process.processName)
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 最上面的界面是否是桌面(launcher)
	 */
	@SuppressWarnings("deprecation")
	public static boolean isHome(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the single top task is requested. Its top activity's package is compared with every
		// activity that handles the HOME intent, so any installed launcher counts, not just the
		// default one.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks.isEmpty()) {
			return false;
		}
		String top = tasks.get(0).topActivity.getPackageName();
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(home,
				PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo info : launchers) {
			if (top.equals(info.activityInfo.packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 打开游戏的启动界面, 带 openType=bpsdk (BPFlagInitInLaunchActivity 据此判断是SDK启动的)
	 */
	public static void BPOpenApp(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context such as a service
		// or receiver.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("openType", "bpsdk");
		context.startActivity(intent);
	}

	public static boolean isHaveQQ(Context context) {
		return isInstalled(context, QQ_PACKAGE);
	}

	public static boolean isHaveWeChat(Context context) {
		return isInstalled(context, WECHAT_PACKAGE);
	}

	private static boolean isInstalled(Context context, String packageName) {
		try {
			// Flags 0 because only the package's existence matters; NameNotFoundException means
			// the package is absent.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 安装下载好的apk。下载的文件都在 DownloadUtils.FILE_ROOT 下, 交给 BPDownloadMain.InstallApk 按文件名安装。
	 */
	public static void installApp(Context context, String path) {
		// Only the last path segment is passed on; for example "/x/y/game.apk" becomes "game.apk".
		BPDownloadMain.InstallApk(context, new File(path).getName());
	}

	/**
	 * 本应用的名称
	 */
	public static String getCurrentAppName(Context context) {
		// The label comes from the PackageManager as a CharSequence and is converted to String.
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}
}
