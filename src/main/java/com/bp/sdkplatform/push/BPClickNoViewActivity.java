/*
 * onCreate reads the launching intent and either shows a dialog or finishes at once. In the dialog
 * case the activity lives exactly as long as the dialog, because the dismiss listener is the only
 * path to finish().
 */
package com.bp.sdkplatform.push;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bp.sdkplatform.common.BPCommonDialog;
import com.bp.sdkplatform.timing.BPActionType;

/**
 * 透明界面: 闹钟提醒以对话框显示标题和内容, 关闭后结束;
 * 点击通知时(没有 extras)跟在游戏的启动界面后面, 直接结束。
 */
public class BPClickNoViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The constant is on the left of equals, so a missing actionType extra (null) compares
		// false and goes to finish() instead of throwing.
		if (BPActionType.SHOW_DIALOG.equals(intent.getStringExtra("actionType"))) {
			showDialog(intent.getStringExtra("title"), intent.getStringExtra("content"));
		} else {
			finish();
		}
	}

	private void showDialog(String title, String content) {
		// Final so that the anonymous button listener can capture it.
		final BPCommonDialog dialog = new BPCommonDialog(this);
		// BPCommonDialog binds its views on the first show(), so the setters come after it.
		dialog.show();
		dialog.setTitle(title);
		dialog.setContent(content);
		dialog.setSingleBtnText("确定");
		// The button only dismisses; finishing is left to the dismiss listener, so a back-key
		// dismissal also ends the activity.
		dialog.setSingleBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnDialogDissMissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				finish();
			}
		});
	}
}
