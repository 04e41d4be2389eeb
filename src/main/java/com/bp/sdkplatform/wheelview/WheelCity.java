/*
 * Lets the user pick a province and then a city from two linked wheels shown in a popup. The
 * constructor loads two string-array resources: one list of provinces, and one list whose entries
 * are comma-separated city names, matched to provinces by index. showCityDialog binds both
 * WheelViews from the stored view, fills the province wheel, and refills the city wheel whenever
 * the province settles. getProvince and getCity read the wheels directly, so showCityDialog must
 * run before either of them. setProvinceAndCity only presets the starting indices.
 */
package com.bp.sdkplatform.wheelview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.wheelview.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelCity {

	String[] countries = null;// 省份（直辖市）列表

	String[][] cities = null;// 各省份对应的城市列表

	private ArrayWheelAdapter<String> provinceAdapter = null;

	private boolean scrolling = false;
	private int currentProvince = 0;// 当前省/市

	private int currentCity = 0;// 当前城市

	private PopupWindow popupWindow;// 自定义PopupWindow

	private Context mContext;// 上下文

	private View view;// 视图

	private WheelView wv_province;// 省/市

	private WheelView wv_city;// 县/区
	
	int textSize = 0;
	
	public WheelCity(Context context) {
	}

	/**
	 * @param popupWinddow
	 * @param view
	 * @param context
	 */
	public WheelCity(PopupWindow popupWinddow, View view, Context context) {
		this.popupWindow = popupWinddow;
		this.view = view;
		this.mContext = context;
		
		countries = mContext.getResources().getStringArray(MResource.findArray(mContext, "province"));// 加载省份（直辖市）数据
		
		List<String> list = new ArrayList<String>();
		for(int i=0; i<countries.length; i++){
			list.add(countries[i]);
		}
		
		// The copy has the same length as the resource array, except when that array is empty:
		// toArray then returns the one-element array passed in, holding null.
		countries = list.toArray(new String[1]);
		
		// Row i is filled from the i-th entry of the city resource, so that resource must follow
		// the province order. Rows past its length stay null.
		cities = new String[countries.length][];

		// Starts in the middle of the list. With 34 provinces the start index is 17.
		currentProvince = countries.length / 2;

		String[] cityArrs = mContext.getResources().getStringArray(  // 加载城市
				MResource.findArray(mContext, "city"));

		for (int i = 0; i < cityArrs.length; i++) {
			String[] cityArr = cityArrs[i].split(",");
			cities[i] = cityArr;

		}
		// Middle of the starting province's cities. With 5 cities the start index is 2.
		currentCity = cities[currentProvince].length / 2;
		
		// Converts 10 dp to pixels for both wheel adapters.
		textSize = BPCommonUtil.dip2px(mContext, 10);   //文字大小
	}

	public PopupWindow getPopupWinddow(Context context) {
		return popupWindow;
	}

	public void setPopupWinddow(PopupWindow popupWinddow, Context context) {
		this.popupWindow = popupWinddow;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	/**
	 * 设置上次编辑的地址
	 */
	public void setProvinceAndCity(String province, String city) {

		// province must not be null. If it is not in the list, currentProvince keeps its previous
		// value and the city is searched in that province. An unmatched city also keeps its old
		// index.
		if (!"".equals(province)) {
			for (int i = 0; i < countries.length; i++) {     //  查找出province在省份列表里的位置
				if(province.equals(countries[i])){
					currentProvince = i;
					break;
				}
			}
			if(!"".equals(city)){
				for (int i = 0; i < cities[currentProvince].length; i++) {     //  查找city在城市列表里的位置
					if(city.equals(cities[currentProvince][i])){
						currentCity = i;
						break;
					}
				}
			}else{
				currentCity = 0;
			}
		}
	}


	/**
	 * 弹出选择地址窗口
	 */
	public void showCityDialog(View v) {
		// The wheels come from the view stored at construction. v is used only as the anchor for
		// the popup.
		wv_province = (WheelView) view.findViewById(MResource.findViewId(mContext, "province")); // 省
		wv_city = (WheelView) view.findViewById(MResource.findViewId(mContext, "city")); // 市
		
		// The province adapter is built once and reused on later calls, since the province list
		// never changes.
		if (provinceAdapter == null) {
			provinceAdapter = new ArrayWheelAdapter<String>(mContext,// 省份
					countries);
			provinceAdapter.setTextSize(textSize);    // 文字大小
		}
		wv_province.setViewAdapter(provinceAdapter);
		// 设置可见条目数量 
		wv_province.setVisibleItems(5);
		wv_province.setCurrentItem(currentProvince);
		wv_city.setVisibleItems(5);
		wv_province.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				// While a drag is in progress, each intermediate change is skipped. The city wheel
				// is then refilled once, in onScrollingFinished.
				if (!scrolling) {
					updateCities(wv_city, cities, newValue);
				}
			}
		});

		wv_province.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateCities(wv_city, cities, wv_province.getCurrentItem());
			}

		});

		wv_province.setCurrentItem(currentProvince);
		// Fills the city wheel for the starting province directly, rather than waiting for a
		// change callback.
		updateCities(wv_city, cities, currentProvince);

		popupWindow.setContentView(view);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0); // 弹出窗口

	}

	/**
	 * 更新城市
	 *
	 * @param cityView
	 * @param cities
	 * @param index
	 */
	private void updateCities(WheelView cityView, String cities[][], int index) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				mContext, cities[index]);
		adapter.setTextSize(textSize);    // 文字大小
		cityView.setViewAdapter(adapter);
		// currentCity is kept across province switches. With currentCity 6 and a new province of 4
		// cities, 6 ≥ 4, so the wheel goes to index 2.
		if (currentCity < cities[index].length)  { // 防止切换省份后城市索引越界
			cityView.setCurrentItem(currentCity);
		} else{
			cityView.setCurrentItem(cities[index].length / 2);
		}
	}

	/**
	 * 获取所选省份
	 *
	 * @return
	 */
	public String getProvince() {
		// Writes the selection back into the field, so the next showCityDialog reopens the wheel
		// on it.
		currentProvince = wv_province.getCurrentItem();
		return countries[currentProvince];
	}

	/**
	 * 获取所选城市
	 *
	 * @return
	 */
	public String getCity() {
		currentProvince = wv_province.getCurrentItem();
		currentCity = wv_city.getCurrentItem();
		return cities[currentProvince][currentCity];
	}

}
