/*
 * Builds three WheelViews for year, month and day inside a PopupWindow. setTime seeds the chosen
 * date, showDateTimePicker fills the wheels and shows the window, and getTime reads the wheel
 * positions back. Because of this, setTime and any changes to the year range must come before
 * showDateTimePicker. Year and month changes rebuild the day wheel through updateDays.
 */
package com.bp.sdkplatform.wheelview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.wheelview.adapters.ArrayWheelAdapter;

import java.util.Calendar;
import java.util.Locale;

/**
 * Year/month/day picker shown in a PopupWindow (the birthday in BPUserInfoView); the day wheel
 * follows the days of the chosen month. Times go in and out as "yyyy-MM-dd".
 */
public class WheelMain {

	private int START_YEAR = 1900;// 起始年

	private int END_YEAR = 2100;// 结束年

	private int year;

	private int month;// 1-12

	private int day;// 1-31

	private PopupWindow popupWindow;// 自定义PopupWindow

	private Context mContext;// 上下文

	private View view;// 视图

	private WheelView wv_year;// 年

	private WheelView wv_month;// 月

	private WheelView wv_day;// 日

	/**
	 * Pixel size of the wheel text: 10 dp converted for this screen.
	 */
	int textSize = 0;

	public WheelMain(PopupWindow popupWinddow, View view, Context context) {
		this.popupWindow = popupWinddow;
		this.view = view;
		this.mContext = context;
		textSize = BPCommonUtil.dip2px(mContext, 10);   //文字大小
	}

	public void setSTART_YEAR(int startYear) {
		START_YEAR = startYear;
	}

	public void setEND_YEAR(int endYear) {
		END_YEAR = endYear;
	}

	/**
	 * 设置上次的日期
	 *
	 * @param time yyyy-MM-dd
	 */
	public void setTime(String time) {
		// Needs three dash-separated integers. Fewer parts throw ArrayIndexOutOfBoundsException,
		// and non-digits throw NumberFormatException.
		String[] str = time.split("-");
		year = Integer.parseInt(str[0]);
		month = Integer.parseInt(str[1]);
		day = Integer.parseInt(str[2]);
	}

	/**
	 * 弹出选择日期窗口
	 */
	public void showDateTimePicker(View v) {
		wv_year = (WheelView) view.findViewById(MResource.findViewId(mContext, "year")); // 年
		wv_month = (WheelView) view.findViewById(MResource.findViewId(mContext, "month")); // 月
		wv_day = (WheelView) view.findViewById(MResource.findViewId(mContext, "day")); // 日

		// The range is inclusive: 1900 to 2100 gives 201 entries, and index i stands for
		// START_YEAR + i.
		String[] years = new String[END_YEAR - START_YEAR + 1];
		for (int i = 0; i < years.length; i++) {
			years[i] = String.valueOf(START_YEAR + i);
		}
		wv_year.setViewAdapter(adapter(years));
		wv_year.setVisibleItems(5);
		// WheelView clamps values that are out of range. Without setTime, year 0 gives index
		// -1900, which lands on the first year.
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month.setViewAdapter(adapter(numbers(12)));
		wv_month.setVisibleItems(5);
		wv_month.setCurrentItem(month - 1);

		wv_day.setVisibleItems(5);
		// The day wheel needs its adapter before setCurrentItem, which ignores calls on an empty
		// wheel.
		updateDays();
		wv_day.setCurrentItem(day - 1);

		// 年、月变了，日的个数跟着变（2月、小月）
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		// The listener is attached after the initial positions are set, so seeding the wheels does
		// not trigger it.
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);

		popupWindow.setContentView(view);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0); // 弹出窗口
	}

	/**
	 * 按所选年月更新日，已选的日超出时落到月末
	 */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// clear() removes the current time fields. Calendar months are 0-based, which matches the
		// month wheel's index directly.
		calendar.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int current = wv_day.getCurrentItem();
		wv_day.setViewAdapter(adapter(numbers(days)));
		// current is read before the new adapter is set. Example: with day 31 (index 30) selected
		// and the month changed to February 2023, there are 28 days, so the day moves to index 27,
		// the 28th.
		wv_day.setCurrentItem(Math.min(current, days - 1));
	}

	private ArrayWheelAdapter<String> adapter(String[] items) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, items);
		adapter.setTextSize(textSize);    // 文字大小
		return adapter;
	}

	/**
	 * "01" 到 count
	 */
	private String[] numbers(int count) {
		String[] items = new String[count];
		for (int i = 0; i < count; i++) {
			items[i] = String.format(Locale.US, "%02d", i + 1);
		}
		return items;
	}

	/**
	 * 获取所选日期
	 *
	 * @return yyyy-MM-dd
	 */
	public String getTime() {
		// Example: indices 123, 1 and 4 with START_YEAR 1900 give "2023-02-05".
		return String.format(Locale.US, "%d-%02d-%02d", START_YEAR + wv_year.getCurrentItem(),
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
	}
}
