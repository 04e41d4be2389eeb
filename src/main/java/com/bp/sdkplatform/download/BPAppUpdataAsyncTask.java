/*
 * Checks with a server whether the installed app has a newer version and, if so, asks the user to
 * update. The constructor reads the installed versionName and stores it in BPUserInfo. execute()
 * then shows a non-cancelable loading dialog, runs the check in the background, and on return
 * parses the JSON reply into updataId and mUrl before swapping the loader for a prompt. Every path
 * through showTips ends in exactly one listener.callback: 1 only when a download was actually
 * started, otherwise 0. The context must be an Activity, because showLoading casts it.
 */
package com.bp.sdkplatform.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bp.sdkplatform.download.utils.DownloadUtils;
import com.bp.sdkplatform.listener.BPInitDidFinishListener;
import com.bp.sdkplatform.util.BPCheck;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BPAppUpdataAsyncTask extends AsyncTask<String, Void, String> {

	private Context mContext;
	/**
	 * Stays -1 unless a reply with status "ok" sets it; showTips treats 0 as no update, 1 as
	 * optional, 2 as forced, and any other value (including the -1 left by a failed or unparsable
	 * reply) as nothing to do.
	 */
	private int updataId = -1;
	/**
	 * Download address from the reply; it is only validated when the user confirms the prompt.
	 */
	private String mUrl = "";
	private Dialog mDiaglog;
	private BPInitDidFinishListener listener;
	private String version;
	private int count = 0;

	protected BPDownloadMain downloadMain = null;

	public BPAppUpdataAsyncTask(Context context, BPInitDidFinishListener listener) {
		mContext = context;
		this.listener = listener;
		count = 0;

		PackageManager manger = mContext.getPackageManager();
		PackageInfo info;
		try {
			// The same versionName is sent as the "version" parameter of the check; if the lookup
			// throws, version stays null.
			info = manger.getPackageInfo(mContext.getPackageName(), 0);
			version = info.versionName;
			BPUserInfo.getInstance().setGameVersion(version);
			Log.d("sam", "app version = " + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showLoading(mContext);
	}

	@Override
	protected String doInBackground(String... params) {
		String ret = httpRequest();
		try {
			// The extra 1.5 s keeps the loading dialog on screen at least that long, even when the
			// server answers at once.
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.d("sam", "app updata check ret = " + result);
		JSONObject jsonObj;

		try {
			// A failed request yields "", so this constructor throws JSONException; the catch
			// leaves updataId at -1 and mUrl at "", and showTips then ends in callback(0).
			jsonObj = new JSONObject(result);
			String status = jsonObj.getString("status");

			if (status.equals("ok")) {
				// The status is read before these keys, so if "result" parses but "download" is
				// missing, updataId is set while mUrl stays "", and confirming later only shows
				// the bad-address toast.
				updataId = jsonObj.getInt("result");
				mUrl = jsonObj.getString("download").trim();
			} else if (status.equals("fail")) {
				Log.d("sam", "app updata check fail, ret = " + jsonObj.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		hideLoading();
		showTips(mContext);
	}

	private String httpRequest() {
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.clear();
		mParams.put("action", "game");
		mParams.put("operation", "checkGameVersion");
		mParams.put("game_id", BPUserInfo.getInstance().getGameId());
		mParams.put("channel_id", BPUserInfo.getInstance().getChannelId());
		mParams.put("cmsmid", BPUserInfo.getInstance().getClientId());
		mParams.put("mac", BPUserInfo.getInstance().getMacAddress());
		mParams.put("version", version);

		String ret = "";
		try {
			HttpURLConnection conn = (HttpURLConnection) HttpUtil.sendPostRequest(
					"http://sdk.update.example/index.php?", mParams, null);
			// The whole response body is read into one string; any exception from the POST or the
			// read leaves ret as "".
			ret = HttpUtil.read2String(conn.getInputStream()).toString();
		} catch (Exception e) {
			try {
				if (count < 3) {
					Log.d("sam", "httpRequest Exception : count = " + count);
					count++;
				}
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return ret;
	}

	protected void showLoading(Context context) {
		Activity act = (Activity) context;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mDiaglog == null) {
					// The dialog is built once and reused while it exists; hideLoading nulls it,
					// so the next showLoading builds a new one.
					mDiaglog = new Dialog(context, MResource.findStyle(mContext, "BPLoginDialog"));
					mDiaglog.setCancelable(false);
					mDiaglog.setOnKeyListener(keylistener);

					RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(
							MResource.findLayout(mContext, "bp_update_check"), null);
					// A fixed 320 x 278 dp box, converted to pixels for this screen's density.
					int ww = BPCommonUtil.dip2px(context, 320);
					int hh = BPCommonUtil.dip2px(context, 278);
					mDiaglog.addContentView(view, new ViewGroup.LayoutParams(ww, hh));
				}
				mDiaglog.show();
			}
		});
	}

	protected void hideLoading() {
		try {
			if (null != mDiaglog) {
				mDiaglog.dismiss();
				mDiaglog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Consumes the first BACK press so it cannot close the dialog; repeated key events are
			// not consumed, but both dialogs are also non-cancelable.
			return ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0));
		}
	};

	private void showTips(Context context) {
		String message = "";
		// Example: a reply of {"status":"ok","result":0,...} reports no update, and the listener
		// is told 0 without any dialog.
		if (0 == updataId) {
			if (listener != null) {
				listener.callback(0);
			}
		} else {
			if (1 == updataId) {
				message = context.getResources().getString(
						MResource.findString(mContext, "bp_app_version_check_have_normal"));
			} else if (2 == updataId) {
				message = context.getResources().getString(
						MResource.findString(mContext, "bp_app_version_check_have_enforce"));
			}

			if (!message.equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("提示");
				builder.setMessage(message);
				builder.setCancelable(false);
				builder.setOnKeyListener(keylistener);
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int code = 0;
						if (DownloadUtils.isNetworkAvailable(mContext)) {

							// Only a non-empty address that starts with "http" and ends with
							// ".apk" starts the download and reports 1; otherwise a toast appears.
							// With no network, no toast is shown and 0 is reported.
							if (!BPCheck.isNullOrEmpty(mUrl) && mUrl.startsWith("http") && mUrl.endsWith(".apk")) {
								BPDownloadMain.getInstance(mContext, mUrl).startDownload();
								code = 1;
							} else {
								BPToast.makeText(mContext, "更新地址不正确,已取消更新");
							}
						}
						if (listener != null) {
							listener.callback(code);
						}
					}
				});
				// a forced update offers no cancel button
				if (2 != updataId) {
					// Cancelling only dismisses the prompt and reports 0; nothing is downloaded.
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (listener != null) {
								listener.callback(0);
							}
						}
					});
				}
				builder.create().show();
			} else if (listener != null) {
				// the check failed: nothing to update
				listener.callback(0);
			}

		}
	}
}
