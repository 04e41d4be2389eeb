/*
 * An ad banner that shows an ad's image and opens its link in a web view when tapped. init
 * inflates the layout, builds the image options from a drawable found by name and binds the image
 * view, then attaches the click listener to that image view. setAd stores the ad and loads its
 * image URL through BPImageLoader. The listener reads the stored ad when the tap happens, so the
 * most recent setAd decides the target, and taps before any setAd do nothing.
 */
package com.bp.sdkplatform.common;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bp.sdkplatform.activity.BPPublicActivity;
import com.bp.sdkplatform.chat.BPImageOptions;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.dao.BPAd;
import com.bp.sdkplatform.util.BPImageLoader;
import com.bp.sdkplatform.util.MResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class BPHAdView extends RelativeLayout {

	private Context context = null;
	private ImageView adImageView = null;
	private DisplayImageOptions imageOptions = null;
	
	private BPAd bpAd = null;

	public BPHAdView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public BPHAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public BPHAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		// The views come first because initListeners attaches to the adImageView that initViews
		// binds.
		initViews();
		initListeners();
	}
	
	public void initViews() {
		LayoutInflater.from(context).inflate(MResource.findLayout(context, "bp_h_ad_view"), this);
		// Built once per view and reused by every setAd call.
		imageOptions = BPImageOptions.initImageOptions(MResource.findDrawable(context, "bp_default_chat_pic"));
		adImageView = (ImageView) findViewById(MResource.findViewId(context, "bp_ad_imageview"));
	}

	/**
	 * 为广告的控件设置广告数据源
	 * @param ad
	 */
	public void setAd(BPAd ad) {
		bpAd = ad;
		// ad must be non-null, because its image URL is read right away.
		String url = ad.getImageUrl();
		BPImageLoader.displayImage(url, adImageView, imageOptions);
	}
	
	private void initListeners() {
		adImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (bpAd != null) {
					String clickUrl = bpAd.getClickUrl();
					// A null or empty click URL makes the tap do nothing.
					if (clickUrl != null && ! "".equals(clickUrl)) {
						// The public activity gets the web-view tag and the click URL as the
						// extras "tag" and "url".
						Intent intent = new Intent(context, BPPublicActivity.class);
						intent.putExtra("tag", BPConstant.BP_TAG_WEBVIEW);
						intent.putExtra("url", clickUrl);
						context.startActivity(intent);
					}
				}
			}
		});
	}

}
