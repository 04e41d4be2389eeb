package com.bp.sdkplatform.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可缩放的图片页（BPImagePreview 的 f_photoview）：缩放、拖动、双击和点击都由 photoview 库完成。
 * A tap listener given as BPPhotoViewAttacher.OnViewTapListener is also the library's listener type.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
