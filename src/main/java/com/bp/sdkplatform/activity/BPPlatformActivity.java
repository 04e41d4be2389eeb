/*
 * Hosts the platform screens inside one ViewFlipper that onCreate builds and hands to
 * BPViewHelper, which chooses and switches the views. Back presses go to
 * BPViewHelper.showPrevious, and the activity closes once that reports nothing to go back to.
 * Camera and gallery results are passed into a square crop, and the cropped bitmap goes to the
 * user-info view's dealPhoto.
 */
package com.bp.sdkplatform.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ViewFlipper;

import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.view.BPUserInfoView;
import com.bp.sdkplatform.view.BPViewHelper;

import java.io.File;

/**
 * 平台界面的宿主: 账号中心(3)、分享(25)、论坛/攻略/资讯(26/27/28)、消息中心(29)。
 * 要显示的界面由 int extra "id" 决定, 各界面放在一个 ViewFlipper 里, 由 BPViewHelper 切换。
 */
public class BPPlatformActivity extends Activity {

	/**
	 * Static so getViewFlipper works without an instance; each new activity's onCreate replaces it.
	 */
	private static ViewFlipper mViewFlipper = null;

	public static ViewFlipper getViewFlipper() {
		return mViewFlipper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before any content view is set, so the orientation applies before the first
		// screen is attached.
		BPPlatformEntry.getInstance().initScreenOrientation(this);

		mViewFlipper = new ViewFlipper(this);
		setContentView(mViewFlipper);

		// BPViewHelper copies the flipper only once and keeps its route across activities:
		// give it this activity's flipper and start from an empty route.
		BPViewHelper.viewFlipper = mViewFlipper;
		BPViewHelper.cleanUp();
		// 第一个界面返回时关闭本界面
		BPViewHelper.isOutSNS = true;

		// The id is -1 when the extra is missing, and it is passed to showNext unchanged.
		int id = getIntent().getIntExtra("id", -1);
		BPViewHelper.showNext(id, this);
	}

	@Override
	public void onBackPressed() {
		// showPrevious returns false when no earlier view is left, and only then does back close
		// the activity.
		if (!BPViewHelper.showPrevious(this)) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 只有个人资料界面(头像)会启动其他界面取结果
		BPUserInfoView userInfoView = (BPUserInfoView) BPViewHelper.getView(BPViewHelper.view_user_info);
		// The result is ignored when the helper holds no user-info view, or when the result code
		// is anything other than RESULT_OK, such as a cancel.
		if (userInfoView == null || resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case BPUserInfoView.MAKEPHOTO: // 拍照: 照片在 temp.jpg
			// The returned intent is not used here; the crop always starts from the fixed file in
			// the external storage root.
			startPhotoZoom(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/temp.jpg")));
			break;
		case BPUserInfoView.PHOTOZOOM: // 相册
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case BPUserInfoView.PHOTOZOOM_RESULT: // 裁剪后的头像
			if (data != null && data.getExtras() != null) {
				// Because return-data is set, the crop result carries the bitmap under the "data"
				// extra; a null extra or bitmap leaves the avatar unchanged.
				Bitmap photo = data.getExtras().getParcelable("data");
				if (photo != null) {
					userInfoView.dealPhoto(photo);
				}
			}
			break;
		}
	}

	/**
	 * 裁剪成正方形头像, 结果以 "data" 位图返回 (PHOTOZOOM_RESULT)
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX and aspectY at 1:1 force a square selection, and outputX and outputY scale it to
		// 320 by 320 pixels.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, BPUserInfoView.PHOTOZOOM_RESULT);
	}
}
