/*
 * GridView that measures to its full content height, so a list row can show every cell, with a
 * switch for whether the grid consumes touches.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 放在列表行里的九宫格：高度撑开显示全部行，自己不滚动。
 * With setIntercept(false) the grid takes no touch for itself: its items still get their clicks,
 * and a touch on its blank area goes on to the list row.
 */
public class OptimizeGridView extends GridView {

	private boolean intercept = true;

	public OptimizeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIntercept(boolean intercept) {
		this.intercept = intercept;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size makes GridView measure every row
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return intercept && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false here lets the touch travel up to the parent row.
		return intercept && super.onTouchEvent(ev);
	}
}
