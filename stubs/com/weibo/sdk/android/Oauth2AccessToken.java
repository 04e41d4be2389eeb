/* Stand-in for the Sina Weibo SDK (com.weibo.sdk.android): an access token valid for expires_in seconds. */
package com.weibo.sdk.android;

public class Oauth2AccessToken {

	private final String token;
	private long expiresTime; // 过期时刻(毫秒); 没有 expires_in 时为 0, 即无效

	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		if (expiresIn != null && expiresIn.length() > 0) {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}
}
