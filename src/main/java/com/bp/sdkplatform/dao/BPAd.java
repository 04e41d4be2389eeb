/*
 * Data holder for a login-screen advertisement: the image to show and the address to open on
 * click, both as strings.
 */
package com.bp.sdkplatform.dao;

/**
 * 登录界面的广告: 图片地址和点击后打开的地址。
 */
public class BPAd {

	private String imageUrl;
	private String clickUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}
}
