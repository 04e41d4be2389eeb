/*
 * Shows a short message centred on screen in a custom toast layout, with text that is either a
 * literal string or a string resource id. Both overloads share one static Toast. It is created on
 * first use with that caller's context and gets a freshly inflated view on every call. Any failure
 * is only printed.
 */
package com.bp.sdkplatform.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class BPToast {
	static Toast toast = null;
	public static void makeText(Context context,String msg) {
		try {
			View view = LayoutInflater.from(context).inflate(MResource.findLayout(context, "bp_iwu_toast_view"), null);
			TextView toast_tv = (TextView) view.findViewById(MResource.findViewId(context, "toast_tv"));
			toast_tv.setText(msg);
			if(toast == null){
				toast = new Toast(context);
			}
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(view);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
		} catch (Exception e) {
			if (e != null)
				e.printStackTrace();
		}
	}
	public static void makeText(Context context,int msgId) {
		try {
			View view = LayoutInflater.from(context).inflate(MResource.findLayout(context, "bp_iwu_toast_view"), null);
			TextView toast_tv = (TextView) view.findViewById(MResource.findViewId(context, "toast_tv"));
			// setText(int) looks the id up as a string resource, so an id that is not a string
			// ends in the catch below.
			toast_tv.setText(msgId);
			if(toast == null){
				toast = new Toast(context);
			}
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(view);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
		} catch (Exception e) {
			if (e != null)
				e.printStackTrace();
		}
		
	}
}
