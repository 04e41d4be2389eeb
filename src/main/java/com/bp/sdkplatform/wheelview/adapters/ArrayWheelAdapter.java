/*
 * Supplies the wheel with one view per array element. getItem and getEmptyItem both go through
 * textView, which reuses a passed TextView or creates one, then reapplies the same style on every
 * call. Because of that, a later setTextSize reaches recycled views the next time they are bound.
 * Observers are only registered with and removed from the DataSetObservable, and the array itself
 * is never changed after construction.
 */
package com.bp.sdkplatform.wheelview.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数组滚轮Adapter：每一项是一个居中的 TextView，显示 item 的 toString()。
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private static final int TEXT_COLOR = 0xFF333333;

	private final Context context;

	private final T[] items;

	private int textSize = 24;// 文字大小（px）

	private final DataSetObservable observable = new DataSetObservable();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * @param textSize 文字大小（px）
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = textView(convertView);
		// index must lie in 0..items.length-1, or this throws ArrayIndexOutOfBoundsException. A
		// null element shows as empty text rather than failing in toString.
		T item = items[index];
		view.setText(item == null ? "" : item.toString());
		return view;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = textView(convertView);
		view.setText("");
		return view;
	}

	private TextView textView(View convertView) {
		// When convertView is not null it must be a TextView from an earlier call, since any other
		// view type fails this cast.
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(context);
			// TextView.setText reads its layout params once it has been measured
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		view.setTextColor(TEXT_COLOR);
		view.setGravity(Gravity.CENTER);
		view.setMaxLines(1);
		// Padding is three fifths of the text size, using integer division: the default 24 px
		// gives 72 / 5 = 14 px on every side.
		int pad = textSize * 3 / 5;
		view.setPadding(pad, pad, pad, pad);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
