/*
 * Bottom slide-up panel that inflates its own layout, lists an array of strings in a ListView, and
 * slides in or out by switching visibility and playing an animation. Call init first: getListview
 * returns null until it has run.
 */
package com.bp.sdkplatform.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

public class PopupWindowView extends LinearLayout {
	private Context mContext;
	private ListView listview;
	private String[] list;
	
	
	public ListView getListview() {
		return listview;
	}

	public PopupWindowView(Context context) {
		super(context);
		this.mContext = context;
	}
	
	public PopupWindowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}
	
	/**
	 * Inflates into this view itself and binds each string to the tv text view of the item layout;
	 * calling it a second time attaches a second copy of the layout.
	 */
	public void init(String[] list){
		this.list = list;
		//获取该界面对应的布局视图对象
		View view = LayoutInflater.from(mContext).inflate(
				MResource.findLayout(mContext,"bp_bottom_popup_window"), this); 
		listview = (ListView) view.findViewById(MResource.findViewId(mContext, "lv_list"));
		listview.setAdapter(new ArrayAdapter<String>(mContext, 
				MResource.findLayout(mContext, "bp_bottom_popup_window_item"), 
				MResource.findViewId(mContext, "tv"), this.list));
	}

	/**
	 * 显示底部弹出窗口
	 */
	public void showPopupWindow() {
		// Acts only when the panel is not already visible, so repeated calls do not restart the
		// animation; hiding is guarded the same way.
		if(this.getVisibility()!=View.VISIBLE){
			this.setVisibility(View.VISIBLE);
			Animation upIn=AnimationUtils.loadAnimation(mContext, 
					MResource.findAnim(mContext, "bp_popup_window_show_anim")); 
			this.startAnimation(upIn); 
		}
	}

	/**
	 * 隐藏底部弹出窗口
	 */
	public void hidePopupWindow() {
		if(this.getVisibility()==View.VISIBLE){
			this.setVisibility(View.GONE);
			Animation downOut=AnimationUtils.loadAnimation(mContext, 
					MResource.findAnim(mContext, "bp_popup_window_hide_anim"));
			this.startAnimation(downOut);
		}
	}
}
