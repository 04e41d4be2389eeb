/*
 * Shares a title, summary, link and image URL to QQ through the Tencent SDK, choosing QQ chat when
 * the QQ app is installed and QQ Zone otherwise. Results from the SDK are forwarded to the
 * optional BPShareListener, which must be set before sharing.
 */
package com.bp.sdkplatform.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bp.sdkplatform.autorun.BPAppUtil;
import com.bp.sdkplatform.chat.BPChatHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

public class BPShareToQQZone {

	/**
	 * Held softly, so this object does not keep the activity alive; it is read once when the share
	 * starts.
	 */
	private SoftReference<Activity> mSoftActivity;
	private int shareType = 1;      
	private int mExtarFlag = 0x00; // QQ分享的cflag参数
	private String mTargetUrl = "http://www.share-target.example";
	private BPShareListener shareListener = null;
	private Context context = null;
	
	public BPShareToQQZone(Activity activity) {
		this.context = activity;
	    mSoftActivity = new SoftReference<Activity>(activity);
	}

	public void shareToQQZone(String appName,String title,String shareContent,String targetUrl,String shareImageUrl){
		// The preset target URL stays in use unless BPChatHelper.isNotNull accepts the one passed
		// in.
		if(BPChatHelper.isNotNull(targetUrl)){
			mTargetUrl = targetUrl;
		}
		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("targetUrl", mTargetUrl);
		params.putString("summary", shareContent);
		params.putString("imageUrl", shareImageUrl);
		params.putString("appName", appName); 
		params.putInt("req_type", shareType);
		params.putInt("cflag", mExtarFlag);
		doShareToQQ(params);
	}
	
	private void doShareToQQ(Bundle params) {
		 // The SDK instance and the activity are resolved on the calling thread; only the share
		 // call runs on the new thread.
		 Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", mSoftActivity.get());
		 Activity activity = mSoftActivity.get();
		 new Thread(new Runnable() {
			@Override
			public void run() {
				// 安装了QQ则分享给QQ好友，否则分享到QQ空间
				if(BPAppUtil.isHaveQQ(context)){
					tencent.shareToQQ(activity, params, new QQShareUiLister());
				}else{
					tencent.shareToQzone(activity, params, new QQShareUiLister());
				}
			}
		}).start();
	}

	//QQ分享回调
	class QQShareUiLister implements IUiListener{
		@Override
		public void onCancel() {
			// shareType is never changed in this class, so a cancellation is always forwarded when
			// a listener is set.
			if(shareType != 5 && shareListener != null){ 
				shareListener.onCancel();
			}
		}

		@Override
		public void onComplete(JSONObject result) {
			if(shareListener != null){ 
				shareListener.onComplete(result.toString());
			}
		}

		@Override
		public void onError(UiError e) {
			if(shareListener != null){ 
				shareListener.onFailed(e.errorMessage);
			}
		}
		
	}
	
	public void setShareListener(BPShareListener shareListener) {
		this.shareListener = shareListener;
	}
}
