/*
 * Keeps two static tables, running tasks by URL and URLs that can resume, and starts each
 * DownloadTask on BPThreadPool. addNewTask checks storage, duplicates and the limit on concurrent
 * tasks before it starts one; pause and continue arrive through DownloadService. Each task reports
 * through sTaskListener on its worker thread. The listener builds an Intent and posts it to the
 * main looper, where the tables are updated before the broadcast goes out, so a receiver handling
 * completion or error sees the task already removed.
 */
package com.bp.sdkplatform.download.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bp.sdkplatform.download.utils.DownloadUtils;
import com.bp.sdkplatform.util.BPThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载引擎: 管理下载任务(在BPThreadPool中运行), 把任务的事件以"com.bp.download.receiver"广播发出.
 * 任务表只在主线程改动.
 */
public class DownloadHelper {

	// 同时下载的任务上限
	private static final int MAX_DOWNLOAD_COUNT = 3;

	/**
	 * Application context, refreshed by every public entry point; event and post use it to send
	 * broadcasts, so some entry point must run before any task reports.
	 */
	private static Context sContext;
	// 正在下载的任务, 按url
	private static final Map<String, DownloadTask> sDownloading = new HashMap<String, DownloadTask>();
	// 因网络出错或被暂停、可续传的url
	private static final List<String> sPaused = new ArrayList<String>();

	public interface PreDownloadStatusListener {
		void notFoundSDCard(int eventType, String info);

		void sdCardCannotWriteOrRead(int eventType, String info);

		void moreTaskCount(int eventType, String info);
	}

	/** 继续所有暂停的任务 */
	public static void startAllTask(Context context) {
		sContext = context.getApplicationContext();
		// Loops over a copy because start removes each URL from sPaused while the loop runs.
		for (String url : new ArrayList<String>(sPaused)) {
			start(url);
		}
	}

	public static void addNewTask(Context context, String url, PreDownloadStatusListener listener) {
		sContext = context.getApplicationContext();
		// The checks run in this order, so with no SD card only notFoundSDCard is called. A URL
		// that is already downloading is ignored, and the listener hears nothing.
		if (!DownloadUtils.isSDCardPresent()) {
			listener.notFoundSDCard(DownloadReceiver.ERROR_NO_SDCARD, "SD card not found");
		} else if (!DownloadUtils.isSDCardWritable()) {
			listener.sdCardCannotWriteOrRead(DownloadReceiver.ERROR_SDCARD_RW, "SD card can not be written or read");
		} else if (sDownloading.containsKey(url)) {
			// 已在下载
		} else if (sDownloading.size() >= MAX_DOWNLOAD_COUNT) {
			listener.moreTaskCount(DownloadReceiver.ERROR_MORE_TASK, "too many download tasks");
		} else {
			start(url);
		}
	}

	/** 暂停(DownloadService type 3) */
	static void pauseTask(String url) {
		// Removing the task first means the ended check in post no longer matches it, so its later
		// events cannot change the tables again; a URL that is not downloading is left untouched.
		DownloadTask task = sDownloading.remove(url);
		if (task != null) {
			// stop closes the connection, and the task then reports neither a finish nor an
			// IOException.
			task.stop();
			if (!sPaused.contains(url)) {
				sPaused.add(url);
			}
		}
	}

	/** 继续(DownloadService type 5): 从已下的部分续传 */
	static void continueTask(Context context, String url) {
		sContext = context.getApplicationContext();
		// Ignored for a null URL or one still running. Otherwise a new task resumes from the bytes
		// already on disk, because DownloadTask starts from the file's length.
		if (url != null && !sDownloading.containsKey(url)) {
			start(url);
		}
	}

	private static void start(String url) {
		// The URL leaves sPaused and enters sDownloading before the pool runs the task, so a
		// second addNewTask for the same URL is caught by containsKey at once.
		sPaused.remove(url);
		DownloadTask task = new DownloadTask(sContext, url, sTaskListener);
		sDownloading.put(url, task);
		BPThreadPool.add(task);
	}

	private static Intent event(DownloadTask task, int type) {
		Intent intent = new Intent(DownloadReceiver.ACTION);
		// setPackage limits delivery to receivers in this app.
		intent.setPackage(sContext.getPackageName());
		intent.putExtra(DownloadReceiver.EXTRA_TYPE, type);
		intent.putExtra(DownloadReceiver.EXTRA_URL, task.getUrl());
		// The sizes are read when the event is built on the worker thread, so the broadcast
		// carries the values of that moment even though it is sent later.
		intent.putExtra(DownloadReceiver.EXTRA_TOTAL_SIZE, task.getTotalSize());
		intent.putExtra(DownloadReceiver.EXTRA_LOADED_SIZE, task.getDownloadSize());
		return intent;
	}

	/** 在主线程更新任务表并发广播 */
	private static void post(final DownloadTask task, final Intent intent, final boolean ended, final boolean paused) {
		// Each event is posted to the main looper, and posts run in order, so one task's events
		// arrive in the order they were reported.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String url = task.getUrl();
				// Only the task that still owns the URL is removed. If it was paused, or the URL
				// was restarted with a new task, the old task's final event leaves the tables
				// alone but is still broadcast.
				if (ended && sDownloading.get(url) == task) {
					sDownloading.remove(url);
					if (paused && !sPaused.contains(url)) {
						sPaused.add(url);
					}
				}
				sContext.sendBroadcast(intent);
			}
		});
	}

	private static final DownloadTaskListener sTaskListener = new DownloadTaskListener() {
		@Override
		public void preDownload(DownloadTask task) {
			Intent intent = event(task, DownloadReceiver.TYPE_ADD);
			// resume is true when a partial file already existed, because run sets the download
			// size from the file length before calling preDownload.
			intent.putExtra(DownloadReceiver.EXTRA_RESUME, task.getDownloadSize() > 0);
			post(task, intent, false, false);
		}

		@Override
		public void updateProcess(DownloadTask task) {
			Intent intent = event(task, DownloadReceiver.TYPE_PROGRESS);
			// Progress is sent as text; updateProcess fires only when the integer percent changes,
			// so a task with a known size sends at most 101 progress broadcasts.
			intent.putExtra(DownloadReceiver.EXTRA_PROGRESS, String.valueOf(task.getPercent()));
			post(task, intent, false, false);
		}

		@Override
		public void finishDownload(DownloadTask task) {
			post(task, event(task, DownloadReceiver.TYPE_COMPLETED), true, false);
		}

		@Override
		public void errorDownload(DownloadTask task, int errorCode, String errorMsg) {
			Intent intent = event(task, DownloadReceiver.TYPE_ERROR);
			intent.putExtra(DownloadReceiver.EXTRA_ERROR_CODE, errorCode);
			intent.putExtra(DownloadReceiver.EXTRA_ERROR_INFO, errorMsg);
			// 网络错误的任务留待续传
			boolean resumable = errorCode == DownloadReceiver.ERROR_NET_BROKEN
					|| errorCode == DownloadReceiver.ERROR_NO_NETWORK;
			post(task, intent, true, resumable);
		}
	};
}
