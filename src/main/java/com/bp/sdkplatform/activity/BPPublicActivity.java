/*
 * Serves as one host activity for several unrelated screens, chosen by the integer "tag" extra of
 * its launching intent. The screens are an image gallery preview, share, web page, FAQ, single
 * image preview and a generic dialog. The tag is kept in a field so onActivityResult and onKeyDown
 * route events only to the view that screen created. The dialog screen takes its button action
 * from a static field, which callers set through setBPPopuAction before starting the activity.
 */
package com.bp.sdkplatform.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPDialog;
import com.bp.sdkplatform.util.BPPopuAction;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.view.BPFAQView;
import com.bp.sdkplatform.view.BPImagePreview;
import com.bp.sdkplatform.view.BPNetView;
import com.bp.sdkplatform.view.BPShareView;
import com.bp.sdkplatform.view.BPSingleImagePreView;

import java.util.ArrayList;

public class BPPublicActivity extends Activity {

	private Context context = null;
	
	/**
	 * Set to -1 when the extra is missing. A value that matches no case leaves the activity with
	 * no content view, and later callbacks forward nothing.
	 */
	private int tag ;
	
	private BPShareView shareView = null ;
	private BPFAQView bpfaqView = null ;
	private BPSingleImagePreView singleImagePreView = null ;
	/**
	 * Static, so it outlives this activity and is shared by every instance. It must be set before
	 * a BP_TAG_DIALOG launch, or the dialog receives null.
	 */
	private static BPPopuAction mBPPopuAction = null ;
	
	private BPDialog dialog ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this ;
		BPPlatformEntry.getInstance().initScreenOrientation(this);
		
		Intent i = getIntent();
		tag = i.getIntExtra("tag", -1);
		
		switch (tag) {
			case BPConstant.BP_TAG_IMAGE_PREVIEW: // 图片预览
				ArrayList<String> photoList = i.getStringArrayListExtra("photolist");
				// Index of the photo to open first; 0 when absent.
				int position = i.getIntExtra("position", 0) ;
				
				BPImagePreview imagePreview = new BPImagePreview(context);
				imagePreview.initPhotos(photoList, position);
				
				setContentView(imagePreview);
				
				break;
			case BPConstant.BP_TAG_SHARE: // 分享
				shareView = new BPShareView(context);
				setContentView(shareView);
				break;
			case BPConstant.BP_TAG_WEBVIEW: // 网页
				String url = i.getStringExtra("url");
				String title = i.getStringExtra("title");
				
				BPNetView netView = new BPNetView(context);
				netView.setTitle(title);
				netView.loadUrl(url);
				
				setContentView(netView);
				break;
			case BPConstant.BP_TAG_FAQ: // 常见问题
				bpfaqView = new BPFAQView(context);
				bpfaqView.setTitle("常见问题");
				setContentView(bpfaqView);
				break;
			case BPConstant.BP_TAG_SINGLE_IMAGE_PREVIEW: // 单张图片
				singleImagePreView = new BPSingleImagePreView(context);
				singleImagePreView.preImageView(i);
				setContentView(singleImagePreView);
				break;
			case BPConstant.BP_TAG_DIALOG: // 通用对话框
				String content = i.getStringExtra("content");
				// Set to -1 when the caller gives no time; BPDialog receives the value as is.
				long time = i.getLongExtra("time", -1);
				
				dialog = new BPDialog(BPPublicActivity.this,MResource.findStyle(context, "BPDialog"));
				// The dialog is shown before setData and then made non-cancelable, so the back key
				// cannot dismiss it.
				dialog.show();
				dialog.setData(content, mBPPopuAction, time);
				dialog.setCancelable(false);
				break;
		}
	}
	
	public static void setBPPopuAction(BPPopuAction mAction){
		BPPublicActivity.mBPPopuAction = mAction ;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the share screen expects results, so for other tags they are dropped after the
		// super call.
		switch (tag) {
			case BPConstant.BP_TAG_SHARE:
				if(shareView != null){
					shareView.onActivityResult(requestCode, resultCode, data);
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (tag) {
			case BPConstant.BP_TAG_FAQ:
				if(bpfaqView != null){
					// The FAQ view's return value decides whether the key is consumed, and the
					// default handling below is skipped.
					return bpfaqView.onKeyDownListen(keyCode, event);
				}
				break;
			case BPConstant.BP_TAG_SINGLE_IMAGE_PREVIEW:
				if(singleImagePreView != null){
					// Its result is ignored, so the key still reaches the default handling below.
					singleImagePreView.onKeyDownListen(keyCode, event);
				}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
