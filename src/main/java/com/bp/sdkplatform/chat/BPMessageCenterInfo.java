/*
 * Plain data holder for one row of the message center list, with one string per messagecenter
 * column. It holds the sender's id and nickname, avatar images, message content and time, type,
 * status and a count. Every field has a getter and a setter, and nothing is validated or
 * converted, so values such as count stay as the text they were stored with.
 */
package com.bp.sdkplatform.chat;

/**
 * 消息中心列表的一行 (messagecenter 表的一条记录)。
 */
public class BPMessageCenterInfo {

	private String count;
	private String type;
	private String fid;
	private String images;
	private String status;
	private String nickname;
	private String content;
	private String time;
	private String uid;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
