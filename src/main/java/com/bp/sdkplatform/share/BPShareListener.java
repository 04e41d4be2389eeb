/*
 * Callback contract for share results: completion data, cancellation, or a failure message.
 */
package com.bp.sdkplatform.share;

public interface BPShareListener {
	
	public void onComplete(String data); //授权分享回调
	
	public void onCancel(); //取消
	
	public void onFailed(String msg); //失败

}
