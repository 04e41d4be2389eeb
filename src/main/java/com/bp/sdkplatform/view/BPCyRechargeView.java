/*
 * A LinearLayout that hosts a WebView showing the payment gateway's pay center, and turns the
 * gateway's result pages into handler messages for the game. init must be called after
 * construction: it checks connectivity, takes the Handler from the recharge callback singleton,
 * copies user fields, builds the signed query URL and only then inflates the layout and loads that
 * URL, since initUrl reads the user fields and initView reads mUrl. BPPayWebViewClient records
 * every intercepted URL in urls and matches fixed gateway URLs to message codes 0 (success), 1
 * (failure, obj holds a message string) or 4 (cancel), then closes the screen.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bp.sdkplatform.callPackBeans.BPRechargeCallBack;
import com.bp.sdkplatform.payplatform.BPOrderInfo;
import com.bp.sdkplatform.util.BPCallBackUtil;
import com.bp.sdkplatform.util.BPTradeUtils;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.DialogUtil;
import com.bp.sdkplatform.util.MD5Utils;
import com.bp.sdkplatform.util.MResource;
import com.sdk.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class BPCyRechargeView extends LinearLayout{
	private Context mContext = null;
	private View mView = null;
	private BPOrderInfo mOrderInfo;
	
	private WebView mWebView;
	private Handler mHandler;
	private DialogUtil mDialogUtil = null;
	private String mUrl = null;
	// History of every URL passed to shouldOverrideUrlLoading, in order; only checkUrl reads it.
	private ArrayList<String> urls = new ArrayList<String>();

	private String uid;
	private String token;
	private String mac;
	private String gameid;
	private String userName;
	private String showdwj;
	private String channel_id;
	private String cmsmid;
	private boolean isInGame;
	
	private final static String CALL_PHONE = "tel:";
	private final static String EXC_FAIL_Url = "http://pay.example/gateway/index.php?action=exchange&method=exchangeFail";
	private final static String EXC_SERVER_ERROR = "http://pay.example/gateway/index.php?action=exchange&method=throwErr";
	private final static String EXC_SUCCESS_Url = "http://pay.example/gateway/index.php?action=exchange&method=exchangeSuccess";
	private final static String GO_BACK_Url = "http://pay.example/gateway/index.php?action=webpay&method=goBackGame";
	private final static String REC_FAIL_Url = "http://pay.example/gateway/index.php?action=zfbwap&method=aliPayFail";
	// A path fragment, not a full URL; checkUrl matches it with contains, so the scheme in front
	// does not matter.
	private final static String REC_FAKE_SUCCESS_URL = "://wapcashier.alipay.com/cashier/asyn_payment_result.htm";
	private final static String REC_SUCCESS_Url = "http://pay.example/gateway/index.php?action=zfbwap&method=aliPaySuccess";
	
	
	public BPCyRechargeView(Context context) {
		super(context);
		mContext = context;
	}

	public BPCyRechargeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public BPCyRechargeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	// On either early return nothing is inflated, mUrl stays null and no page is loaded; isInGame
	// selects whether a finished payment finishes the hosting Activity or goes back to the
	// previous view.
	public void init(BPOrderInfo orderInfo, boolean isInGame) {
		if(!checkNetWorkStatus(mContext)){
			Toast.makeText(mContext, mContext.getString(MResource.findString(mContext, "bp_cy_toast_net_unavailable")), Toast.LENGTH_SHORT).show();
			return;
		}
		
		mDialogUtil = new DialogUtil();
		mOrderInfo = orderInfo;
		this.isInGame = isInGame;
		// The gateway receives this flag as "showdwj" and the success branches test it, so it must
		// stay consistent with isInGame.
		showdwj = isInGame ? "1" : "0";
		BPRechargeCallBack rechargeCallBack = BPCallBackUtil.getInstance().getRechargeCallBack();
		if (rechargeCallBack == null) {
			Toast.makeText(mContext, mContext.getString(MResource.findString(mContext, "bp_cy_toast_please_refresh")), Toast.LENGTH_SHORT).show();
			return;
		}
		mHandler = BPCallBackUtil.getInstance().getRechargeCallBack().getHandler();
		initUserInfo();
		initUrl();
		initView();
	}
	
	//初始化用户信息
	private void initUserInfo() {
		BPUserInfo userInfo = BPUserInfo.getInstance();
		uid = userInfo.getUid();
		token = userInfo.getToken();
        mac = userInfo.getMacAddress();
        gameid = userInfo.getGameId();
        userName = userInfo.getUserName();
        channel_id = userInfo.getChannelId();
        cmsmid = userInfo.getClientId();
	}
	
	//初始化充值界面
	private void initView() {
		mView = LayoutInflater.from(mContext).inflate(
				MResource.findLayout(mContext, "bp_currency_recharge_view"), this);
		mWebView = (WebView) mView.findViewById(MResource.findViewId(mContext, "currency_recharge_webview"));
		WebSettings webSettings = mWebView.getSettings();
		// Only the three listed densities change the zoom; any other value, such as 320 dpi, keeps
		// MEDIUM.
		int densityDpi = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		switch (densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		}
		webSettings.setDefaultZoom(zoomDensity);
		//支持js
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		
		//聚焦，触摸
		mWebView.requestFocus();
		//设置页面在本页面显示
		mWebView.setWebViewClient(new BPPayWebViewClient());
		//加载链接
		mWebView.loadUrl(mUrl);
	}
	
	//将客户端数据转换成对应的链接
	private void initUrl() {
		try {
			String screen = "0";
			// Landscape sends "0" and portrait sends "1"; any other orientation value keeps the
			// default "0".
			int orientation = getResources().getConfiguration().orientation;
			switch (orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				screen = "0";
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				screen = "1";
				break;
			}
			String roleId = mOrderInfo.getRoleId();
			String roleName = mOrderInfo.getRoleName();
			int serverId = mOrderInfo.getServerId();
			String serverName = mOrderInfo.getServerName();
			// roleName and serverName must be non-null, because getBytes is called on them; the
			// bytes use the platform default charset before Base64 encoding.
			roleName = Base64.encode(roleName.getBytes());
			serverName = Base64.encode(serverName.getBytes());
			
			HashMap<String, String> params = new HashMap<String, String>();
			
			params.put("action", "webpay");
			params.put("method", "paycenter");
			params.put("uid", uid);
			params.put("nickName", userName);
			params.put("token", token);
			params.put("mac", mac);
			params.put("total", mOrderInfo.getTotalNum() + "");
			params.put("orderType", "1");
			params.put("to", "2");
			params.put("isapp", "0");
			params.put("screen", screen + "");
			params.put("showdwj", showdwj);
			params.put("gameOrderID", mOrderInfo.getGameOrderID());
			params.put("callback", mOrderInfo.getCallBackUrl());
			params.put("device", "android");
			params.put("gameID", gameid);
			params.put("lang", "1");
			params.put("channel_id", channel_id);
			params.put("cmsmid", cmsmid);
			params.put("roleId", roleId);
			params.put("roleName", roleName);
			params.put("serverId", serverId + "");
			params.put("serverName", serverName);
			params.put("attach", mOrderInfo.getAttach());
			params.put("version", "2.5.0");
			params.put("time", (System.currentTimeMillis() / 1000) + "");
			
			// HashMap iteration order is unspecified, so parameter order in the URL can vary; the
			// signature is computed from the map itself, not from this string.
			Set<Map.Entry<String, String>> entrys = params.entrySet();
			StringBuilder builder = new StringBuilder();
			for (Map.Entry<String, String> entry : entrys) {
				String key = entry.getKey();
				String keyV = entry.getValue();
				// A null or the literal "null" becomes an empty value in the query string only;
				// the map handed to getSign keeps the values as they were put.
				if (keyV == null || "null".equalsIgnoreCase(keyV)) {
					keyV = "";
				}
				String value = URLEncoder.encode(keyV, "UTF-8");
				builder.append(key).append("=").append(value).append("&");
			}
			// The sign is appended last and without URL encoding.
			String sign = MD5Utils.getSign(params);
			builder.append("sign").append("=").append(sign);
			
			mUrl = "http://pay.example/gateway/index.php?" + builder.toString();
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	//链接转向方法
	class BPPayWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			String error = mContext.getString(MResource.findString(mContext, "bp_cy_toast_intro_net_error"));
			// Replaces the failed page with the localized error text, rendered as HTML.
			mWebView.loadDataWithBaseURL(null, error, "text/html", "utf-8", null);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mDialogUtil.hideLoading();
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// A loading dialog is shown for every page start and hidden in onPageFinished; an
			// exception while showing it is only logged, so the navigation still proceeds.
			try {
				mDialogUtil.showLoading(mContext,
						mContext.getString(MResource.findString(mContext, "bp_cy_loading")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPageStarted(view, url, favicon);
		}

		
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 处理特殊URL
			urls.add(url);
			// Recorded before matching, so checkUrl later sees result pages even when they are
			// handled here.
			if (REC_SUCCESS_Url.equals(url)) { //充值成功
				sendMsg(0, null);
				// When showdwj is "1" the context must be an Activity, because it is cast and
				// finished.
				if ("1".equals(showdwj)) {
					((Activity) mContext).finish();
				} else {
					BPViewHelper.showPrevious(mContext);
				}
			} else if (url != null && url.startsWith(REC_FAIL_Url)) { //充值失败
				// Text after the prefix, e.g. "&msg=XYZ" becomes "XYZ" after the replace, which is
				// then URL-decoded, Base64-decoded and parsed as JSON to read its "msg" field for
				// message 1.
				String info = url.substring(REC_FAIL_Url.length());
				if (info.contains("&msg=")) {
					info = info.replace("&msg=", "");
					if (info != null) {
						try {
							info = URLDecoder.decode(info, "utf-8");
							String string = new String(Base64.decode(info));
							JSONObject jsonObject = new JSONObject(string);
							String msg = jsonObject.getString("msg");
							sendMsg(1, msg);
							colse();
							// Returning here skips the generic failure message below; a decoding
							// or JSON error instead falls through to it.
							return true;
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				sendMsg(1, mContext.getString(MResource.findString(mContext, "bp_cy_toast_unknow_error")));
				colse();
			} else if (EXC_SUCCESS_Url.equals(url)) { //充值成功
				sendMsg(0, null);
				if ("1".equals(showdwj)) {
					((Activity) mContext).finish();
				} else {
					BPViewHelper.showPrevious(mContext);
				}
			} else if (EXC_FAIL_Url.equals(url)) { //充值失败
				// Exchange failures send code 1 with an empty message rather than server text.
				sendMsg(1, "");
				colse();
			} else if (url != null && url.startsWith(EXC_SERVER_ERROR)) { //充值失败
				sendMsg(1, "");
				colse();
			} else if (GO_BACK_Url.equals(url)) { //点击回到游戏按钮
				// Leaving via the go-back page counts as a success only if the cashier result page
				// was visited earlier in this session; otherwise it is reported as a cancel (4).
				if (checkUrl()) {
					sendMsg(0, null);
				} else {
					sendMsg(4, null);
				}
				colse();
			} else if (url != null && url.startsWith(CALL_PHONE)) {
				// Strips the "tel:" scheme and hands the remaining number to BPTradeUtils to place
				// the call.
				String phoneNumber = url.replace(CALL_PHONE, "");
				BPTradeUtils.getInstance().phoneCall(phoneNumber, mContext);
			} else {
				// Every other URL is loaded inside this same WebView, and true is returned so the
				// system never opens it elsewhere.
				view.loadUrl(url);
			}
			return true;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mWebView.canGoBack()) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				event.getRepeatCount();
			}
		}
		// The key event is always passed on to the LinearLayout's default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	private Message msg;
	// Does nothing when init returned before a Handler was assigned; the code goes in msg.what and
	// the optional text in msg.obj.
	private void sendMsg(int what, String info){
		if (mHandler != null) {
			msg = mHandler.obtainMessage(what, info);
			mHandler.sendMessage(msg);
		}
	}
	
	public boolean checkUrl() {
		// Linear scan that stops at the first recorded URL containing the cashier result path.
		boolean isSuccess = false;
		int size = urls.size();
		for (int i = 0; i < size; i++) {
			String string = urls.get(i);
			if (string != null && string.contains(REC_FAKE_SUCCESS_URL)) {
				isSuccess = true;
				break;
			}
		}
		return isSuccess;
	}
	
	// Same branching as the success cases, but it tests isInGame directly, which matches showdwj
	// because showdwj is derived from it.
	private void colse(){
		if(isInGame){
			((Activity)mContext).finish();
		}else{
			BPViewHelper.showPrevious(mContext);
		}
	}
	
	/**
     * 判断网络是否可用
     * @param context 
     * @return true网络可用 
     */ 
    private boolean checkNetWorkStatus(Context context) {    
        // Reports true only when an active network exists and is connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);      
        NetworkInfo netinfo = cm.getActiveNetworkInfo();      
        return (netinfo != null && netinfo.isConnected());       
    } 
    
    /**
     * 支付成功的回调
     */
    public void sendSuccessMsg(){
    	// Lets outside code report success with the same code 0 the WebView results use.
    	sendMsg(0, null);
    }
	
    /**
     * 支付取消的回调
     */
    public void sendCancleMsg(){
    	// Lets outside code report a cancel with code 4, the same code the go-back page sends when
    	// no cashier result was seen.
    	sendMsg(4, null);
    }
}
