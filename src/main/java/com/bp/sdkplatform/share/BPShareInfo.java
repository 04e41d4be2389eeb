/*
 * Mutable holder filled by the share screen or by BPShareUtil.submitShareInbackground and read by
 * postShare. postShare skips null or missing picture paths and sends the remaining fields as form
 * values, so any field may be null.
 */
package com.bp.sdkplatform.share;

import java.util.ArrayList;

/**
 * 一条要发布的分享: 图片的本地路径、文字、城市和经纬度。
 */
public class BPShareInfo {

	private ArrayList<String> pictures;
	private String content;
	private String city;
	/**
	 * Coordinates are kept as strings; BPShareUtil builds them by concatenating with "", so they
	 * hold whatever that string conversion produced.
	 */
	private String latitude;
	private String longitude;

	public ArrayList<String> getPictures() {
		return pictures;
	}

	public void setPictures(ArrayList<String> pictures) {
		this.pictures = pictures;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
