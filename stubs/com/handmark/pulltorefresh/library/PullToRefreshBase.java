/*
 * Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library): a small working replacement.
 * The view stacks a refreshable view made by the subclass; the subclass also places headerView and footerView
 * (each holds a label, hidden while idle) at the start and the end of it.
 * A drag (ACTION_DOWN, ACTION_MOVE..., ACTION_UP) of at least 50dp down while the refreshable view shows its
 * start calls OnRefreshListener2.onPullDownToRefresh; the same drag up while it shows its end calls
 * onPullUpToRefresh. The label says "正在刷新..." (and the last-updated label) until onRefreshComplete.
 * Tests trigger a refresh by dispatching such MotionEvents to the view.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener2<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_DP = 50;
	private static final int NONE = 0;
	private static final int DOWN = 1;
	private static final int UP = 2;

	/** Shown at the start of the refreshable view while pulling down or refreshing. */
	protected final View headerView;
	/** Shown at the end of the refreshable view while pulling up or refreshing. */
	protected final View footerView;
	private final TextView headerLabel;
	private final TextView footerLabel;
	private final T refreshableView;
	private final int touchSlop;
	private final int pullDistance;
	private OnRefreshListener2<T> listener;
	private CharSequence lastUpdatedLabel;
	private float downY;
	private int pulling = NONE;
	private boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = (int) (PULL_DP * getResources().getDisplayMetrics().density);
		headerLabel = newLabel(context);
		footerLabel = newLabel(context);
		headerView = frame(context, headerLabel);
		footerView = frame(context, footerLabel);
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Makes the refreshable view, with headerView at its start and footerView at its end. */
	protected abstract T createRefreshableView(Context context);

	/** Whether the refreshable view shows its start, so a pull down may begin. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the refreshable view shows its end, so a pull up may begin. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdatedLabel = label;
	}

	/** The labels belong to this view, so it is its own loading-layout proxy. */
	public PullToRefreshBase<T> getLoadingLayoutProxy() {
		return this;
	}

	public void onRefreshComplete() {
		refreshing = false;
		headerLabel.setVisibility(GONE);
		footerLabel.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = NONE;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			pulling = direction(ev.getY() - downY);
		}
		return pulling != NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		float dy = ev.getY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pulling == NONE) {
				pulling = direction(dy);
			}
			if (pulling != NONE) {
				showLabel(farEnough(dy) ? "松开刷新" : pulling == DOWN ? "下拉刷新" : "上拉加载");
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pulling != NONE && farEnough(dy)) {
				refresh();
			} else {
				onRefreshComplete();
			}
			pulling = NONE;
			break;
		case MotionEvent.ACTION_CANCEL:
			onRefreshComplete();
			pulling = NONE;
			break;
		}
		return true;
	}

	private int direction(float dy) {
		if (dy > touchSlop && isReadyForPullStart()) {
			return DOWN;
		}
		if (dy < -touchSlop && isReadyForPullEnd()) {
			return UP;
		}
		return NONE;
	}

	private boolean farEnough(float dy) {
		return pulling == DOWN ? dy >= pullDistance : -dy >= pullDistance;
	}

	private void refresh() {
		refreshing = true;
		showLabel("正在刷新...");
		if (listener != null) {
			if (pulling == DOWN) {
				listener.onPullDownToRefresh(this);
			} else {
				listener.onPullUpToRefresh(this);
			}
		}
	}

	private void showLabel(String text) {
		TextView label = pulling == DOWN ? headerLabel : footerLabel;
		label.setText(lastUpdatedLabel == null ? text : text + "\n" + lastUpdatedLabel);
		label.setVisibility(VISIBLE);
	}

	private TextView newLabel(Context context) {
		TextView label = new TextView(context);
		int padding = pullDistance / 5;
		label.setPadding(padding, padding, padding, padding);
		label.setGravity(Gravity.CENTER);
		label.setVisibility(GONE);
		return label;
	}

	/** A frame takes no room while its label is hidden. */
	private static View frame(Context context, TextView label) {
		FrameLayout frame = new FrameLayout(context);
		frame.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		return frame;
	}
}
