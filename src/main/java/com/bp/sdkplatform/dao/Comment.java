/*
 * Data holder for one comment on a feed item: id, type, author uid and nickname, text and creation
 * time, all as strings. It has only setters and, unlike Praise, no equals, so two comments compare
 * by reference.
 */
package com.bp.sdkplatform.dao;

/**
 * 动态的一条评论。
 */
public class Comment {

	private String type;
	private String commentId;
	private String uid;
	private String nickname;
	private String content;
	private String createTime;

	public void setType(String type) {
		this.type = type;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
