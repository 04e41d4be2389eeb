/*
 * Started service that passes pause and continue commands for a URL on to DownloadHelper. It
 * cannot be bound and returns START_NOT_STICKY, so the system does not restart it after killing
 * it. Unknown types are ignored.
 */
package com.bp.sdkplatform.download.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 下载服务(action "com.bp.IDownloadService"): extra "type" 3 暂停, 5 继续 extra "url" 的任务
 */
public class DownloadService extends Service {

	public static final int TYPE_PAUSE = 3;
	public static final int TYPE_CONTINUE = 5;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// A missing url is passed on as null; continueTask ignores null, and pauseTask finds
			// no task for it.
			String url = intent.getStringExtra("url");
			switch (intent.getIntExtra("type", -1)) {
			case TYPE_PAUSE:
				DownloadHelper.pauseTask(url);
				break;
			case TYPE_CONTINUE:
				DownloadHelper.continueTask(this, url);
				break;
			}
		}
		return START_NOT_STICKY;
	}
}
