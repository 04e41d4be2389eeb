/*
 * A ListView whose content can be dragged past its top or bottom edge at half the finger distance
 * and springs back after release. onTouchEvent tracks the offset in mDistance; on release the view
 * posts itself, and run steps the offset back to zero every 10 ms.
 */
package com.bp.sdkplatform.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class BPPullListView extends ListView implements Runnable {

	private float mLastDownY = 0F;
	private int mDistance = 0;
	private int mStep = 4;
	private boolean mPositive = false;	
	private int []mTouchableIds=null;
	private boolean tag=true;

	
	
	public BPPullListView(Context context) {
		super(context);
	}

	
	
	public BPPullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BPPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchableIds(int[] touchableIds){
		this.mTouchableIds=touchableIds;
		
	}
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 如果没有正在重置位置
			if (mLastDownY == 0F && mDistance == 0) {
				mLastDownY = ev.getY();
				return true;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// 如果曾经记录过第一次按下的位置
			if (mLastDownY != 0F) {
				// Positive when the finger moved up. It is recomputed from the first press each
				// time, so halving never compounds: pressing at y=300 and moving to 400 gives
				// -100, halved to scrollTo(0,-50).
				mDistance = (int) (mLastDownY - ev.getY());
				if ((mDistance < 0 && getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() == 0)
						|| (mDistance > 0 && getLastVisiblePosition() == getCount() - 1 && getChildAt(getChildCount() - 1) != null && getChildAt(
								getChildCount() - 1).getBottom() <= getHeight())) {
					mDistance /= 2;
 				scrollTo(0, mDistance);
					return true;
				}
			}
			mDistance = 0;
			break;

		case MotionEvent.ACTION_UP:
			if (mDistance != 0) {
				mStep = 1;
				mPositive = mDistance > 0;
				post(this);
				return true;
			}
			mLastDownY = 0F;
			mDistance = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	// 逐步回弹到原位
	@Override
	public void run() {
		// The step grows by one per frame: from -50 the offsets go -49, -47, -44, -40 and so on
		// until the sign flips, then the view snaps to 0.
		mDistance += mDistance > 0 ? -mStep : mStep;
		scrollTo(0, mDistance);
		if ((mPositive && mDistance <= 0) || (!mPositive && mDistance >= 0)) {
			scrollTo(0, 0);
			mDistance = 0;
			mLastDownY = 0F;
		} else {
			mStep++;
			postDelayed(this, 10);
		}
	}
}
