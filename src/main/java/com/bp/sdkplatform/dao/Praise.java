/*
 * Holds one praise on a feed item: the praising user's uid, nickname and image.
 */
package com.bp.sdkplatform.dao;

/**
 * 动态的一个赞。同一个用户(uid)的赞算同一个: BPDynActivity 用 contains 判断自己是否已赞过。
 */
public class Praise {

	private String uid;
	private String nickname;
	private String image;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setImage(String image) {
		this.image = image;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Praise)) {
			return false;
		}
		// Compares uids in a null-safe way and ignores nickname and image, so a praise from the
		// same uid matches even with different display data.
		String other = ((Praise) o).uid;
		return uid == null ? other == null : uid.equals(other);
	}

	@Override
	public int hashCode() {
		// Matches equals: the hash comes from uid, and a null uid hashes to 0.
		return uid == null ? 0 : uid.hashCode();
	}
}
