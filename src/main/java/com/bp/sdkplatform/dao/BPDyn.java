/*
 * Holds one feed item as parsed from the server: the author, text, optional sound and photos,
 * location, label and visibility flags, counts, and its comment and praise lists. equals and
 * hashCode depend on id alone, so lists and sets treat two objects with the same id as one item
 * even when other fields differ. The list setters keep the caller's ArrayList itself rather than a
 * copy, so the caller and this object share changes.
 */
package com.bp.sdkplatform.dao;

import java.util.ArrayList;

/**
 * 动态列表的一项。id 相同即为同一条动态: BPDynActivity 用 contains 去掉已加载过的。
 * getPraiseList 返回的就是保存的列表, 调用方直接往里加赞。
 */
public class BPDyn {
	/**
	 * Identity key for equals and hashCode; it may be null, and all items with a null id count as
	 * equal.
	 */
	private String id;
	private String uid;
	private String nickName;
	private String userImage;
	private String authenticate;
	/**
	 * Counts stay as the server's text, not numbers, and nothing here updates them when praiseList
	 * or commentList change.
	 */
	private String praiseCount;
	private String commentCount;
	private String sound;
	private String soundLength;
	private String createTime;
	private String labelType;
	private String labelName;
	private String dataType;
	private String isPublic;
	private String status;
	private String isTop;
	/**
	 * Coordinates and location stay as the strings received; nothing here parses them.
	 */
	private String longitude;
	private String latitude;
	private String location;
	private String content;
	private String relation;
	/**
	 * Each list is null until its setter is called, and getters return the stored list or null.
	 */
	private ArrayList<Comment> commentList;
	private ArrayList<Praise> praiseList;
	private ArrayList<String> photos;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserImage() {
		return userImage;
	}

	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}

	public void setAuthenticate(String authenticate) {
		this.authenticate = authenticate;
	}

	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public String getSoundLength() {
		return soundLength;
	}

	public void setSoundLength(String soundLength) {
		this.soundLength = soundLength;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setLabelType(String labelType) {
		this.labelType = labelType;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setIsPublic(String isPublic) {
		this.isPublic = isPublic;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setIsTop(String isTop) {
		this.isTop = isTop;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public void setCommentList(ArrayList<Comment> commentList) {
		this.commentList = commentList;
	}

	public ArrayList<Praise> getPraiseList() {
		return praiseList;
	}

	public void setPraiseList(ArrayList<Praise> praiseList) {
		this.praiseList = praiseList;
	}

	public ArrayList<String> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<String> photos) {
		this.photos = photos;
	}

	@Override
	public boolean equals(Object o) {
		// Checks for the same reference first, then the type; instanceof accepts subclasses, so a
		// subclass instance with the same id is also equal.
		if (this == o) {
			return true;
		}
		if (!(o instanceof BPDyn)) {
			return false;
		}
		String other = ((BPDyn) o).id;
		// Compares ids in a null-safe way, so two null ids are equal; for example ids "42" and
		// "42" match whatever the other fields hold.
		return id == null ? other == null : id.equals(other);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal ids give equal hashes, and a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}
}
