/*
 * Shows the protocol page in an embedded WebView with JavaScript enabled. Every constructor runs
 * setup, which inflates the layout and wires the clients, but nothing is loaded until loadurl is
 * called. Links tapped inside the page open in the same WebView, and the back icon returns to the
 * previous login-flow page.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bp.sdkplatform.util.MResource;

/**
 * 系统协议页面
 * 
 * @see RelativeLayout
 */
@SuppressLint("SetJavaScriptEnabled") 
public class BPProtocolsView extends RelativeLayout
{	
	public static final int ID_APPEAL = 3;
	private Context mContext;
	private RelativeLayout mView = null;
	private WebView mWebView;
	
	public BPProtocolsView(Context context) 
	{
		super(context);
		mContext = context;
		setup();
	}

	public BPProtocolsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		setup();
	}
	
	public BPProtocolsView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		setup();
	}

	/**
	 * 初始化页面 关联布局中的id资源，设置相应的事件处理
	 * 
	 */
	private void setup()
	{
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// 找到布局View和控件
		mView = (RelativeLayout) inflater.inflate(MResource.findLayout(mContext, "bp_view_protecol"), this);
		// 返回按钮回到上一页面
		ImageView mBackBtn = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_left_btn"));
		mBackBtn.setOnClickListener(new OnClickListener() 
		{		
			@Override
			public void onClick(View v)
			{
				BPLoginViewsHelper.showPrevious();
			}
		});
		
		//		WebView(中介)――>显示网页内容
		//		WebViewClient（帮助webview去处理各种通知、请求事件）――>处理各种通知 & 请求事件
		//		WebChromeClient （辅助 WebView 处理 Javascript 的对话框 ）――>处理js对话框
		mWebView = (WebView) mView.findViewById(MResource.findViewId(mContext, "web_view"));	
		WebSettings webSettings = mWebView.getSettings();  
        //设置WebView属性，运行执行js脚本  
        webSettings.setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setWebViewClient(new WebViewClient() 
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				// Loading the URL here and returning true keeps every followed link inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}
		});
		
		mWebView.setWebChromeClient(new WebChromeClient() 
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress) 
			{
				// Progress is passed to the default handling and not shown anywhere.
				super.onProgressChanged(view, newProgress);			
	
			}
		});
		
	}
	
	public void loadurl()
	{
		// Must be called after construction; until then the WebView stays blank.
		mWebView.loadUrl("http://files.example/html/protocol/1.html");
	}
}
