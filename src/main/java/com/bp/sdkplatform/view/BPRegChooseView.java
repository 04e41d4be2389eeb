/*
 * Inflates a screen offering manual or automatic registration and wires its controls to navigation
 * through BPLoginViewsHelper. All three constructors store the context and run init. The back icon
 * returns to the previous view. The manual button switches to the register view. The auto button
 * switches to the fast-enter view and immediately calls its submit. The terms label opens a
 * full-screen dialog whose WebView loads the terms page and shows a progress dialog while each
 * page loads.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.util.MResource;

@SuppressLint("SetJavaScriptEnabled")
public class BPRegChooseView extends RelativeLayout{
	/**
	 * Kept for the MResource lookups and inflation in init and in listeners that run later, after
	 * construction.
	 */
	private Context mContext;
	
	public BPRegChooseView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public BPRegChooseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public BPRegChooseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	private void init(){
		// Inflating with this as root attaches the children directly to this layout, so the
		// findViewById calls below only work after this line.
		LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_view_reg_choose"), this);
		Button btn_hand = (Button) findViewById(MResource.findViewId(mContext, "btn_reg_by_hand"));
		Button btn_auto = (Button) findViewById(MResource.findViewId(mContext, "btn_reg_by_auto"));
		TextView version = (TextView) findViewById(MResource.findViewId(mContext, "version_textview"));
		
		// The label gets a fixed literal, not a value read at runtime.
		version.setText("Version : 2.5.0");
		
		ImageView iv_cancle = (ImageView) findViewById(MResource.findViewId(mContext, "iv_left_btn"));
		iv_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BPLoginViewsHelper.showPrevious();
			}
		});
		
		btn_hand.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BPLoginViewsHelper.setDisplayedChild(BPLoginViewsHelper.VIEW_ID_register, true);
			}
		});
		
		btn_auto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fast-enter view is shown first, then fetched and its submit triggered, so
				// the user is already looking at it while it works; the cast relies on the helper
				// holding a BPFastEnterView under VIEW_ID_fast_enter.
				BPLoginViewsHelper.setDisplayedChild(BPLoginViewsHelper.VIEW_ID_fast_enter, true);
				BPFastEnterView fv = (BPFastEnterView) BPLoginViewsHelper.getView(BPLoginViewsHelper.VIEW_ID_fast_enter);
				fv.submit();
			}
		});
		
		// Wires the terms label; it must run after inflation because it looks up a child view.
		clickBtnProtocal();
	}
	
	private void clickBtnProtocal(){
		TextView tv = (TextView) findViewById(MResource.findViewId(mContext, "tv_protecol"));
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new layout, dialog and WebView are built on every tap; the null root is needed
				// because the view is added to the dialog further down.
				LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_view_account_irregular"), null);
				TextView title_tv = (TextView) view.findViewById(MResource.findViewId(mContext, "tv_title"));
				title_tv.setText("服务条款");
				// Declared final so the close-icon listener can capture it; the theme makes it
				// full-screen, translucent and without a title bar.
				final Dialog mDiaglog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				
				ImageView iv_left_btn = (ImageView) view.findViewById(MResource.findViewId(mContext, "iv_left_btn"));
				iv_left_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(mDiaglog != null){
							mDiaglog.dismiss();
						}
					}
				});
				
				WebView wv = (WebView) view.findViewById(MResource.findViewId(mContext, "wv"));
				wv.getSettings().setJavaScriptEnabled(true);
				wv.requestFocus();
				wv.setWebViewClient(new WebViewClient() {
					// One progress dialog per client, created lazily on the first page start and
					// reused until a page finishes.
					ProgressDialog pd = null;
			        @Override
			        public void onPageStarted(WebView view, String url, Bitmap favicon) {
			            if(pd == null){
			                pd = new ProgressDialog(mContext);
			            }
			            pd.show();
			            super.onPageStarted(view, url, favicon);
			        }

			        @Override
			        public void onPageFinished(WebView view, String url) {
			            // Cancelling and clearing the field makes the next onPageStarted create a
			            // new dialog rather than reuse a cancelled one.
			            if(pd != null){
			                pd.cancel();
			                pd = null;
			            }
			            super.onPageFinished(view, url);
			        }
			        @Override
			        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			            // Loading the URL here and returning true keeps link navigation inside
			            // this WebView.
			            view.loadUrl(url);
			            return true;
			        }
			    });
				// The content is added and the dialog shown before loadUrl runs, so the progress
				// dialog appears over a visible page container.
				mDiaglog.addContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				mDiaglog.show();
				wv.loadUrl("http://files.example/html/protocol/1.html");
			}
		});
	}
}
