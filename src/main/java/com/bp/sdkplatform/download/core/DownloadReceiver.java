/*
 * Turns the download engine's broadcasts back into listener calls: the type extra selects error,
 * add, progress or completed. The URL and the full intent are passed on, so listeners read sizes
 * and progress themselves. The constants are the broadcast contract that DownloadHelper follows
 * when it builds the intents. Each receiver instance has its own listeners, and either one may be
 * absent.
 */
package com.bp.sdkplatform.download.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收下载引擎的"com.bp.download.receiver"广播, 按类型分给监听器
 */
public class DownloadReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.bp.download.receiver";

	// 广播的extra
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_PROGRESS = "process_progress";
	public static final String EXTRA_TOTAL_SIZE = "total_size";
	public static final String EXTRA_LOADED_SIZE = "loaded_size";
	public static final String EXTRA_RESUME = "is_resume";
	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_ERROR_INFO = "error_info";

	// 广播类型
	public static final int TYPE_ADD = 0;
	public static final int TYPE_PROGRESS = 1;
	public static final int TYPE_COMPLETED = 2;
	public static final int TYPE_ERROR = 3;

	// 错误码
	public static final int ERROR_NET_BROKEN = 0; // 下载中网络异常, 连接断开等
	public static final int ERROR_NO_NETWORK = 1; // 没有可用网络
	public static final int ERROR_OTHER = 2; // 其他错误, info可直接提示
	public static final int ERROR_FILE_EXIST = 3; // 文件已下载完
	public static final int ERROR_NO_MEMORY = 4; // 存储空间不足
	/**
	 * DownloadHelper uses codes 5 to 7 only in PreDownloadStatusListener calls, before any task
	 * exists.
	 */
	public static final int ERROR_NO_SDCARD = 5;
	public static final int ERROR_SDCARD_RW = 6;
	public static final int ERROR_MORE_TASK = 7;

	private DownloadListener mDownloadListener;
	private DownloadErrorListener mDownloadErrorListener;

	public interface DownloadListener {
		void handleAddAction(String url, Intent intent, boolean resume);

		void handleCompletedAction(String url, Intent intent);

		void handleProgress(String url, Intent intent);
	}

	public interface DownloadErrorListener {
		void downloadErrorActions(String url, int eventType, String info);
	}

	public void setDownloadListener(DownloadListener listener) {
		mDownloadListener = listener;
	}

	public void setDownloadErrorListener(DownloadErrorListener listener) {
		mDownloadErrorListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String url = intent.getStringExtra(EXTRA_URL);
		// The type is -1 when the extra is missing; -1 matches no case, so the broadcast is
		// dropped.
		int type = intent.getIntExtra(EXTRA_TYPE, -1);
		// Errors are handled first and return, so an error is reported even when only the error
		// listener is set.
		if (type == TYPE_ERROR) {
			if (mDownloadErrorListener != null) {
				// A missing error code defaults to ERROR_OTHER.
				mDownloadErrorListener.downloadErrorActions(url, intent.getIntExtra(EXTRA_ERROR_CODE, ERROR_OTHER),
						intent.getStringExtra(EXTRA_ERROR_INFO));
			}
			return;
		}
		if (mDownloadListener == null) {
			return;
		}
		switch (type) {
		case TYPE_ADD:
			// resume defaults to false when the extra is absent.
			mDownloadListener.handleAddAction(url, intent, intent.getBooleanExtra(EXTRA_RESUME, false));
			break;
		case TYPE_PROGRESS:
			mDownloadListener.handleProgress(url, intent);
			break;
		case TYPE_COMPLETED:
			mDownloadListener.handleCompletedAction(url, intent);
			break;
		}
	}
}
