/*
 * Custom-drawn vertical picker. onDraw places the current item's view in the middle band and its
 * neighbours above and below, all shifted by scrollingOffset. Touches go through a
 * GestureDetector. Drags move the offset directly, while flings and the final snap run a Scroller
 * stepped by the animation Runnable. doScroll turns every whole item height of offset into a
 * change of currentItem through setCurrentItem. mode records whether a drag, fling or snap is
 * active, so a new touch can stop an animation and take over.
 */
package com.bp.sdkplatform.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.bp.sdkplatform.wheelview.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：竖排显示 adapter 的条目，当前项在正中；手指拖动或甩动滚动，松手后对齐到最近的一项。
 * Changing listeners hear every change of the current item; scrolling listeners hear when a
 * touch scroll starts and when it has settled.
 */
public class WheelView extends View {

	private static final int LINE_COLOR = 0xFFB0B0B0;
	private static final int SHADE_COLOR = 0xEEFFFFFF;
	private static final int JUSTIFY_DURATION = 300;
	/**
	 * Delay between animation steps, roughly one frame at 60 frames per second.
	 */
	private static final int FRAME_DELAY = 16;

	/**
	 * NONE means idle, DRAG means following the finger, FLING means decelerating after a throw,
	 * and JUSTIFY means snapping to the nearest item.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_FLING = 2;
	private static final int MODE_JUSTIFY = 3;

	private WheelViewAdapter viewAdapter = null;

	private int visibleItems = 5;// 可见条目数

	private int currentItem = 0;// 当前项

	// 当前项离正中的偏移（px），正数为向下
	private int scrollingOffset = 0;

	/**
	 * Cached item height. A value of 0 means not yet measured, and getItemHeight then recomputes
	 * it.
	 */
	private int itemHeight = 0;

	private int mode = MODE_NONE;

	/**
	 * True from the start of a touch scroll until it finally settles, so each gesture sends
	 * exactly one start and one finish.
	 */
	private boolean scrollingPerformed = false;

	/**
	 * The last Scroller y read by the animation. The Scroller always starts at 0, so this is reset
	 * to 0 with each fling or snap.
	 */
	private int lastScrollY = 0;

	private int lastTouchY = 0;

	/**
	 * Views reused across draws, one per slot around the current item, passed back to the adapter
	 * for recycling.
	 */
	private View[] itemViews = new View[0];

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final Scroller scroller;

	private final GestureDetector gestureDetector;

	private final Paint linePaint = new Paint();

	private final Paint shadePaint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(2);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// The item height and offset are reset so that the next measure and draw use the new
		// adapter. The clamp below does not notify listeners; e.g. index 30 becomes 27 with a new
		// 28-item adapter, silently.
		itemHeight = 0;
		scrollingOffset = 0;
		// 新数据可能更短：当前项落回范围内
		int count = itemsCount();
		if (currentItem >= count) {
			currentItem = count > 0 ? count - 1 : 0;
		}
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项（超出范围时取最近的一端），有变化时通知 changing 监听
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		// An empty wheel has nothing to select, so the call is ignored and currentItem keeps its
		// old value.
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(count - 1, index));
		// The offset is always cleared, even when the index does not change; doScroll saves and
		// restores it around this call.
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		if (itemHeight == 0) {
			View view = null;
			if (viewAdapter != null) {
				// Only the first item, or the empty item, is measured, so all items are taken to
				// be equally tall. 40 dp is the fallback when nothing gives a height.
				view = itemsCount() > 0 ? viewAdapter.getItem(0, null, null) : viewAdapter.getEmptyItem(null, null);
			}
			if (view != null) {
				view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				itemHeight = view.getMeasuredHeight();
			}
			if (itemHeight == 0) {
				itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
			}
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			// 按最宽的一项
			View view = null;
			for (int i = 0; i < itemsCount(); i++) {
				// Passes the previous view back as the view to reuse while measuring each item to
				// find the widest.
				view = viewAdapter.getItem(i, view, null);
				view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				width = Math.max(width, view.getMeasuredWidth());
			}
		}
		width += getPaddingLeft() + getPaddingRight();
		// Example: 5 visible items of 40 px with no padding ask for 200 px.
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The fade gradient spans the old height; clearing it makes onDraw rebuild it for the new
		// size.
		shadePaint.setShader(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getItemHeight();
		// Top of the middle band; e.g. a height of 200 with items of 40 gives 80.
		int centerTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - h) / 2;
		int count = itemsCount();

		// 条目：当前项上下各画到可见区外一项
		int half = visibleItems / 2 + 1;
		if (itemViews.length != half * 2 + 1) {
			itemViews = new View[half * 2 + 1];
		}
		for (int k = 0; k < itemViews.length; k++) {
			int index = currentItem - half + k;
			if (index < 0 || index >= count) {
				continue;
			}
			View view = viewAdapter.getItem(index, itemViews[k], null);
			itemViews[k] = view;
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, h);
			canvas.save();
			// Example: with currentItem 10, index 9, h 40 and offset 15, item 9 is drawn at
			// centerTop - 25.
			canvas.translate(getPaddingLeft(), centerTop + (index - currentItem) * h + scrollingOffset);
			view.draw(canvas);
			canvas.restore();
		}

		// 上下渐隐
		if (shadePaint.getShader() == null) {
			// The gradient is clear between 40% and 60% of the height and turns white toward the
			// top and bottom; it is painted over the items.
			shadePaint.setShader(new LinearGradient(0, 0, 0, getHeight(),
					new int[] { SHADE_COLOR, 0x00FFFFFF, 0x00FFFFFF, SHADE_COLOR },
					new float[] { 0f, 0.4f, 0.6f, 1f }, Shader.TileMode.CLAMP));
		}
		canvas.drawRect(0, 0, getWidth(), getHeight(), shadePaint);

		// 当前项上下两条线
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true, so the wheel consumes the whole touch even when it is disabled or
		// empty.
		if (!isEnabled() || itemsCount() == 0) {
			return true;
		}
		// A fling is reported as handled and snaps by itself later; a plain release after dragging
		// snaps here. A tap on an idle wheel leaves mode at NONE and does nothing.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP
				&& mode == MODE_DRAG) {
			justify();
		}
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			lastTouchY = (int) e.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the gesture once the wheel is pressed.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// 按住正在滚动的轮子：停下，交给拖动
			if (mode == MODE_FLING || mode == MODE_JUSTIFY) {
				stopAnimation();
				mode = MODE_DRAG;
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			mode = MODE_DRAG;
			// 按手指的绝对位置算，避免逐次取整的误差累积
			int y = (int) e2.getY();
			doScroll(y - lastTouchY);
			lastTouchY = y;
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			stopAnimation();
			mode = MODE_FLING;
			lastScrollY = 0;
			// Starting at 0 with bounds far out of reach means only the velocity decides how far
			// the wheel travels; doScroll stops it at either end.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			post(animation);
			return true;
		}
	};

	/**
	 * 甩动和对齐的逐帧推进
	 */
	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			if (mode != MODE_FLING && mode != MODE_JUSTIFY) {
				return;
			}
			scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			// Only the change since the last step is applied, so the wheel moves by exactly what
			// the Scroller advanced this frame.
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// A finished fling is followed by a snap, and a finished snap ends the scroll and
			// notifies the listeners.
			if (!scroller.isFinished()) {
				postDelayed(this, FRAME_DELAY);
			} else if (mode == MODE_FLING) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	private void stopAnimation() {
		scroller.forceFinished(true);
		removeCallbacks(animation);
	}

	/**
	 * 移动 delta 像素，越过半项以上的整项换成当前项的变化；两端不能越过
	 */
	private void doScroll(int delta) {
		int h = getItemHeight();
		int last = itemsCount() - 1;
		scrollingOffset += delta;
		// Example: with h 40, currentItem 5, offset 0 and delta +50, the offset becomes 50 and pos
		// = 5 - 1 = 4. After the subtraction below the offset is 10, so dragging down by a bit
		// more than one item selects item 4 with 10 px left over.
		int pos = currentItem - scrollingOffset / h;
		// At either end the offset is rewritten so that, after the subtraction below, it ends at 0
		// on the end item.
		if (pos < 0) {
			pos = 0;
			scrollingOffset = currentItem * h;
		} else if (pos > last) {
			pos = last;
			scrollingOffset = (currentItem - last) * h;
		}
		scrollingOffset -= (currentItem - pos) * h;
		// Further pull past the first or last item is dropped, and a fling is stopped there.
		if ((pos == 0 && scrollingOffset > 0) || (pos == last && scrollingOffset < 0)) {
			scrollingOffset = 0;
			if (mode == MODE_FLING) {
				scroller.forceFinished(true);
			}
		}
		// setCurrentItem clears the offset, so the offset is kept across that call. The item
		// change also reaches the changing listeners while the drag is still going on.
		int offset = scrollingOffset;
		setCurrentItem(pos);
		scrollingOffset = offset;
		invalidate();
	}

	/**
	 * 滚到最近的一项正中
	 */
	private void justify() {
		int h = getItemHeight();
		int distance = -scrollingOffset;
		// Snaps to the nearest item. With h 40, an offset of 25 gives a distance of 15 toward the
		// previous item, -25 gives -15, and 10 gives -10, which goes back to the current item.
		if (scrollingOffset > h / 2) {
			distance = h - scrollingOffset;
		} else if (scrollingOffset < -h / 2) {
			distance = -h - scrollingOffset;
		}
		if (distance == 0) {
			// Already aligned: there is no animation, and the scroll just ends.
			finishScrolling();
			return;
		}
		stopAnimation();
		mode = MODE_JUSTIFY;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		post(animation);
	}

	private void startScrolling() {
		if (!scrollingPerformed) {
			scrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		mode = MODE_NONE;
		if (scrollingPerformed) {
			scrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}
}
