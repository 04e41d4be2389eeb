/*
 * Shares content to the platform through BPPlatformEntry.BPShareToAPPInBackground, turning any
 * remote image into a local file first. shareToAiWangYou chooses the path and shareThingToIWY
 * posts the final call to the main thread.
 */
package com.bp.sdkplatform.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bp.sdkplatform.chat.BPChatHelper;
import com.bp.sdkplatform.chat.BPImageOptions;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.MResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * 平台分享
 */
public class BPShareToIWY {

	private static Handler handler = new Handler(Looper.getMainLooper()) {};
	
	/**
	 * 分享到爱玩游
	 */
	public static void shareToAiWangYou(final Context context , final String shareContent , String imageUrl) {
		// There is nothing to share when both are null; text with a null URL still goes through
		// the loader path below.
		if(shareContent == null && imageUrl == null){
			return;
		}
		// 本地图片直接分享，网络图片先下载保存到本地
		if(imageUrl != null && imageUrl.contains("http") == false){
			BPShareToIWY.shareThingToIWY(context,shareContent,imageUrl);
			return;
		}
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions headOptions = BPImageOptions.initImageOptions(MResource.findDrawable(context, "back_sel"));
		// This ImageView only gives the loader a target; the loaded bitmap is used through the
		// listener.
		final ImageView iv = new ImageView(context);
		imageLoader.displayImage(imageUrl, iv, headOptions,new SimpleImageLoadingListener(){
			  @Override
			  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					String filePaht = BPChatHelper.saveScreenShotBitmapToFile(BPChatHelper.getPngFileName(), loadedImage, 80);
					BPShareToIWY.shareThingToIWY(context, shareContent, filePaht);
			  }
			  @Override
			   public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// If the download fails, the text is still shared, with no image.
					BPShareToIWY.shareThingToIWY(context, shareContent, null);
			  }
				
		});
	}
	
	private static void shareThingToIWY(final Context context,final String shareContent, final String imageFilePath){
		handler.post(new Runnable() {
			@Override
			public void run() {
				BPPlatformEntry.getInstance().BPShareToAPPInBackground(context, true, shareContent, imageFilePath);
			}
		});
	}
	
	
	
}
