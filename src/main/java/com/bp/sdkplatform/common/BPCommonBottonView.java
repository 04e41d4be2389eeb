/*
 * A compound bottom bar for paging. It inflates a layout found by name through MResource into
 * itself and keeps references to four image buttons (page up, page down, praise, refresh) and a
 * page-index label. Its setters pass backgrounds, text, click listeners and enabled state to those
 * children. Every constructor stores the context and then runs init, so the child fields are
 * assigned before any setter can be reached. View ids are resolved from string names at runtime,
 * so a renamed id in the layout surfaces here as a missing view.
 */
package com.bp.sdkplatform.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.util.MResource;

public class BPCommonBottonView extends RelativeLayout {

	/**
	 * Kept only so init can resolve the layout and view ids by name.
	 */
	private Context context = null;

	private ImageView upImageView = null;
	private ImageView downImageView = null;
	private ImageView praiseImageView = null;
	private ImageView refreshImageView = null;
	private TextView pageIndexTextView = null;

	public BPCommonBottonView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public BPCommonBottonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public BPCommonBottonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		// Passing this as the root attaches the inflated children directly to this RelativeLayout,
		// which is why the findViewById calls below, made on this view, can find them.
		LayoutInflater.from(context).inflate(
				MResource.findLayout(context, "bp_common_botton_view"), this);
		upImageView = (ImageView) findViewById(MResource.findViewId(context,
				"bp_up_imageview"));
		downImageView = (ImageView) findViewById(MResource.findViewId(context,
				"bp_down_imageview"));
		praiseImageView = (ImageView) findViewById(MResource.findViewId(
				context, "bp_praise_imageview"));
		refreshImageView = (ImageView) findViewById(MResource.findViewId(
				context, "bp_refresh_imageview"));
		pageIndexTextView = (TextView) findViewById(MResource.findViewId(
				context, "bp_page_index_textview"));
		// The label starts empty and shows nothing until setPageIndexText is called.
		pageIndexTextView.setText("");
	}

	/**
	 * 设置上一页图片
	 * 
	 * @param resid
	 */
	public void setPageUpImageBackgroundResource(int resid) {
		upImageView.setBackgroundResource(resid);
	}

	/**
	 * 设置下一页图片
	 * 
	 * @param resid
	 */
	public void setPageDownImageBackgroundResource(int resid) {
		downImageView.setBackgroundResource(resid);
	}

	/**
	 * 设置点赞图片
	 * 
	 * @param resid
	 */
	public void setPraiseImageBackgroundResource(int resid) {
		praiseImageView.setBackgroundResource(resid);
	}

	/**
	 * 设置刷新图片
	 * 
	 * @param resid
	 */
	public void setRefreshImageBackgroundResource(int resid) {
		refreshImageView.setBackgroundResource(resid);
	}

	/**
	 * 设置当前页码内容
	 * 
	 * @param text
	 */
	public void setPageIndexText(String text) {
		pageIndexTextView.setText(text);
	}

	/**
	 * 设置当前页码内容
	 * 
	 * @param resid
	 */
	public void setPageIndexText(int resid) {
		// The int is treated as a string resource id, not as a number to display. To show page 3,
		// pass String.valueOf(3) to the String overload instead.
		pageIndexTextView.setText(resid);
	}

	/**
	 * 设置上一页的点击事件
	 * 
	 * @param onClickListener
	 */
	public void setPageUpOnClickListener(OnClickListener onClickListener) {
		upImageView.setOnClickListener(onClickListener);
	}

	/**
	 * 设置下一页的点击事件
	 * 
	 * @param onClickListener
	 */
	public void setPageDownOnClickListener(OnClickListener onClickListener) {
		downImageView.setOnClickListener(onClickListener);
	}

	/**
	 * 设置点赞的点击事件
	 * 
	 * @param onClickListener
	 */
	public void setPraiseOnClickListener(OnClickListener onClickListener) {
		praiseImageView.setOnClickListener(onClickListener);
	}

	/**
	 * 设置刷新的点击事件
	 * 
	 * @param onClickListener
	 */
	public void setRefreshOnClickListener(OnClickListener onClickListener) {
		refreshImageView.setOnClickListener(onClickListener);
	}
	
	/**
	 * A disabled image still takes touches, but its click listener is not called. A state-list
	 * background can also show the disabled look.
	 */
	public void setPraiseEnabled(boolean enabled) {
		praiseImageView.setEnabled(enabled);
	}
	
	public void setPageDownEnabled(boolean enabled) {
		downImageView.setEnabled(enabled);
	}

}
