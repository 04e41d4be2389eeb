/*
 * Shares text, optionally with a bitmap, to Sina Weibo in two steps: shareToSina starts OAuth
 * authorization, and the auth callback stores the token and calls pub to post. Post results arrive
 * on a request callback that clears the pending data and notifies the listener. The listener's
 * onComplete can therefore fire twice per share, once with the auth bundle and once with the post
 * response.
 */
package com.bp.sdkplatform.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.lang.ref.SoftReference;

/**
 * 第三方分享:分享到新浪微博
 */
public class BPShareToSinaWeibo {

	 /**
	  * Static, so the last granted token is shared by every instance of this class.
	  */
	 public static Oauth2AccessToken mAccessSinaToken;
	 private Weibo mWeibo; 
	 private SoftReference<Bitmap> mShareBitmap; //分享的图片,可先不用传递
	 private String mDescribe; //分享的内容
	 private boolean mIsPub = false;
	 private StatusesAPI mStatusesAPI; 
	 private BPShareListener shareListener = null;
	 private Context context; //上下文
	 
	 public BPShareToSinaWeibo(Context context) {
		this.context = context;
	    mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://api.weibo.com/oauth2/default.html"); 
	 }
	 
	 public void shareToSina(Bitmap shareBitmap,String shareContent,boolean isPub){
		 if(shareBitmap != null){
			 // Held softly, so the bitmap can be reclaimed before authorization finishes; pub then
			 // falls back to a text-only post.
			 mShareBitmap = new SoftReference<Bitmap>(shareBitmap);
		 }
		 mWeibo.authorize(context, new AuthDialogListener()); 
		 mDescribe = shareContent;
		 mIsPub = isPub;
	 }
	 
	 public void shareToSina(String shareContent,boolean isPub){
		 mWeibo.authorize(context, new AuthDialogListener()); 
		 mDescribe = shareContent;
		 mIsPub = isPub;
	 }
	 
	 private void pub(){ 
	       if(mIsPub){
	    	   mStatusesAPI = new StatusesAPI(mAccessSinaToken); 
	    	   // Uploads with the image while it is still referenced, otherwise posts a text-only
	    	   // update.
	    	   if(mShareBitmap != null && mShareBitmap.get() != null){
	    		   mStatusesAPI.upload(mDescribe, mShareBitmap.get(), "0", "0", new SinaRequestListener()); 
	    	   }else{
	    		   mStatusesAPI.update(mDescribe, "0", "0", new SinaRequestListener()); 
	    	   }
	       }
	 }
	 
	 private void clearData(){
	       if(mShareBitmap != null){
	    	   // The reference and the text are cleared only when a bitmap was attached; text-only
	    	   // shares keep mDescribe.
	    	   mShareBitmap.clear();
	    	   mShareBitmap = null;
	    	   mDescribe = "";
	       }
	 }
	    
	 //授权回调
	 class AuthDialogListener implements WeiboAuthListener { 
	      @Override 
	      public void onComplete(Bundle values) { 
	         String token = values.getString("access_token"); 
	         String expires_in = values.getString("expires_in"); 
	         mAccessSinaToken  = new Oauth2AccessToken(token, expires_in); 

	         // An invalid session reports nothing to the listener and does not post.
	         if (mAccessSinaToken.isSessionValid()) { 
              if(shareListener != null){ 
            	  shareListener.onComplete(values.toString());  //可返回具体分享信息
               }
	          pub();
	         } 
	      } 

	      @Override 
	      public void onError(WeiboDialogError e) { 
	          if(shareListener != null){ 
	        	  // Dialog errors and Weibo exceptions both reach the listener as onFailed with
	        	  // the exception message.
	        	  shareListener.onFailed(e.getMessage());
	          }
	      } 

	      @Override 
	      public void onCancel() { 
	       	  if(shareListener != null){ 
	       		  shareListener.onCancel();
	       	  }
	      } 

	      @Override 
	      public void onWeiboException(WeiboException e) { 
	       	  if(shareListener != null){ 
	       		  shareListener.onFailed(e.getMessage());
	       	  }
	      } 
	 } 

     //发送回调
	 class SinaRequestListener implements RequestListener { 
	      @Override 
	      public void onComplete(String response) { 
	    	  // prepare gives this callback thread a looper, so listener code that builds a
	    	  // Handler or Toast works here; loop then keeps the thread in its message loop after
	    	  // the listener returns.
	    	  Looper.prepare();
              clearData();
	          if(shareListener != null){ 
	        	  shareListener.onComplete(response);
	          }
	          Looper.loop();
	      } 

	      @Override 
	      public void onIOException(IOException e) { 
	    	  Looper.prepare();
              clearData();
	          if(shareListener != null){ 
	        	  shareListener.onFailed(e.getMessage());
	          }
	          Looper.loop();
	      } 

	      @Override 
	      public void onError(WeiboException e) { 
	    	  Looper.prepare();
              clearData();
	          if(shareListener != null){ 
	        	  shareListener.onFailed(e.getMessage());
	          }
	          Looper.loop();
	      } 
	  }

	public void setShareListener(BPShareListener shareListener) {
		this.shareListener = shareListener;  //可设置分享的回调信息
	}
}
