/*
 * A compound title bar with a left button, a right button and a centered title. All three
 * constructors store the context and then run init. init inflates the layout by name into this
 * view, binds the three children and blanks their text. The public setters only pass backgrounds,
 * text, listeners and visibility to the matching child. Because init runs inside every
 * constructor, the setters can be used right after construction, unlike the dialogs, which bind
 * their views later in onCreate.
 */
package com.bp.sdkplatform.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.util.MResource;

public class BPCommonTitleView extends RelativeLayout {

	private Context context = null;
	private Button leftBtn = null;
	private Button rightBtn = null;
	private TextView centerTitle = null;

	public BPCommonTitleView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public BPCommonTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public BPCommonTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		// Inflating with this as the root puts the children straight into this RelativeLayout, so
		// findViewById on this finds them.
		LayoutInflater.from(context).inflate(
				MResource.findLayout(context, "bp_common_title_view"), this);
		leftBtn = (Button) findViewById(MResource.findViewId(context,
				"bp_left_btn"));
		// Both buttons and the title start blank, so text written in the layout never shows until
		// a setter replaces it.
		leftBtn.setText("");
		rightBtn = (Button) findViewById(MResource.findViewId(context,
				"bp_right_btn"));
		rightBtn.setText("");
		centerTitle = (TextView) findViewById(MResource.findViewId(context,
				"bp_center_title_textview"));
		centerTitle.setText("");
	}

	/**
	 * Replaces the whole background drawable. Any text already set is still drawn over it, so an
	 * icon-only button also needs empty text.
	 */
	public void setLeftBtnBackgroundResource(int resid) {
		leftBtn.setBackgroundResource(resid);
	}

	public void setRightBtnBackgroundResource(int resid) {
		rightBtn.setBackgroundResource(resid);
	}

	/**
	 * 设置标题栏内容
	 * 
	 * @param title
	 */
	public void setCenterTitle(String title) {
		centerTitle.setText(title);
	}

	/**
	 * 设置标题栏内容
	 * 
	 * @param resid
	 */
	public void setCenterTitle(int resid) {
		// resid is a string resource id, not literal text.
		centerTitle.setText(resid);
	}

	/**
	 * 设置左按钮文本
	 * 
	 * @param text
	 */
	public void setLeftBtnText(String text) {
		leftBtn.setText(text);
	}

	public void setLeftBtnText(int resid) {
		leftBtn.setText(resid);
	}

	/**
	 * 设置右按钮的文本内容
	 * 
	 * @param text
	 */
	public void setRightBtnText(String text) {
		rightBtn.setText(text);
	}

	public void setRightBtnText(int resid) {
		rightBtn.setText(resid);
	}

	/**
	 * 设置左按钮点击事件
	 * 
	 * @param onClickListener
	 */
	public void setLeftBtnOnClickListener(OnClickListener onClickListener) {
		leftBtn.setOnClickListener(onClickListener);
	}

	/**
	 * 设置右按钮点击事件
	 * 
	 * @param onClickListener
	 */
	public void setRightBtnOnClickListener(OnClickListener onClickListener) {
		rightBtn.setOnClickListener(onClickListener);
	}

	/**
	 * 设置左按钮是否展示
	 * 
	 * @param visibility
	 */
	public void setLeftBtnVisibility(int visibility) {
		// Takes View.VISIBLE, INVISIBLE or GONE. GONE drops the button's space, so siblings placed
		// relative to it in the layout may move, while INVISIBLE keeps the space.
		leftBtn.setVisibility(visibility);
	}

	/**
	 * 设置右按钮是否展示
	 * 
	 * @param visibility
	 */
	public void setRightBtnVisibility(int visibility) {
		rightBtn.setVisibility(visibility);
	}
	
	/**
	 * 设置标题栏是否展示
	 * 
	 * @param visibility
	 */
	public void setCenterTitleVisibility(int visibility) {
		centerTitle.setVisibility(visibility);
	}

}
