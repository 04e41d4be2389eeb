package com.bp.sdkplatform.login;

/**
 * Same success and failure shape as the QQ listener, plus onCancel.
 */
public interface BPSinaLoginListener {
	public void onComplete(String openid,String nickname);
	public void onFailed(String error);
	public void onCancel();
}
