/*
 * Bridges one download to a BPDownLoadListener. Each call registers its own DownloadReceiver on
 * the application context and forwards only the broadcasts whose url matches. That receiver is
 * unregistered when the task completes, reports an error, or is refused before it starts. The
 * receiver is registered before the task is added, so no early broadcast is missed. The singleton
 * holds no state, and concurrent downloads each get their own receiver.
 */
package com.bp.sdkplatform.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bp.sdkplatform.application.BPApplication;
import com.bp.sdkplatform.download.core.DownloadHelper;
import com.bp.sdkplatform.download.core.DownloadReceiver;
import com.bp.sdkplatform.download.utils.DownloadUtils;

/**
 * 论坛、网页里的文件下载: 交给下载引擎(DownloadHelper), 把它对该url的广播转给BPDownLoadListener
 */
public class BPDownload {

	private static BPDownload instance = null;

	public interface BPDownLoadListener {
		void onStart(String url);

		void onLoading(int total, int loaded);

		void onFailed();

		void onComplete(String path);
	}

	public static synchronized BPDownload getInstance() {
		if (instance == null) {
			instance = new BPDownload();
		}
		return instance;
	}

	/**
	 * @param size 网页给出的文件大小, 服务器不报长度时用作总大小
	 */
	public void download(final String url, final long size, final BPDownLoadListener listener) {
		final Context context = BPApplication.getInstance();
		// The path reported on completion; it is derived from the url alone.
		final String path = DownloadUtils.FILE_ROOT + DownloadUtils.getFileName(url);
		final DownloadReceiver receiver = new DownloadReceiver();
		receiver.setDownloadListener(new DownloadReceiver.DownloadListener() {
			@Override
			public void handleAddAction(String u, Intent intent, boolean resume) {
				// All tasks share one broadcast action, so every callback filters by url.
				if (url.equals(u)) {
					listener.onStart(u);
				}
			}

			@Override
			public void handleProgress(String u, Intent intent) {
				if (url.equals(u)) {
					long total = intent.getLongExtra(DownloadReceiver.EXTRA_TOTAL_SIZE, -1);
					long loaded = intent.getLongExtra(DownloadReceiver.EXTRA_LOADED_SIZE, 0);
					// Falls back to the size given by the page when the broadcast has no positive
					// total; e.g. a total of -1 with size 2048 gives onLoading(2048, loaded).
					listener.onLoading((int) (total > 0 ? total : size), (int) loaded);
				}
			}

			@Override
			public void handleCompletedAction(String u, Intent intent) {
				if (url.equals(u)) {
					context.unregisterReceiver(receiver);
					listener.onComplete(path);
				}
			}
		});
		receiver.setDownloadErrorListener(new DownloadReceiver.DownloadErrorListener() {
			@Override
			public void downloadErrorActions(String u, int eventType, String info) {
				if (url.equals(u)) {
					context.unregisterReceiver(receiver);
					// An existing file counts as success and is reported with the same path as a
					// finished download.
					if (eventType == DownloadReceiver.ERROR_FILE_EXIST) {
						// 早已下完
						listener.onComplete(path);
					} else {
						listener.onFailed();
					}
				}
			}
		});
		context.registerReceiver(receiver, new IntentFilter(DownloadReceiver.ACTION));

		DownloadHelper.addNewTask(context, url, new DownloadHelper.PreDownloadStatusListener() {
			@Override
			public void notFoundSDCard(int eventType, String info) {
				fail();
			}

			@Override
			public void sdCardCannotWriteOrRead(int eventType, String info) {
				fail();
			}

			@Override
			public void moreTaskCount(int eventType, String info) {
				fail();
			}

			// A refusal before the download starts (no SD card, unreadable or unwritable storage,
			// too many tasks) ends the same way as a failed download.
			private void fail() {
				context.unregisterReceiver(receiver);
				listener.onFailed();
			}
		});
	}
}
