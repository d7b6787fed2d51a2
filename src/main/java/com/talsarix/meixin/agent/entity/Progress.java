/*
 * Holds one project progress entry in detail: a title, text, a photograph, a url, a finish time,
 * an attachment flag, and ProgressModel containers for pictures and attachments.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 项目进展详情。
 */
public class Progress implements Serializable {

	/**
	 * The attachment flag and the attachments container are set separately; nothing here makes the
	 * flag follow the container's contents.
	 */
	private boolean attachment;

	private Container<ProgressModel> attachments;

	private String finishedAt;

	private int id;

	private String photograph;

	/**
	 * pics and attachments share the element type ProgressModel, so one entry type serves both
	 * lists.
	 */
	private Container<ProgressModel> pics;

	private String text;

	private String title;

	private String url;

	public void setAttachment(boolean attachment) {
		this.attachment = attachment;
	}

	public void setAttachments(Container<ProgressModel> attachments) {
		this.attachments = attachments;
	}

	public void setFinishedAt(String finishedAt) {
		this.finishedAt = finishedAt;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPhotograph(String photograph) {
		this.photograph = photograph;
	}

	public void setPics(Container<ProgressModel> pics) {
		this.pics = pics;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getPhotograph() {
		return photograph;
	}

	public String getFinishedAt() {
		return finishedAt;
	}

	public Container<ProgressModel> getPics() {
		return pics;
	}

	public Container<ProgressModel> getAttachments() {
		return attachments;
	}
}
