/*
 * A RelativeLayout that shows an FAQ web page with back, forward and refresh buttons and a title
 * bar whose left button finishes the hosting Activity. Every constructor runs init, which builds
 * the page URL from user info, inflates the layout, installs the WebView client and binds the
 * buttons. The page is loaded by a Runnable posted 100 ms later on the main looper. A loading
 * dialog is opened through handler messages before each navigation and closed by the
 * CLOSE_PROGRESS message sent from onPageFinished. The context must be an Activity, since closing
 * casts it.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.chat.BPChatHelper;
import com.bp.sdkplatform.common.BPCommonTitleView;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.DialogUtil;
import com.bp.sdkplatform.util.MResource;

/**
 * FAQ 常见问题页面
 *
 */
@SuppressLint("SetJavaScriptEnabled") 
public class BPFAQView extends RelativeLayout {
	
	private Context context = null;
	/** 标题栏 */
	private BPCommonTitleView commonTitleView = null;
	/** WebView控件 */
	private WebView webView = null;
	
	private String gameId = null;
	private String channelId = null;
	private String cmsMid = null;
	/** FAQ页面地址 */
	private String path = "http://203.0.113.10:8082/html/faq/index.html?gameId=10000&channelId=10000&cmsmid=10000";

	private TextView backTextView = null;
	private TextView forwardTextView = null;
	private TextView freshTextView  = null;
	
	private DialogUtil dialogUtil = null;
	
	/**
	 * Buttons are told apart by identity; back and forward show the dialog only when the move is
	 * possible, so a dialog is never opened without a page load to close it.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if (view == backTextView) {
			    /* 点击浏览器回退按钮,先进行判断是否可以进行回退操作。 */
				if (webView.canGoBack()) {
					handler.sendEmptyMessage(SHOW_PROGRESS);
					webView.goBack();// 返回前一个页面  
				} 
			}else if(view == forwardTextView){
				/* 点击浏览器前进按钮,先进行判断是否可以进行前进操作。 */
				if (webView.canGoForward()) {
					handler.sendEmptyMessage(SHOW_PROGRESS);
					webView.goForward();// 前进到下一个页面  
				}
				
			}else if(view == freshTextView){
				// Uses the "updating" text instead of the "loading" text; onPageFinished closes it
				// in both cases.
				handler.sendEmptyMessage(SHOW_UPDATE_PROGRESS);
				/* 点击浏览器刷新按钮,先进行重绘，然后进行刷新操作。 */
				webView.invalidate();
				webView.reload();
			}
		}
	};
	
	public static final int SHOW_PROGRESS = 1;
	public static final int CLOSE_PROGRESS = 2;
	public static final int SHOW_UPDATE_PROGRESS = 3;
	
	
	/**
	 * Bound to the main looper so the dialog is always shown and hidden on the UI thread; unknown
	 * message codes are ignored.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				dialogUtil.showLoading(context, "正在加载中...");
				break;
			case CLOSE_PROGRESS:
				dialogUtil.hideLoading();
				break;
			case SHOW_UPDATE_PROGRESS:
				dialogUtil.showLoading(context, "正在更新中...");
				break;
			default:
				break;
			}
		};
	};

    public BPFAQView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public BPFAQView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public BPFAQView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }
   
    private void init() {
        initParameters();
        initViews();
        initListeners();
    }
    
    private void initViews() {
    	// Inflated into this layout as the parent, so the lookups below search this view's own
    	// children.
    	LayoutInflater.from(context).inflate(MResource.findLayout(context,"bp_faq_view"), this);
    	
    	commonTitleView = (BPCommonTitleView) findViewById(MResource.findViewId(context, "bp_common_title_view"));
    	
    	/* 设置左侧按钮背景 */
		commonTitleView.setLeftBtnBackgroundResource(MResource.findDrawable(context,"back_sel"));
		
		/* 设置左侧按钮点击监听器 */
		commonTitleView.setLeftBtnOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).finish();
				((Activity) context).overridePendingTransition(0, MResource.findAnim(context,"bp_push_right_out"));
			}
		});

    	
    	backTextView = (TextView) findViewById(MResource.findViewId(context, "bp_forum_tool_back"));
    	
    	forwardTextView = (TextView) findViewById(MResource.findViewId(context, "bp_forum_tool_next"));
    	
    	freshTextView = (TextView) findViewById(MResource.findViewId(context, "bp_forum_tool_refresh"));
    	
    	webView = (WebView) findViewById(MResource.findViewId(context, "faq_webview"));
    	
    	
    	webView.getSettings().setJavaScriptEnabled(true);
    	
    	// All links stay in this WebView, and after each page finishes the back and forward
    	// backgrounds switch between the active drawables and the selectors according to the
    	// history.
    	webView.setWebViewClient(new WebViewClient() {

    		@Override
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			webView.loadUrl(url);
    			return true;
    		}

    		@Override
    		public void onPageFinished(WebView view, String url) {
    			super.onPageFinished(view, url);
    			/* 判断是否可以进行回退操作 */
    			if (view.canGoBack()) {
    				backTextView.setBackgroundResource(MResource.findDrawable(context, "bp_web_back"));
    			} else {
    				backTextView.setBackgroundResource(MResource.findDrawable(context, "bp_webview_back_selector"));
    			}
    			/* 判断是否可以进行前进操作 */
    			if (view.canGoForward()) {
    				forwardTextView.setBackgroundResource(MResource.findDrawable(context, "bp_web_forward"));
    			} else {
    				forwardTextView.setBackgroundResource(MResource.findDrawable(context, "bp_webview_forward_selector"));
    			}

    			handler.sendEmptyMessage(CLOSE_PROGRESS);
    		}

    		@Override
    		public void onPageStarted(WebView view, String url, Bitmap favicon) {
    			super.onPageStarted(view, url, favicon);

    		}
    	});
    	// Runs after the constructor has returned, once the main looper reaches it; the dialog is
    	// shown before loadUrl so the first onPageFinished has one to close.
    	handler.postDelayed(new Runnable() {
    		public void run() {
    			handler.sendEmptyMessage(SHOW_PROGRESS);
    			/* 加载FAQ页面 */
    			webView.loadUrl(path);
    		}
    	}, 100);
    }
    
    /**
     * Works only after construction, since commonTitleView is looked up during init.
     */
    public void setTitle(String title) {
    	commonTitleView.setCenterTitle(title);
	}
    
    /**
     * Must run before initViews, because the delayed load uses path and the handler uses
     * dialogUtil; each value rejected by BPChatHelper.isNotNull becomes "10000", e.g. a missing
     * channel id gives "channelId=10000".
     */
    private void initParameters(){
    	dialogUtil = new DialogUtil();
    	
    	gameId = BPUserInfo.getInstance().getGameId();
    	channelId = BPUserInfo.getInstance().getChannelId();
    	cmsMid = BPUserInfo.getInstance().getClientId();
    	
    	if(!BPChatHelper.isNotNull(gameId)){
    		gameId = "10000";
    	}
    	if(!BPChatHelper.isNotNull(channelId)){
    		channelId = "10000";
    	}
    	if(!BPChatHelper.isNotNull(cmsMid)){
    		cmsMid = "10000";
    	}
    	path = "http://files.example/html/faq/index.html?gameId="+
    			gameId + "&channelId=" + channelId +"&cmsmid="+cmsMid;
    	
    }
    
    private void initListeners(){
    	backTextView.setOnClickListener(clickListener);
    	forwardTextView.setOnClickListener(clickListener);
    	freshTextView.setOnClickListener(clickListener);
    }
    
    /**
     * 监听返回键：网页可回退时回退，否则关闭页面
     * @return 是否已处理该按键
     */
    public boolean onKeyDownListen(int keyCode, KeyEvent event) {
    	// Returns true for the back key in both branches, so the caller should treat it as
    	// consumed; every other key returns false.
    	boolean flag = false;
    	switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			boolean canGoBack = webView.canGoBack();
			if(canGoBack){
				handler.sendEmptyMessage(SHOW_PROGRESS);
				webView.goBack();// 返回前一个页面  
			}else{
				((Activity) context).finish();
				((Activity) context).overridePendingTransition(0, MResource.findAnim(context,"bp_push_right_out"));
			}
			flag = true;
			break;
		default:
			break;
		}
    	return flag;
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	// After destroy the WebView cannot be used again, so this view should not be attached
    	// again.
    	if (webView != null) {
			webView.clearView();
			webView.destroy();
		}
    	super.onDetachedFromWindow();
    }
}
