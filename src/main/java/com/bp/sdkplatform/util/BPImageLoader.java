/*
 * Shows an image through the shared ImageLoader. When BPChatHelper already has the file cached, it
 * loads that local copy, and otherwise it loads the given uri and lets BPImageLoadListener save
 * the result.
 */
package com.bp.sdkplatform.util;

import android.widget.ImageView;

import com.bp.sdkplatform.chat.BPChatHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BPImageLoader{
	
	/**
	 * Fetched lazily on the first call. Unsynchronized access only repeats the getInstance lookup,
	 * because ImageLoader.getInstance returns one shared instance.
	 */
	private static ImageLoader imageLoader = null;
	
	public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		if(imageLoader==null){
			imageLoader = ImageLoader.getInstance();
		}
		String iamgeFileName = BPUtil.getImageName(uri);
		boolean imageExist = BPChatHelper.imageExist(iamgeFileName);
		String imageUri = uri;
		
		if(imageExist){
			imageUri = "file://" + BPChatHelper.getLocalImagePath(iamgeFileName);
		}
		imageLoader.displayImage(imageUri, imageView, options,new BPImageLoadListener(iamgeFileName,imageExist));
	}
	
	/**
	 * Same as the overload above, but it also hands imageOnLoadLister to the listener, which is
	 * called after any cache write.
	 */
	public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options,BPImageLoadListener.ImageOnLoadLister imageOnLoadLister){
		if(imageLoader==null){
			imageLoader = ImageLoader.getInstance();
		}
		String iamgeFileName = BPUtil.getImageName(uri);
		boolean imageExist = BPChatHelper.imageExist(iamgeFileName);
		String imageUri = uri;
		
		if(imageExist){
			imageUri = "file://" + BPChatHelper.getLocalImagePath(iamgeFileName);
		}
		imageLoader.displayImage(imageUri, imageView, options,new BPImageLoadListener(iamgeFileName,imageExist,imageOnLoadLister));
	}
	
	
	

	
	

}
