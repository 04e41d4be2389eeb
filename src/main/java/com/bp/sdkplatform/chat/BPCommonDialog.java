/*
 * Shows a dialog with a title, tip text, and cancel and OK text views, all loaded from a layout
 * looked up by name through MResource. onCreate inflates the layout and binds the views. Until the
 * dialog is created, for example by show(), those view fields are null, so the setters only work
 * after that point.
 */
package com.bp.sdkplatform.chat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bp.sdkplatform.util.MResource;

/**
 * 自定义普通dialog style
 */
public class BPCommonDialog extends Dialog {

	private Context context = null;
	private TextView titleTextView = null, tipTextView = null, cancelTextView = null,
			okTextView = null;
	
	public BPCommonDialog(Context context) {
		super(context);
		this.context = context;
	}

	public BPCommonDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.findLayout(context, "bp_common_dialog_view_pattern_a"));
		initViews();
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Width is three quarters of the screen width, so a 1080 px wide screen gives 810 px, and
		// height stays WRAP_CONTENT.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		params.width = dm.widthPixels * 3 / 4;
		getWindow().setLayout(params.width, params.height);
	}

	// 初始化控件
	private void initViews() {
		titleTextView = (TextView) findViewById(MResource.findViewId(context, "relocation_title_tv"));
		tipTextView = (TextView) findViewById(MResource.findViewId(context, "tip_textview"));
		cancelTextView = (TextView) findViewById(MResource.findViewId(context, "cancle_textview"));
		okTextView = (TextView) findViewById(MResource.findViewId(context, "ok_textview"));
	}
	
	/**
	 * Overloads Dialog's title setter and writes into the layout's own title view.
	 */
	public void setTitle(String title) {
		titleTextView.setText(title);
	}
	
	public void setTip(String tip) {
		tipTextView.setText(tip);
	}
	
	public void setCancelClickListener(
			View.OnClickListener clickListener) {
		cancelTextView.setOnClickListener(clickListener);
	}
	
	public void setOkBtnClickListener(
			View.OnClickListener clickListener) {
		okTextView.setOnClickListener(clickListener);
	}
}
