/*
 * Receives an openid and nickname on success, or an error message on failure.
 */
package com.bp.sdkplatform.login;

public interface BPQQLoginListener {
	public void onComplete(String openid,String nickname);
	public void onFailed(String error);
}
