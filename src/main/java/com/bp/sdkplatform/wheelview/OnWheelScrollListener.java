package com.bp.sdkplatform.wheelview;

/**
 * Paired callbacks around a wheel scroll; WheelCity uses them to hold back city refreshes until
 * scrolling ends.
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started. 
	 * 
	 * @param wheel : the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended. 
	 * 
	 * @param wheel : the wheel view whose state has changed.
	 */	
	void onScrollingFinished(WheelView wheel);
}
