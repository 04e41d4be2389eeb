/*
 * A dialog with a title, a body and three stacked text buttons (top, center and bottom). The
 * one-argument constructor applies a style found by name. onCreate sets the layout, lets a touch
 * outside cancel the dialog, binds the views and blanks the title and all three buttons. Each
 * button has String and resource-id text setters and its own click listener. This class adds no
 * dismiss on click, so a listener that should close the dialog has to call dismiss() itself. All
 * setters need onCreate to have run, which happens on create() or the first show().
 */
package com.bp.sdkplatform.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bp.sdkplatform.util.MResource;

public class BPCommonDialogB extends Dialog {

	private Context context = null;
	private TextView contentTextView = null;
	private TextView titleTextView = null;
	private TextView topTextView = null;
	private TextView centerTextView = null;
	private TextView bottomTextView = null;

	public BPCommonDialogB(Context context) {
		super(context, MResource.findStyle(context, "bp_cyDialog"));
		this.context = context;
	}

	public BPCommonDialogB(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.findLayout(getContext(),
				"bp_n_common_dialog_b"));
		setCanceledOnTouchOutside(true);
		initViews();
	}

	private void initViews() {
		titleTextView = (TextView) findViewById(MResource.findViewId(context,
				"bp_title_textview"));
		// The title and the three button labels are cleared, so any text defined in the layout is
		// replaced by empty text until a setter supplies it. The body keeps its layout text.
		titleTextView.setText("");
		contentTextView = (TextView) findViewById(MResource.findViewId(context,
				"content_textview"));

		topTextView = (TextView) findViewById(MResource.findViewId(context,
				"top_textview"));
		topTextView.setText("");
		centerTextView = (TextView) findViewById(MResource.findViewId(context,
				"center_textview"));
		centerTextView.setText("");

		bottomTextView = (TextView) findViewById(MResource.findViewId(context,
				"bottom_textview"));
		bottomTextView.setText("");

	}

	/**
	 * 设置标题内容
	 * 
	 * @param content
	 */
	public void setTitle(String content) {
		// Visibility is forced on before the text is set, so a title hidden in the layout appears
		// once a title is given.
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText(content);
	}

	/**
	 * Overridden so resource titles go into the layout's title view instead of the window title.
	 */
	@Override
	public void setTitle(int resid) {
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText(resid);
	}

	/**
	 * 设置内容显示
	 * 
	 * @param content
	 */
	public void setContent(String content) {
		contentTextView.setText(content);
	}

	public void setContent(int resid) {
		contentTextView.setText(resid);
	}

	/**
	 * 设置按钮文本内容
	 * 
	 * @param text
	 */
	public void setTopBtnText(String text) {
		topTextView.setText(text);
	}

	/**
	 * resid is looked up as a string resource, so a raw number must first be turned into a String.
	 */
	public void setTopBtnText(int resid) {
		topTextView.setText(resid);
	}

	public void setCenterBtnText(String text) {
		centerTextView.setText(text);
	}

	public void setCenterBtnText(int resid) {
		centerTextView.setText(resid);
	}

	public void setBottomBtnText(String text) {
		bottomTextView.setText(text);
	}

	public void setBottomBtnText(int resid) {
		bottomTextView.setText(resid);
	}

	/**
	 * 按钮的点击事件
	 */
	public void setTopBtnOnClickListener(View.OnClickListener onClickListener) {
		topTextView.setOnClickListener(onClickListener);
	}

	public void setCenterBtnOnClickListener(View.OnClickListener onClickListener) {
		centerTextView.setOnClickListener(onClickListener);
	}

	public void setBottomBtnOnClickListener(View.OnClickListener onClickListener) {
		bottomTextView.setOnClickListener(onClickListener);
	}

	/**
	 * 隐藏对话框之后的响应事件
	 * 
	 * @param onDismissListener
	 */
	public void setOnDialogDissMissListener(DialogInterface.OnDismissListener onDismissListener) {
		// Fires on every dismissal, including a cancel caused by touching outside, which onCreate
		// allows.
		this.setOnDismissListener(onDismissListener);
	}

}
