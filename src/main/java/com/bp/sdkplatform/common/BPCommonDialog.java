/*
 * A confirm dialog with a title, a body and two text buttons separated by a vertical divider. The
 * one-argument constructor applies a style found by name. onCreate sets the content layout, lets a
 * touch outside cancel the dialog and binds the child views. Every setter uses fields that are
 * bound only in initViews. Because of this, they can be called only after onCreate has run, which
 * Dialog triggers on create() or the first show(). Single-button mode hides the left button and
 * the divider, so the right button is the only action.
 */
package com.bp.sdkplatform.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bp.sdkplatform.util.MResource;

public class BPCommonDialog extends Dialog {

	/**
	 * Used for view-id lookups. onCreate resolves the layout through getContext(), which for a
	 * themed dialog wraps this context.
	 */
	private Context context = null;
	private TextView titleTextView = null;
	private TextView contentTextView = null;
	private TextView leftTextView = null;
	private TextView rightTextView = null;
	private TextView vLineTextView = null;

	public BPCommonDialog(Context context) {
		super(context, MResource.findStyle(context, "bp_cyDialog"));
		this.context = context;
	}

	public BPCommonDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.findLayout(getContext(), "bp_n_common_dialog"));
		// Cancelling by touching outside also dismisses the dialog, so a listener passed to
		// setOnDialogDissMissListener fires in that case too.
		setCanceledOnTouchOutside(true);
		initViews();
	}

	private void initViews() {
		titleTextView = (TextView) findViewById(MResource.findViewId(context,
				"title_textview"));
		contentTextView = (TextView) findViewById(MResource.findViewId(context,
				"content_textview"));
		leftTextView = (TextView) findViewById(MResource.findViewId(context,
				"left_textview"));
		rightTextView = (TextView) findViewById(MResource.findViewId(context,
				"right_textview"));
		vLineTextView = (TextView) findViewById(MResource.findViewId(context,
				"v_line_textview"));
	}

	/**
	 * A call with a String argument picks this overload over Dialog.setTitle(CharSequence), so the
	 * text goes into the layout's title view rather than the window title.
	 */
	public void setTitle(String text) {
		// The view is made visible on every call, so setting any title shows the view even if it
		// was hidden.
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText(text);
	}

	/**
	 * Overridden so a resource title also lands in the layout's own title view.
	 */
	@Override
	public void setTitle(int resid) {
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText(resid);
	}

	public void setContent(String content) {
		contentTextView.setText(content);
	}

	public void setContent(int resid) {
		contentTextView.setText(resid);
	}

	public void setLeftBtnText(String text) {
		leftTextView.setText(text);
	}

	public void setRightBtnText(String text) {
		rightTextView.setText(text);
	}

	public void setLeftBtnOnClickListener(View.OnClickListener onClickListener) {
		leftTextView.setOnClickListener(onClickListener);
	}

	public void setRightBtnOnClickListener(View.OnClickListener onClickListener) {
		rightTextView.setOnClickListener(onClickListener);
	}

	public void setOnDialogDissMissListener(DialogInterface.OnDismissListener onDismissListener) {
		this.setOnDismissListener(onDismissListener);
	}

	/**
	 * 设置为单个点击按钮
	 */
	public void setSingleClickBtn() {
		// The right button stays visible and becomes the single action.
		leftTextView.setVisibility(View.GONE);
		vLineTextView.setVisibility(View.GONE);
	}

	/**
	 * 设置单个点击按钮的内容
	 * 
	 * @param text
	 */
	public void setSingleBtnText(String text) {
		rightTextView.setText(text);
	}

	/**
	 * 设置单个按钮的点击事件
	 * 
	 * @param onClickListener
	 */
	public void setSingleBtnOnClickListener(View.OnClickListener onClickListener) {
		// Hiding the left button here means that setting the listener alone switches to single
		// mode. setSingleBtnText does not do this, so setting the text by itself leaves both
		// buttons showing.
		setSingleClickBtn();
		rightTextView.setOnClickListener(onClickListener);
	}

}
