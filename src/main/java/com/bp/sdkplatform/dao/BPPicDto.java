/*
 * Immutable pair of an image address and a cell type for the share screen's picture grid, both set
 * once in the constructor.
 */
package com.bp.sdkplatform.dao;

/**
 * 分享界面的一格图片。type: "0" 是添加图片的按钮, "1" 是已选的图片。
 */
public class BPPicDto {

	private String imageUrl;
	private String type;

	public BPPicDto(String imageUrl, String type) {
		this.imageUrl = imageUrl;
		this.type = type;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getType() {
		return type;
	}
}
