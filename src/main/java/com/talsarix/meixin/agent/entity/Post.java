/*
 * Holds one article: its text, titles, summary, url, picture list, category and kind, author
 * details, counters, like and choice flags, and a Share. Values are set and read directly; nothing
 * here computes the counts or keeps related fields in step.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 文章。
 */
public class Post implements Serializable {

	/**
	 * category and kindId are both ints, while kindName is a separate string; none of the three is
	 * derived from another.
	 */
	private int category;

	private String createdAt;

	private int kindId;

	/**
	 * Stores the caller's list reference rather than a copy, so later additions to that list show
	 * up through getPics; the field stays null until setPics runs.
	 */
	private ArrayList<String> pics;

	private String referer;

	/**
	 * shortTitle and title are independent strings; an unset shortTitle is null, not a copy of
	 * title.
	 */
	private String shortTitle;

	private String summary;

	private String text;

	private String title;

	private String url;

	private int authorId;

	private String authorPortrait;

	private String authorPreferredName;

	private boolean choice;

	/**
	 * commentCount, forwardCount, likeCount and readCount are independent ints, and setting like
	 * does not change likeCount.
	 */
	private int commentCount;

	private int forwardCount;

	private String kindName;

	private boolean like;

	private int likeCount;

	/**
	 * The setter for isNew is named setNew, so under JavaBeans naming this property is called new
	 * rather than isNew.
	 */
	private boolean isNew;

	private int postId;

	private int readCount;

	private Share share;

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public int getKindId() {
		return kindId;
	}

	public void setKindId(int kindId) {
		this.kindId = kindId;
	}

	public ArrayList<String> getPics() {
		return pics;
	}

	public void setPics(ArrayList<String> pics) {
		this.pics = pics;
	}

	public String getReferer() {
		return referer;
	}

	public void setReferer(String referer) {
		this.referer = referer;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}

	public void setAuthorPortrait(String authorPortrait) {
		this.authorPortrait = authorPortrait;
	}

	public void setAuthorPreferredName(String authorPreferredName) {
		this.authorPreferredName = authorPreferredName;
	}

	public void setChoice(boolean choice) {
		this.choice = choice;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setForwardCount(int forwardCount) {
		this.forwardCount = forwardCount;
	}

	public void setKindName(String kindName) {
		this.kindName = kindName;
	}

	public void setLike(boolean like) {
		this.like = like;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setPostId(int postId) {
		this.postId = postId;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public void setShare(Share share) {
		this.share = share;
	}

}
