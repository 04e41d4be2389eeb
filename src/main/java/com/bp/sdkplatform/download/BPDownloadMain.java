/*
 * Downloads the update APK, shows its progress in a dialog and a notification, then opens the
 * system installer. One shared instance, created by getInstance, registers two broadcast receivers
 * in its constructor: one for download-service events (progress, completion, errors) and one for
 * connectivity changes, used to resume a paused task. startDownload runs SizeCheckTask, which
 * shows the progress dialog and issues a GET to read the file's Content-Length. If a file of that
 * size already sits under DownloadUtils.FILE_ROOT, it goes straight to the install prompt;
 * otherwise it queues the task through DownloadHelper and posts the notification. unregister
 * removes both receivers and clears the shared instance. It runs on completion, when the file
 * already exists, or when the server cannot be reached, so the next getInstance builds a fresh
 * object for the new URL.
 */
package com.bp.sdkplatform.download;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bp.sdkplatform.download.core.DownloadHelper;
import com.bp.sdkplatform.download.core.DownloadReceiver;
import com.bp.sdkplatform.download.core.DownloadService;
import com.bp.sdkplatform.download.utils.DownloadHttpClient;
import com.bp.sdkplatform.download.utils.DownloadUtils;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class BPDownloadMain {

	/**
	 * While this is non-null, getInstance returns it unchanged and ignores the url it is given, so
	 * the first URL stays in use until unregister clears it.
	 */
	private static BPDownloadMain instance = null;
	/**
	 * Set when an error pauses the task; the network receiver resumes only while it is true and
	 * then clears it, so each error leads to at most one resume.
	 */
	public boolean mNetFlag = false;
	private DownloadReceiver mReceiver;
	private MyNetChangeReceiver mNetReceiver;
	private Context mContext;
	public String mUrl;

	private Dialog mDownLoadingDiag;
	/**
	 * Highest percent shown so far; handleProgress ignores reports not above it, so the text never
	 * goes backwards or repeats.
	 */
	private int mProgress = 0;
	private Notification notification;
	/**
	 * A fixed id, so every notify call replaces the same notification instead of adding another.
	 */
	private int notificationId = 12345233;
	private PendingIntent contentIntent;
	private NotificationManager nm;
	/**
	 * The status line inside the download dialog; it is assigned only in showDownloadDiag, so
	 * every callback that writes to it relies on SizeCheckTask.onPreExecute having built the
	 * dialog first.
	 */
	TextView tv;

	private BPDownloadMain(Context ctx, String url) {
		mContext = ctx;
		mUrl = url;
		// 给mProgress赋初值
		mProgress = 0;
		mReceiver = new DownloadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.bp.download.receiver");
		// Both receivers stay registered on this context until unregister runs.
		mContext.registerReceiver(mReceiver, filter);

		mNetReceiver = new MyNetChangeReceiver();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(mNetReceiver, filter1);

		mReceiver.setDownloadListener(new DownloadReceiver.DownloadListener() {
			@Override
			public void handleAddAction(String url, Intent intent, boolean resume) {
				Log.v("sam", "add new download task: url = " + url);
			}

			@Override
			public void handleCompletedAction(String url, Intent intent) {
				Log.v("sam", "download completed");

				String downUpdateFinishedTip = mContext.getResources().getString(
						MResource.findString(mContext, "down_update_finished"));

				// notification, nm and contentIntent are created in doNotify, which runs only when
				// the task was queued, so completion relies on that path having been taken.
				notification.setLatestEventInfo(mContext, BPUserInfo.getInstance().getGameName(), downUpdateFinishedTip,
						contentIntent);
				nm.notify(notificationId, notification);

				if (mDownLoadingDiag != null) {
					tv.setText(downUpdateFinishedTip);
					mDownLoadingDiag.dismiss();
					mDownLoadingDiag = null;
				}

				// The install dialog is shown and the installer is also launched directly, so the
				// prompt stays available if the installer is dismissed.
				showInstallDiag();
				// Example: ".../files/game.apk" gives "game.apk", which InstallApk looks up under
				// FILE_ROOT.
				String fname = getNameByUrl(mUrl);
				InstallApk(mContext, fname);

				// 安装完即注销
				unregister();
			}

			@Override
			public void handleProgress(String objName, Intent intent) {
				String progress = intent.getStringExtra("process_progress");
				try {
					// Example: with mProgress at 30, "37" updates the dialog and notification to
					// 37%, while "25" is ignored; a null or non-numeric extra throws and the catch
					// drops that report.
					int percent = Integer.valueOf(progress.trim());
					if (percent > mProgress) {
						mProgress = percent;

						String tip = mContext.getString(MResource.findString(mContext, "down_update_on_doing"));
						String progressTip = tip + ": " + percent + "%";
						Log.d("sam", progressTip);

						notification.setLatestEventInfo(mContext, BPUserInfo.getInstance().getGameName(), progressTip,
								contentIntent);
						nm.notify(notificationId, notification);

						tv.setText(progressTip);
					}
				} catch (Exception e) {
				}
			}
		});

		// 设置下载事件状态监听器
		// 出错，处理错误信息
		mReceiver.setDownloadErrorListener(new DownloadReceiver.DownloadErrorListener() {
			@Override
			public void downloadErrorActions(String url, int eventType, String info) {
				Log.d("sam", "download error: errorInfo = " + info);
				// Every error type pauses the task first; the flag then lets the next
				// available-network broadcast resume it.
				doTaskAction(url, DownloadService.TYPE_PAUSE);
				mNetFlag = true;

				switch (eventType) {
				// 网络出现异常，无法连接等
				case DownloadReceiver.ERROR_NET_BROKEN:
					// findString returns a resource id, which setText(int) resolves to its text.
					tv.setText(MResource.findString(mContext, "down_failed_by_net_exception"));
					break;
				case DownloadReceiver.ERROR_NO_NETWORK:
					tv.setText(MResource.findString(mContext, "down_net_exception"));
					break;
				case DownloadReceiver.ERROR_OTHER:
					Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
					break;
				case DownloadReceiver.ERROR_FILE_EXIST:
					// A file that already exists is treated as ready, so the user is taken to the
					// install prompt.
					showInstallDiag();
					break;
				// sdcard空间不足，提示用户清除垃圾
				case DownloadReceiver.ERROR_NO_MEMORY:
					tv.setText(MResource.findString(mContext, "down_less_memory"));
					break;
				}
			}
		});
	}

	public static BPDownloadMain getInstance(Context ctx, String url) {
		if (instance == null) {
			instance = new BPDownloadMain(ctx, url);
		}
		return instance;
	}

	private void unregister() {
		mContext.unregisterReceiver(mReceiver);
		mContext.unregisterReceiver(mNetReceiver);
		if (instance != null) {
			instance = null;
		}
	}

	public void startDownload() {
		Log.d("sam", "----startDownload!");
		// Nothing is queued here; SizeCheckTask decides between installing an existing file and
		// downloading.
		new SizeCheckTask().execute();
	}

	private void addDownloadTask() {
		DownloadHelper.startAllTask(mContext);
		// These callbacks report problems found before the download starts by writing them into
		// the dialog; a refusal because of too many tasks shows nothing.
		DownloadHelper.addNewTask(mContext, mUrl, new DownloadHelper.PreDownloadStatusListener() {
			@Override
			public void notFoundSDCard(int eventType, String info) {
				tv.setText(MResource.findString(mContext, "down_failed_by_no_sdcard"));
			}

			@Override
			public void moreTaskCount(int eventType, String info) {
			}

			@Override
			public void sdCardCannotWriteOrRead(int eventType, String info) {
				// 表现sd卡错误
				tv.setText(MResource.findString(mContext, "down_failed_by_sdcard_error"));
				Toast.makeText(mContext, MResource.findString(mContext, "down_failed_by_sdcard_cantnot_rw"),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void doTaskAction(String objName, int taskType) {
		Log.d("sam", "----doTaskAction : type = " + taskType);

		// The service receives the action type (pause or continue) and the URL that identifies the
		// task; setPackage limits delivery to this app's own service.
		Intent intent = new Intent("com.bp.IDownloadService");
		intent.putExtra("type", taskType);
		intent.putExtra("url", objName);
		intent.setPackage(mContext.getPackageName());
		mContext.startService(intent);
	}

	public static void InstallApk(Context context, String fileName) {
		Log.v("sam", "install apk name = " + fileName);

		File file = null;
		try {
			file = new File(DownloadUtils.FILE_ROOT + fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If the file is missing, nothing is launched and only a log line is written.
		if (file != null && file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is required to start an activity from a context that may not be an
			// Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			// The APK MIME type routes the file to the system package installer.
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			context.startActivity(intent);
		} else {
			Log.v("sam", "install apk error: file not found!");
		}
	}

	private void doNotify(Context context) {
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = MResource.findDrawable(mContext, "bp_gameicon_64");

		String updateProgressTip = context.getString(MResource.findString(mContext, "down_update_progress"));

		notification.tickerText = updateProgressTip;
		notification.when = System.currentTimeMillis();
		// AUTO_CANCEL removes the notification when the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		// Tapping the notification opens the app's launch activity; SINGLE_TOP reuses it if it is
		// already on top.
		Intent i = pm.getLaunchIntentForPackage(packageName);
		i.setAction(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		contentIntent = PendingIntent.getActivity(mContext, 0, i, 0);

		String gname = BPUserInfo.getInstance().getGameName();
		String tip = mContext.getString(MResource.findString(mContext, "down_update_on_doing"));
		notification.setLatestEventInfo(context, gname, tip, contentIntent);

		nm.notify(notificationId, notification);
	}

	/** 显示正在下载界面 */
	private void showDownloadDiag() {
		// Built once per instance and reused; the completion handler and the existing-file path
		// null it after dismissing.
		if (mDownLoadingDiag == null) {
			mDownLoadingDiag = new Dialog(mContext, MResource.findStyle(mContext, "BPLoginDialog"));
			mDownLoadingDiag.setCancelable(false);
			mDownLoadingDiag.setOnKeyListener(keylistener);
			RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(
					MResource.findLayout(mContext, "bp_update_check"), null);
			tv = (TextView) view.findViewById(MResource.findViewId(mContext, "tv"));
			tv.setText(MResource.findString(mContext, "down_update_on_doing"));

			int ww = BPCommonUtil.dip2px(mContext, 320);
			int hh = BPCommonUtil.dip2px(mContext, 278);
			mDownLoadingDiag.addContentView(view, new ViewGroup.LayoutParams(ww, hh));
		}

		// Showing only when hidden keeps repeated calls from re-showing a dialog that is already
		// visible.
		if (!mDownLoadingDiag.isShowing()) {
			mDownLoadingDiag.show();
		}
	}

	/** 下载完成显示的弹出框 */
	private void showInstallDiag() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(MResource.findString(mContext, "down_tip_title"));
		builder.setMessage(MResource.findString(mContext, "down_tip_msg"));
		builder.setCancelable(false);
		builder.setOnKeyListener(keylistener);
		builder.setPositiveButton(MResource.findString(mContext, "down_tip_sure_btn"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The button closes this AlertDialog, so a new one is shown first, and the
						// prompt is back on screen when the user returns from the installer.
						showInstallDiag();

						String fname = getNameByUrl(mUrl);
						InstallApk(mContext, fname);
					}
				});
		builder.create().show();
	}

	private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			return ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0));
		}
	};

	/** 网络环境发生变化时。注册网络变化监听器 */
	private class MyNetChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
				// Resumes only on an available network, and only when an earlier error paused the
				// task.
				if (activeInfo != null && activeInfo.isAvailable()) {
					String name = activeInfo.getTypeName();
					Log.d("sam", "111network is available! name = " + name);

					if (mNetFlag) {
						Log.d("sam", "111network come back available, resume download task!");
						mNetFlag = false;
						// 将暂停的任务恢复执行
						doTaskAction(mUrl, DownloadService.TYPE_CONTINUE);
					}
				} else {
					Log.d("sam", "111network is useless");
				}
			}
		}
	};

	private String getNameByUrl(String url) {
		URL uFile = null;
		try {
			// The name is taken from mUrl's path, and null is returned if mUrl is malformed.
			uFile = new URL(mUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}

		return new File(uFile.getFile()).getName();
	}

	private class SizeCheckTask extends AsyncTask<Void, Void, HttpResponse> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// 显示自定义的弹出框
			showDownloadDiag();
		}

		@Override
		protected HttpResponse doInBackground(Void... params) {
			DownloadHttpClient client = DownloadHttpClient.newInstance("DownloadTask");
			// Only the response's Content-Length is used; the client is closed in finally, and an
			// IOException yields null, which closes the dialog and shows a network toast.
			HttpGet httpGet = new HttpGet(mUrl);
			HttpResponse response = null;
			try {
				response = client.execute(httpGet);
				return response;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (client != null) {
					client.close();
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			super.onPostExecute(result);

			if (result != null) {
				URL uFile = null;
				try {
					uFile = new URL(mUrl);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

				String fileName = new File(uFile.getFile()).getName();
				String path = DownloadUtils.FILE_ROOT;
				File file = new File(path, fileName);

				// Example: the server reports 5242880 bytes and the local file is 5242880 bytes,
				// so the download is skipped; an unknown length is -1 and never matches, so the
				// download starts.
				long totalSize = result.getEntity().getContentLength();
				Log.v("sam", "target file size = " + totalSize);

				if (file.exists() && totalSize == file.length()) {
					Log.v("sam", "Output file already exists. Skipping download.");
					if (mDownLoadingDiag != null) {
						mDownLoadingDiag.dismiss();
						mDownLoadingDiag = null;
					}
					showInstallDiag();
					// Nothing is downloaded on this path, so the receivers are released right
					// away.
					unregister();
				} else {
					Log.v("sam", "no file downloaded, begin to download!");
					// The notification is posted only here, which completion and progress handling
					// rely on.
					addDownloadTask();
					// 在notification中做提示显示
					doNotify(mContext);
				}
			} else {
				// 无法连接服务器: 关闭下载框并提示
				if (mDownLoadingDiag != null) {
					mDownLoadingDiag.dismiss();
					mDownLoadingDiag = null;
				}
				Toast.makeText(mContext, MResource.findString(mContext, "down_failed_by_net_exception"),
						Toast.LENGTH_SHORT).show();
				unregister();
			}
		}
	}

}
