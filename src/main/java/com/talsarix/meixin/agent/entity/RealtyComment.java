/*
 * Serializable comment record carrying its own id, text and creation time, plus the id, name and
 * avatar of both the creator and the user being replied to. All fields are plain, with no checks
 * or derived values.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 评论。
 */
public class RealtyComment implements Serializable {

	/**
	 * An int that defaults to 0, so a comment whose replied-to id was never set reads back 0.
	 */
	private int beRepliedUserId;

	private String beRepliedUserName;

	private int commentId;

	private String content;

	/**
	 * Kept as text, not parsed, so no date validation happens here and the string comes back
	 * exactly as set.
	 */
	private String createdAt;

	private String creatorAvatar;

	private int creatorId;

	private String creatorName;

	private String beRepliedUserAvatar;

	public int getBeRepliedUserId() {
		return beRepliedUserId;
	}

	public void setBeRepliedUserId(int beRepliedUserId) {
		this.beRepliedUserId = beRepliedUserId;
	}

	public String getBeRepliedUserName() {
		return beRepliedUserName;
	}

	public void setBeRepliedUserName(String beRepliedUserName) {
		this.beRepliedUserName = beRepliedUserName;
	}

	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getCreatorAvatar() {
		return creatorAvatar;
	}

	public void setCreatorAvatar(String creatorAvatar) {
		this.creatorAvatar = creatorAvatar;
	}

	public int getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(int creatorId) {
		this.creatorId = creatorId;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public void setBeRepliedUserAvatar(String beRepliedUserAvatar) {
		this.beRepliedUserAvatar = beRepliedUserAvatar;
	}

}
