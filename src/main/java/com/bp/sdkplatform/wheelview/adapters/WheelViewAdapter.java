package com.bp.sdkplatform.wheelview.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮的Adapter
 */
public interface WheelViewAdapter {
	/**
	 * 返回Item内容的布局
	 * 
	 * @param index 
	 * @param convertView
	 * @param parent
	 * @return
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * 返回item个数
	 * 
	 * @return the count of items
	 */
	int getItemsCount();

	/**
	 * @return item 布局视图
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * 注册一个可观察者，被通知改变Adapter数据
	 * 
	 * @param observer
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 取消注册
	 * 
	 * @param observer 
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
