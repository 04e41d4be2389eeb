/*
 * Hosts a WebView under a common title bar and shows a loading dialog while pages load. It also
 * turns web downloads into a file download whose progress appears in a status-bar notification. A
 * download started by a page goes to BPDownload with bpDownLoadListener, whose callbacks post
 * messages to a main-looper handler. That handler updates the shared notification and, on
 * completion, passes the file path to BPAppUtil.installApp. init must run first, because initNoti
 * builds the notification and RemoteViews that the handler later changes and reposts under the
 * same id.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.bp.sdkplatform.autorun.BPAppUtil;
import com.bp.sdkplatform.common.BPCommonTitleView;
import com.bp.sdkplatform.util.BPDownload;
import com.bp.sdkplatform.util.DialogUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;

import java.text.NumberFormat;
import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BPNetView extends RelativeLayout {
	/**
	 * Used for resource lookups, dialogs and the notification; the left button casts it to
	 * Activity, so this view must be hosted by an Activity.
	 */
	private Context context = null;
	private BPCommonTitleView commonTitleView = null;
	private WebView webView = null;
	private DialogUtil mDialogUtil = null;
	
	public BPNetView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public BPNetView(Context context , AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public BPNetView(Context context, AttributeSet attrs , int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	private void init() {
		initViews();
		initNoti();
	}
	
	private void initViews(){
		LayoutInflater.from(context).inflate(MResource.findLayout(context, "bp_net_view"), this);
		commonTitleView = (BPCommonTitleView)findViewById(MResource.findViewId(context, "bp_common_title_view"));
		commonTitleView.setLeftBtnText("回游戏");
		commonTitleView.setLeftBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back walks the WebView history first; only when there is no earlier page does it
				// finish the hosting Activity.
				if(webView != null && webView.canGoBack()){
					webView.goBack();
				}
				else{
					((Activity)context).finish();
				}
			}
		});
		
		webView = (WebView)findViewById(MResource.findViewId(context, "bp_webview"));
		webView.setActivated(true);
		
		WebSettings webSettings = webView.getSettings();
		// JavaScript is enabled, the cache is bypassed so each load fetches fresh content, and
		// scripts may open windows on their own.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Any download the page triggers goes to downloadListener instead of the default handling.
		webView.setDownloadListener(downloadListener);
		
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new WebChromeClient());
	}
	
	public void loadUrl(String url){
		webView.loadUrl(url);
	}
	
	public void setTitle(String text){
		// Null, empty or whitespace-only titles are ignored, leaving the layout's existing title
		// in place.
		if(text != null && !"".equals(text.trim())){
			commonTitleView.setCenterTitle(text);
		}
	}
	
	/**
	 * Pairs each page start with a loading dialog and hides it on finish or on an error, so a
	 * failed load does not leave the dialog showing.
	 */
	WebViewClient webViewClient = new WebViewClient(){
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showLoading();
			super.onPageStarted(view, url, favicon);
		}
		public void onPageFinished(WebView view, String url) {
			dismissLoading();
			super.onPageFinished(view, url);
		}
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			dismissLoading();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
	};
	
	private void showLoading() {
		// One DialogUtil is created lazily and reused for every page load.
		if(mDialogUtil == null){
			mDialogUtil = new DialogUtil();
		}
		mDialogUtil.showLoading(context, "加载中...");
	}
	private void dismissLoading() {
		if(mDialogUtil != null){
			mDialogUtil.hideLoading();
		}
	}
	
	/**
	 * Formats x/total as a US-locale percent with at least two decimals; for example 512 of 2048
	 * gives 0.25 and "25.00%". The handler relies on the "." in this text to recover the
	 * whole-number percent.
	 */
	private String getPercent(int x,int total){
	     String result = "";// 接受百分比的值
	     double x_double = x * 1.0;
	     double tempresult = x_double / total;
	     // 百分比格式，后面不足2位的用0补齐 ##.00%
	     NumberFormat nf   = NumberFormat.getPercentInstance(Locale.US);
	     nf.setMinimumFractionDigits(2);  
	     result = nf.format(tempresult);
	     return result;
	}
	
	private NotificationManager nm = null;
	private Notification notification = null;
	private RemoteViews remoteViews = null;
	
	private void initNoti() {
		try{
			if(nm == null){
				nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			
			// A single Notification is built once and reused; the handler rewrites its contentView
			// text and progress bar and reposts it under notification_id.
			notification = new Notification();
			notification.icon = MResource.findDrawable(context, "bp_gameicon_64");
			notification.when = System.currentTimeMillis();
			notification.tickerText = "APP下载中";
			
			if(notification.contentView == null){
				if(remoteViews == null){
					remoteViews = new RemoteViews(context.getPackageName(),
							MResource.findLayout(context, "bp_noti_remote_view"));
				}
				notification.contentView = remoteViews;
			}
			notification.contentView.setTextViewText(MResource.findViewId(context, "pregress_textview"), "");
			// The progress bar starts at 0 out of a maximum of 100, matching the whole-number
			// percent the handler extracts.
			notification.contentView.setProgressBar(MResource.findViewId(context, "bp_progress_bar"), 100, 0, false);
			Intent i = new Intent();
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, 0);
			notification.contentIntent = contentIntent;	
		}
		catch(Exception e){}
	}
	
	private void showNoti(){
		nm.notify(notification_id, notification);
	}
	
	/**
	 * A fixed id means every progress post replaces the same notification, and the later cancel
	 * removes it.
	 */
	private int notification_id = 19172439;
	BPDownload.BPDownLoadListener bpDownLoadListener = new BPDownload.BPDownLoadListener() {
		@Override
		public void onStart(String url) {
			// Resetting the counter makes the first progress update of each download redraw the
			// notification, since 0 % 76 is 0.
			indexNum = 0;
		}
		@Override
		public void onLoading(int avilableSize, int loadedSize) {
			String percent = getPercent(loadedSize, avilableSize);
			Log.e("onLoading", "百分比:  " + percent + "   avilableSize: " + avilableSize + " loadedSize: " + loadedSize);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = percent;
			// Progress reaches the notification through the main-looper handler, and each message
			// is delayed by one second.
			handler.sendMessageDelayed(msg, 1000);
		}
		@Override
		public void onFailed() {
			indexNum = 0;
		}
		@Override
		public void onComplete(String filePath) {
			// Completion carries the downloaded file path as message 0, which starts installation
			// on the main thread.
			handler.obtainMessage(0, filePath).sendToTarget();
		}
	};
	DownloadListener downloadListener = new DownloadListener() {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// The URL and the content length reported by the WebView are handed to the BPDownload
			// singleton together with the progress listener.
			BPDownload.getInstance().download(url, contentLength, bpDownLoadListener);
		}
	};
	
	/**
	 * Counts progress messages so the notification is redrawn only on every 76th update, and
	 * always at 100.
	 */
	int indexNum = 0;
	Handler handler = new Handler(Looper.getMainLooper()){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:{
				String appPath = String.valueOf(msg.obj);
				BPAppUtil.installApp(context, appPath);
				break;
			}
			case 1:{
				String percent = String.valueOf(msg.obj);
				int x = 100;
				if(percent.contains(".")){
					// "37.50%" is cut at the dot to "37" and parsed to 37; text without a dot
					// leaves x at 100, which is treated as finished.
					String r = percent.substring(0, percent.indexOf("."));
					x = Integer.valueOf(r);
				}
				if(indexNum % 76 == 0 || x == 100){
					String stringData = "当前进度: "+ percent;
					// At 100 the text switches to the completed message, and message 2 is
					// scheduled ten seconds later to cancel the notification.
					if(x == 100){
						stringData = "App已下载完成";
						sendEmptyMessageDelayed(2, 10 * 1000);
					}
					notification.contentView.setTextViewText(MResource.findViewId(context, "pregress_textview"), stringData);
					notification.contentView.setProgressBar(MResource.findViewId(context, "bp_progress_bar"), 100, x, false);
					showNoti();
				}
				indexNum++;
				break;
			}
			case 2:{
				if(nm != null){
					nm.cancel(notification_id);
				}
				break;
			}
			default:
				break;
			}
		};
	};
}
