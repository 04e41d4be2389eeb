/*
 * Receives Universal Image Loader completions and writes a newly downloaded bitmap into the local
 * chat image cache through BPChatHelper. It then passes the result to an optional
 * ImageOnLoadLister and to the base listener. BPImageLoader creates one per display call with the
 * cache file name and whether the image was already served from disk.
 */
package com.bp.sdkplatform.util;

import android.graphics.Bitmap;
import android.view.View;

import com.bp.sdkplatform.chat.BPChatHelper;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class BPImageLoadListener extends SimpleImageLoadingListener{
	
	
	private String iamgeFileName = null;
	private boolean imageExist = false;
	private ImageOnLoadLister imageOnLoadLister = null;
	
	public BPImageLoadListener(String iamgeFileName,boolean imageExist){
		this.iamgeFileName = iamgeFileName;
		this.imageExist = imageExist;
	}
	
	public BPImageLoadListener(String iamgeFileName,boolean imageExist,ImageOnLoadLister imageOnLoadLister){
		this.iamgeFileName = iamgeFileName;
		this.imageExist = imageExist;
		this.imageOnLoadLister = imageOnLoadLister;
	}
	
	public static interface ImageOnLoadLister{
		public void onLoadComplete(String imageUri,View view,Bitmap bitmap);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Saves only when the image was not already cached, a bitmap arrived, and the name is
		// non-null and starts with neither drawable nor file. Local sources are therefore never
		// copied into the cache.
		if(!imageExist&&loadedImage!=null&&iamgeFileName!=null&&!iamgeFileName.startsWith("drawable")&&!iamgeFileName.startsWith("file")){
			BPChatHelper.saveBmpToFile(loadedImage, iamgeFileName);
		}
		if(imageOnLoadLister!=null){
		    imageOnLoadLister.onLoadComplete(imageUri, view, loadedImage);
		}
		super.onLoadingComplete(imageUri, view, loadedImage);
	}

	


}
