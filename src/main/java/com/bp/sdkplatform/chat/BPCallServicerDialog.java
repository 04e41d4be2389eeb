/*
 * Shows a dialog anchored to the bottom of the screen with the customer-service number from
 * PrefUtil, and opens the phone dialer with that number when it is tapped; the cancel text just
 * closes the dialog. onCreate inflates the layout and sizes the window. It then looks up the views
 * before wiring one shared click listener, which tells the two views apart by identity.
 */
package com.bp.sdkplatform.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;

/**
 * 拨打客服电话对话框
 * 
 */
public class BPCallServicerDialog extends Dialog {

	private TextView dialTextView = null;
	private TextView cancelTextView = null;
	private Context context = null;

	public BPCallServicerDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public BPCallServicerDialog(Context context) {
		// Without an explicit theme, uses the style found by name at runtime.
		super(context, MResource.findStyle(context, "lable_del_dialog"));
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.findLayout(context, "bp_call_service_view"));
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(MResource.findStyle(context, "share_style")); // 添加动画
		// Full screen width and height fitting the content, so the dialog sits as a sheet along
		// the bottom edge.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// The views must be found first, because initListeners attaches to these fields and would
		// hit null otherwise.
		initViews();
		initListeners();
	}

	private void initViews() {
		dialTextView = (TextView) findViewById(MResource.findViewId(context, "dial_textview"));
		String phone = PrefUtil.getCsPhone(context);
		dialTextView.setText(phone);
		cancelTextView = (TextView) findViewById(MResource.findViewId(context, "cancel_image_textview"));
	}

	private void initListeners() {
		dialTextView.setOnClickListener(clickListener);
		cancelTextView.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == dialTextView) {
				// The number is read again at tap time instead of taken from the text view, so a
				// value changed in preferences after onCreate is the one dialled.
				String phone = PrefUtil.getCsPhone(context);
				// ACTION_DIAL only fills in the dialer; the user still places the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + phone));
				context.startActivity(intent);
				dismiss();
			} else if (v == cancelTextView) {
				dismiss();
			}
		}
	};
}
