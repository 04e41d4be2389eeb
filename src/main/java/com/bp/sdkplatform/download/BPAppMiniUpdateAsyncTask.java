/*
 * Checks at start-up whether a newer build of the game exists and lets the user start its
 * download. The constructor reads the installed versionName, and onPreExecute shows a
 * non-cancelable loading dialog. doInBackground posts the version, ids and MAC address to the
 * server. onPostExecute parses the JSON reply into updataId and mUrl, closes the dialog and calls
 * showTips. Every path through showTips ends in listener.callback, with 1 only when a download was
 * started and 0 otherwise.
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
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BPAppMiniUpdateAsyncTask extends AsyncTask<String, Void, String> {

	private Context mContext = null;
	private Dialog mDiaglog = null;
	/**
	 * Update kind taken from the reply: 0 none, 1 optional, 2 forced. It stays -1 when the request
	 * or parsing fails, and showTips treats that like no update.
	 */
	private int updataId = -1;
	private String mUrl = "";
	private String version;
	private int count = 0;
	private BPInitDidFinishListener listener;
	
	protected BPDownloadMain downloadMain = null;

	public BPAppMiniUpdateAsyncTask(Context context, BPInitDidFinishListener listener) {
		this.mContext = context;
		this.listener = listener;
		count = 0;
		// If the package lookup fails, version stays null, and that null is what httpRequest puts
		// into the request map.
		PackageManager manger = mContext.getPackageManager();
		try {
			PackageInfo info = manger.getPackageInfo(mContext.getPackageName(), 0);
			version = info.versionName;
			BPUserInfo.getInstance().setGameVersion(version);
		} catch (PackageManager.NameNotFoundException e){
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
			// The pause runs off the UI thread after the reply arrives, so the loading dialog
			// stays up at least 1.5 s even when the server answers at once.
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			// A failed request returns an empty string, which JSONObject rejects with
			// JSONException; the catch leaves updataId at -1, so showTips reports no update.
			JSONObject jsonObj = new JSONObject(result);
			String status = jsonObj.getString("status");
			if(status.equals("ok")){
				updataId = jsonObj.getInt("result");
				mUrl = jsonObj.getString("download").trim();
			} else if(status.equals("fail")){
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
                    "http://sdk.example/index.php?", mParams, null);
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

	protected void showLoading(final Context context) {
		// The context must be an Activity or this cast throws. runOnUiThread lets the dialog be
		// built and shown even if the task is started off the UI thread.
		Activity act = (Activity) context;
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mDiaglog == null) {
					mDiaglog = new Dialog(context, MResource.findStyle(
							mContext, "BPLoginDialog"));
					mDiaglog.setCancelable(false);
					mDiaglog.setOnKeyListener(keylistener);
					RelativeLayout view = (RelativeLayout) LayoutInflater
							.from(mContext).inflate(
									MResource.findLayout(mContext,
											"bp_update_check_mini"), null);
					int ww, hh;
					ww = BPCommonUtil.dip2px(context, 320);
					hh = BPCommonUtil.dip2px(context, 278);
					// The 320 by 278 dp size is converted to pixels so the dialog keeps the same
					// physical size on every screen density.
					mDiaglog.addContentView(view,
							new ViewGroup.LayoutParams(ww, hh));
				}
				mDiaglog.show();
			}
		});
	}

	protected void hideLoading() {
		try {
			if (this.mDiaglog != null) {
				this.mDiaglog.dismiss();
				// Clearing the field makes the next showLoading build a fresh dialog instead of
				// reusing a dismissed one.
				this.mDiaglog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 屏蔽返回键
	private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Consumes the first back key event, so together with setCancelable(false) the dialogs
			// cannot be closed with the back key.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			} else {
				return false;
			}
		}
	};

	private void showTips(Context context) {
		String message = "";
		// Example: {"status":"ok","result":2,"download":"..."} sets updataId to 2, so the dialog
		// gets the forced-update text and only a confirm button. Result 1 adds a cancel button.
		// Any other value leaves message empty and reaches callback(0) below.
		if (updataId == 0) {
			if (listener != null) {
                listener.callback(0);
            }
		} else {
			if (1 == updataId) {
				message = context.getResources().getString(
						MResource.findString(mContext,
								"bp_app_version_check_have_normal"));
			} else if (2 == updataId) {
				message = context.getResources().getString(
						MResource.findString(mContext,
								"bp_app_version_check_have_enforce"));
			} 
			if (!message.equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("提示");
				builder.setMessage(message);
				builder.setCancelable(false);
				builder.setOnKeyListener(keylistener);
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Without a network the download is not started and the listener
								// gets 0, the same as declining.
								if (DownloadUtils.isNetworkAvailable(mContext)) {
									Log.d("sam", "start BPUpdateService!");
									BPDownloadMain.getInstance(mContext, mUrl).startDownload();
									if (listener != null) {
                                        listener.callback(1);
                                    }
								} else if (listener != null) {
									listener.callback(0);
								}
							}
						});
				// 强制更新时不提供取消按钮
				if (2 != updataId) {
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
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
