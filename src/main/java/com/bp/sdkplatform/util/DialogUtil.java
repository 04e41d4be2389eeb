/*
 * Keeps one BPProgressDialog per DialogUtil instance, created with the context of the first
 * showLoading call. Later contexts are ignored, and hideLoading does nothing when no dialog is
 * showing.
 */
package com.bp.sdkplatform.util;

import android.content.Context;

import com.bp.sdkplatform.widget.BPProgressDialog;

/**
 * 加载中对话框(BPProgressDialog)。同一个 DialogUtil 只有一个对话框:
 * 再次 showLoading 只换文字, hideLoading 关掉它。
 */
public class DialogUtil {

	private BPProgressDialog mDialog = null;

	public void showLoading(Context context, String msg) {
		if (mDialog == null) {
			mDialog = new BPProgressDialog(context);
		}
		mDialog.setMessage(msg);
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void hideLoading() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
