/*
 * Draws a two-state switch on the canvas and flips it on a completed tap. onTouchEvent turns an
 * ACTION_UP inside the bounds into performClick, which toggles nowChoose, redraws and notifies the
 * listener. setNowChoose changes the state and redraws without notifying anyone. onMeasure asks
 * for 52 x 28 dp plus padding, and onDraw derives the trough and the knob from the padded height.
 */
package com.bp.sdkplatform.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bp.sdkplatform.util.BPCommonUtil;

/**
 * 两态滑动开关（资料页的性别 sex_btn），画在 Canvas 上：开时滑块在右、底色亮，关时滑块在左、底色灰。
 * A tap toggles it and tells the listener the new state.
 */
public class BPSlipButton extends View {

	private static final int COLOR_ON = 0xFF4CB8F0;
	private static final int COLOR_OFF = 0xFFCCCCCC;
	private static final int COLOR_KNOB = 0xFFFFFFFF;

	private boolean nowChoose = false;// 当前状态

	private OnChangedListener changedListener = null;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public BPSlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	/**
	 * 设置当前状态，不通知监听
	 */
	public void setNowChoose(boolean nowChoose) {
		this.nowChoose = nowChoose;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		this.changedListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = BPCommonUtil.dip2px(getContext(), 52) + getPaddingLeft() + getPaddingRight();
		int h = BPCommonUtil.dip2px(getContext(), 28) + getPaddingTop() + getPaddingBottom();
		// resolveSize keeps the wanted size unless the parent's spec is exact, or is at-most and
		// smaller.
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		float h = bottom - top;
		// Half the padded height serves as the trough's corner radius and as the knob's distance
		// from either end, so both ends of the trough are semicircles.
		float r = h / 2;

		// 底槽
		paint.setColor(nowChoose ? COLOR_ON : COLOR_OFF);
		rect.set(left, top, right, bottom);
		canvas.drawRoundRect(rect, r, r, paint);

		// 滑块
		float inset = h / 14;
		// When on, the knob centre sits one radius in from the right edge; when off, one radius in
		// from the left.
		float cx = nowChoose ? right - r : left + r;
		paint.setColor(COLOR_KNOB);
		canvas.drawCircle(cx, top + r, r - inset, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a release inside the view counts as a tap, so dragging out before lifting toggles
		// nothing.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() >= 0 && event.getX() <= getWidth()
				&& event.getY() >= 0 && event.getY() <= getHeight()) {
			performClick();
		}
		// Returning true for every action, ACTION_DOWN included, is what makes the later ACTION_UP
		// arrive here. It also means View's own touch handling never runs.
		return true;
	}

	@Override
	public boolean performClick() {
		nowChoose = !nowChoose;
		invalidate();
		if (changedListener != null) {
			changedListener.OnChanged(nowChoose);
		}
		// The super call runs any OnClickListener, and by then the change listener has already
		// seen the new state.
		return super.performClick();
	}

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}
}
