/*
 * Confirmation dialog that wires both buttons and the cancel path to one BPPopuAction, and can
 * close itself after a delay. A main-looper Handler posts the auto-close, and the dismiss override
 * removes it, so a dialog closed by hand leaves no close pending.
 */
package com.bp.sdkplatform.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bp.sdkplatform.common.BPCommonDialog;

/**
 * 确认对话框: 一段内容和"确定"/"取消"两个按钮, 用 common.BPCommonDialog 的布局(bp_n_common_dialog)。
 * 和 BPCommonDialog 一样, 控件在第一次 show() 时才绑定, 所以 setData 要在 show() 之后调用。
 */
public class BPDialog extends BPCommonDialog {

	/**
	 * Uses the main looper, so the delayed close runs on the UI thread whichever thread calls
	 * setData.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable autoDismiss = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	public BPDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * @param content 显示的内容
	 * @param action 点"确定"调 actionSure, 点"取消"或返回键取消调 actionCancle (先关闭对话框); 可以为 null
	 * @param autoDismissTime 大于 0 时, 这么多毫秒后自动关闭(不回调); -1 表示不自动关闭
	 */
	public void setData(String content, final BPPopuAction action, long autoDismissTime) {
		setContent(content);
		setRightBtnText("确定");
		setLeftBtnText("取消");
		setRightBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, so the action can open another
				// dialog. Both buttons use dismiss rather than cancel, so the cancel listener does
				// not fire as well and the action is called only once.
				dismiss();
				if (action != null) {
					action.actionSure();
				}
			}
		});
		setLeftBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (action != null) {
					action.actionCancle();
				}
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (action != null) {
					action.actionCancle();
				}
			}
		});
		if (autoDismissTime > 0) {
			handler.postDelayed(autoDismiss, autoDismissTime);
		}
	}

	@Override
	public void dismiss() {
		handler.removeCallbacks(autoDismiss);
		super.dismiss();
	}
}
