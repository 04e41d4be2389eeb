/*
 * Loading dialog whose style and layout come from MResource lookups, centred and cancelable. A
 * rotating animation on its image starts when the window focus changes and is cleared on dismiss.
 * The image reference is reset on dismiss, so the next show looks it up again. The constructor
 * that takes a theme sets no content view.
 */
package com.bp.sdkplatform.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bp.sdkplatform.util.MResource;

/**
 * 等待的loading对话框
 */
public class BPProgressDialog extends Dialog {
	private ImageView imageView = null;

	public BPProgressDialog(Context context) {
		super(context, MResource.findStyle(context, "bp_loading_dialog"));
		setContentView(MResource.findLayout(context, "bp_progressdialog"));
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setCancelable(true);
	}

	public BPProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Found on the first focus change after each dismiss, then cached.
		if(imageView == null){
			imageView = (ImageView) findViewById(MResource.findViewId(getContext(), "loadingImageView"));
		}
		
		// Runs on both gaining and losing focus. Each time it starts a freshly loaded animation
		// that repeats without end.
		Animation animation = AnimationUtils.loadAnimation(getWindow().getContext(),  MResource.findAnim(getContext(), "bp_progress_round"));
		animation.setRepeatCount(Animation.INFINITE);
		imageView.startAnimation(animation);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The animation is cleared only if the image was ever found.
		if(imageView != null){
			imageView.clearAnimation();
		}
		imageView = null;
	}

	/**
	 * Returns this so calls can be chained. It needs the default constructor's layout to find the
	 * text view.
	 */
	public BPProgressDialog setMessage(String msg) {
		TextView tvMsg = (TextView) findViewById(MResource.findViewId(getContext(), "id_tv_loadingmsg"));
		tvMsg.setText(msg);
		return this;
	}
	
	public BPProgressDialog setMessage(int msgId) {
		TextView tvMsg = (TextView) findViewById(MResource.findViewId(getContext(), "id_tv_loadingmsg"));
		tvMsg.setText(msgId);
		return this;
	}
}
