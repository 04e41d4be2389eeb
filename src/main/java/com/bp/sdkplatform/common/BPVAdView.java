/*
 * An ad view that pairs an image with left and right text labels, and callers show or hide those
 * labels. init inflates the layout by name, builds the image options from a drawable found by
 * name, binds the two labels and the image, and then attaches a click listener to the image. setAd
 * keeps the ad, so the listener can read its click URL when the image is tapped, and starts
 * loading its image URL through BPImageLoader. The labels have no text setters here, so whatever
 * the layout defines is all they ever show.
 */
package com.bp.sdkplatform.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.chat.BPImageOptions;
import com.bp.sdkplatform.dao.BPAd;
import com.bp.sdkplatform.util.BPImageLoader;
import com.bp.sdkplatform.util.MResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class BPVAdView extends RelativeLayout {

	private Context context = null;
	private TextView leftTextView = null;
	private TextView rightTextView = null;
	private ImageView adImageView = null;
	private DisplayImageOptions imageOptions = null;

	private BPAd bpAd = null;

	public BPVAdView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public BPVAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public BPVAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		initViews();
		// Must run after initViews, because the listener is attached to adImageView, which is only
		// assigned there.
		initListeners();
	}

	public void initViews() {
		LayoutInflater.from(context).inflate(
				MResource.findLayout(context, "bp_v_ad_view"), this);
		// Created once and shared by all later setAd calls on this view.
		imageOptions = BPImageOptions.initImageOptions(MResource.findDrawable(
				context, "bp_default_chat_pic"));
		leftTextView = (TextView) findViewById(MResource.findViewId(context,
				"bp_left_textview"));
		rightTextView = (TextView) findViewById(MResource.findViewId(context,
				"bp_right_textview"));
		adImageView = (ImageView) findViewById(MResource.findViewId(context,
				"bp_ad_imageview"));
	}

	/**
	 * 设置左侧的内容控件是否显示
	 * @param visibility
	 */
	public void setLeftViewVisibility(int visibility) {
		// Takes View.VISIBLE, INVISIBLE or GONE. GONE also frees the label's space in the
		// RelativeLayout.
		leftTextView.setVisibility(visibility);
	}

	/**
	 * 设置右侧的内容是否显示
	 * @param visibility
	 */
	public void setRightViewVisibility(int visibility) {
		rightTextView.setVisibility(visibility);
	}

	/**
	 * 为广告的控件设置广告数据源
	 * 
	 * @param ad
	 */
	public void setAd(BPAd ad) {
		// ad must be non-null because getImageUrl is called on it next. Storing it lets the click
		// listener read the latest ad.
		bpAd = ad;
		String url = ad.getImageUrl();
		BPImageLoader.displayImage(url, adImageView, imageOptions);
	}

	private void initListeners() {
		adImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bpAd != null) {
					String clickUrl = bpAd.getClickUrl();
					if (clickUrl != null && "".equals(clickUrl)) {
					}
				}
			}
		});
	}
}
