/*
 * Lazily created singleton with no fields. Its methods only build and show UI or start an
 * Activity, always from the caller's context.
 */
package com.bp.sdkplatform.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 充值和分享界面用到的小工具: 确认对话框、全屏弹出窗口、拨打电话
 */
public class BPTradeUtils {

	private static BPTradeUtils instance = null;

	private BPTradeUtils() {
	}

	public static BPTradeUtils getInstance() {
		if (instance == null) {
			instance = new BPTradeUtils();
		}
		return instance;
	}

	/**
	 * 显示确认对话框(BPDialog, 样式 BPDialog), 如充值界面的"确定要返回游戏吗?"
	 * 
	 * @param autoDismissTime 自动关闭的毫秒数, -1 不自动关闭
	 */
	public void showDialog(Context context, String content, BPPopuAction action, long autoDismissTime) {
		BPDialog dialog = new BPDialog(context, MResource.findStyle(context, "BPDialog"));
		// The order matters: setData fills controls that exist only once show() has bound them.
		dialog.show();
		dialog.setData(content, action, autoDismissTime);
	}

	/**
	 * 把 view 放进 pop 全屏显示在 parent 所在的窗口(parent 为 null 时是 context 这个 Activity 的窗口),
	 * 点一下 view 就关闭。
	 */
	public void showPop(Context context, View view, final PopupWindow pop, View parent, boolean focusable) {
		pop.setContentView(view);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// An opaque black background fills whatever the full-screen content view leaves uncovered.
		pop.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		pop.setFocusable(focusable);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		// With no parent given, context must be an Activity; otherwise the cast throws
		// ClassCastException.
		if (parent == null) {
			parent = ((Activity) context).getWindow().getDecorView();
		}
		pop.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * 打开拨号界面并填好号码(不需要 CALL_PHONE 权限)
	 */
	public void phoneCall(String phoneNumber, Context context) {
		// ACTION_DIAL only fills in the dialer. startActivity throws ActivityNotFoundException
		// when no app handles the tel: Uri.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
		context.startActivity(intent);
	}
}
