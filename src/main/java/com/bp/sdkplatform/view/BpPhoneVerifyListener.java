/*
 * Bind-phone dialog callbacks, all empty, so subclasses override only what they need.
 */
package com.bp.sdkplatform.view;

// 验证码验证结果回调
public abstract class BpPhoneVerifyListener {
	public void onGetVerifycodeSucceed(){
		
	}
	
	public void onGetVerifycodeFailed(int errorId){
		
	}
	
	public void onVerifyPhoneSucceed() {

	}

	public void onVerifyPhoneFailed(int errorId) {

	}
}
