/*
 * Wraps one IWXAPI instance that is registered with the app id at construction. Both share methods
 * build a WXMediaMessage and pass it to send, which adds a transaction id and picks the chat or
 * moments scene.
 */
package com.bp.sdkplatform.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.bp.sdkplatform.constant.BPConstant;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 分享到微信: toFriend 为 true 发给好友, 否则发到朋友圈。
 */
public class BPShareToWeixin {

	/**
	 * Thumbnail side in pixels; both sides are forced to 150, so the source aspect ratio is not
	 * kept.
	 */
	private static final int THUMB_SIZE = 150;

	private IWXAPI api;

	public BPShareToWeixin(Context context) {
		// The third argument asks the SDK to check the WeChat app's signature; registerApp must
		// run before any sendReq.
		api = WXAPIFactory.createWXAPI(context, BPConstant.WX_APP_ID, true);
		api.registerApp(BPConstant.WX_APP_ID);
	}

	/**
	 * 分享文字
	 */
	public void shareTextToWX(String text, boolean toFriend) {
		WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
		// The text goes in both the text object and the description.
		msg.description = text;
		send("text", msg, toFriend);
	}

	/**
	 * 分享图片
	 */
	public void shareImageToWX(Bitmap bmp, boolean toFriend) {
		WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bmp));
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		msg.setThumbImage(thumb);
		send("img", msg, toFriend);
	}

	private void send(String type, WXMediaMessage msg, boolean toFriend) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Type prefix plus current milliseconds, for example "text" followed by the time, gives
		// each request a distinct transaction id.
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		req.scene = toFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		// Hands the request to the WeChat app; its response arrives through WeChat's own callback,
		// not here.
		api.sendReq(req);
	}
}
