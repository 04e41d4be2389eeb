package com.bp.sdkplatform.view;

import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The zoom attacher's callbacks as PhotoView's callers name them; the attaching itself is done by
 * the photoview library inside PhotoView.
 */
public class BPPhotoViewAttacher {

	/**
	 * 点击图片所在的 View 时回调，x、y 为点击位置。
	 */
	public interface OnViewTapListener extends PhotoViewAttacher.OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}
}
