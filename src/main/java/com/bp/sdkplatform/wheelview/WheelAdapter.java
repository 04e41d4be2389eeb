package com.bp.sdkplatform.wheelview;

/**
 * Text item source giving the item count, the text at an index and the longest length.
 */
public interface WheelAdapter {
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	public String getItem(int index);
	
	public int getMaximumLength();
}
