/*
 * Starts third-party shares and, on the QQ and WeChat paths, also sends the same content to the
 * platform through BPShareToIWY. Every method first checks the network, and if it is down it shows
 * a toast and returns. Sina sharing is handed to a full-screen dialog that is configured after it
 * is shown. QQ and WeChat work is posted to the main-thread handler, while the platform share
 * starts directly after the post, so it does not wait for the third-party share.
 */
package com.bp.sdkplatform.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.bp.sdkplatform.autorun.BPAppUtil;
import com.bp.sdkplatform.chat.BPChatHelper;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.MResource;

/**
 * 第三方分享类
 * 包括：新浪微博，腾讯QQ空间，微信好友，微信朋友圈，爱玩游的分享
 */
public class BPShare {

	/**
	 * Bound to the main looper, so the posted share objects are created on the UI thread whichever
	 * thread calls these methods.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper()){};
	/**
	 * 分享到新浪微博
	 * @param context
	 * @param shareBitmap
	 * @param shareContent
	 * @param bpShareListener 授权分享回调
	 */
	public static void shareToSinaWeibo(Context context,Bitmap shareBitmap,String shareContent,BPShareListener bpShareListener){
		if(!BPChatHelper.checkNetWorkStatus(context)){
			BPToast.makeText(context, "网络异常");
			return;
		}
		BPSinaShareDialog bpSinaShareDialog=new BPSinaShareDialog(context, MResource.findStyle(context, "BPDialog"));
		bpSinaShareDialog.show();
		// Stretches the dialog window to fill the screen in both directions.
		bpSinaShareDialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT); 
		bpSinaShareDialog.setShareContent(shareContent);
		bpSinaShareDialog.setShareBitmap(shareBitmap);
		bpSinaShareDialog.setIsPub(true);
		bpSinaShareDialog.setBPShareListener(bpShareListener);
		return;
	}

	/**
	 * 分享到新浪微博
	 * @param context
	 * @param shareContent
	 * @param bpShareListener 授权分享回调
	 */
	public static void shareToSinaWeibo(Context context,String shareContent,BPShareListener bpShareListener){
		if(!BPChatHelper.checkNetWorkStatus(context)){
			BPToast.makeText(context, "网络异常");
			return;
		}
		BPSinaShareDialog bpSinaShareDialog = new BPSinaShareDialog(context, MResource.findStyle(context, "BPDialog"));
		bpSinaShareDialog.show();
		bpSinaShareDialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
		bpSinaShareDialog.setShareContent(shareContent);
		bpSinaShareDialog.setShareBitmap(null);
		bpSinaShareDialog.setIsPub(true);
		bpSinaShareDialog.setBPShareListener(bpShareListener); 
		return;
	}
	
	/**
	 * 分享到QQ空间
	 * @param context
	 * @param appName
	 * @param title
	 * @param shareContent
	 * @param targetUrl
	 * @param shareImageUrl
	 * @param bpShareListener 授权分享回调
	 */
	public static void shareToQQZone(final Context context,final String appName,final String title,final String shareContent,final String targetUrl,final String shareImageUrl,BPShareListener bpShareListener){
		if(!BPChatHelper.checkNetWorkStatus(context)){
			BPToast.makeText(context, "网络异常");
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The cast requires context to be an Activity; otherwise the ClassCastException is
				// thrown later on the main thread, not in the caller.
				BPShareToQQZone bpShareToQQZone = new BPShareToQQZone((Activity)context);
				bpShareToQQZone.setShareListener(bpShareListener);
				bpShareToQQZone.shareToQQZone(appName,title, shareContent, targetUrl, shareImageUrl);
			}
		});
		// Sends the text and the remote image URL to the platform; that call downloads an http URL
		// before sharing.
		BPShareToIWY.shareToAiWangYou(context,shareContent, shareImageUrl);
		return;
	}
	
	
	/**
	 * 分享到微信好友或者朋友圈(文字)
	 * @param context
	 * @param isShareToFriend
	 * @param content
	 */
	public static void shareToWeixin(final Context context,final String content,final boolean isShareToFriend){
		if(!BPChatHelper.checkNetWorkStatus(context)){
			BPToast.makeText(context, "网络异常");
			return;
		}
		if(BPAppUtil.isHaveWeChat(context)){
			handler.post(new Runnable() {
				@Override
				public void run() {
					BPShareToWeixin bpShareToWeixin = new BPShareToWeixin(context);
					bpShareToWeixin.shareTextToWX(content,isShareToFriend);
				}
			});
		}else{
			// Without WeChat only a toast is shown, but the platform share below still runs.
			BPToast.makeText(context, "请先安装微信客户端");
		}
		BPShareToIWY.shareToAiWangYou(context,content, null);
		return;
		
	}
	
	/**
	 * 分享到微信好友或者朋友圈(单图)
	 * @param context
	 * @param bmp
	 * @param isShareToFriend
	 */
	public static void shareToWeixin(final Context context,final Bitmap bmp,final boolean isShareToFriend){
		if(!BPChatHelper.checkNetWorkStatus(context)){
			BPToast.makeText(context, "网络异常");
			return;
		}
		if(BPAppUtil.isHaveWeChat(context)){
			handler.post(new Runnable() {
				@Override
				public void run() {
					BPShareToWeixin bpShareToWeixin = new BPShareToWeixin(context);
					bpShareToWeixin.shareImageToWX(bmp, isShareToFriend);
				}
			});
		}else{
			BPToast.makeText(context, "请先安装微信客户端");
		}
		// Saves the bitmap as a PNG at quality 80; the returned local path has no "http", so the
		// platform share uses the file directly, with empty text.
		String imageFilePath = BPChatHelper.saveScreenShotBitmapToFile(BPChatHelper.getPngFileName(), bmp, 80);
		BPShareToIWY.shareToAiWangYou(context,"", imageFilePath);
		return;
	}

}
