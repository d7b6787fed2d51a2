/*
 * Holds one progress line under a project stage: an id, title, text, finish time, photograph, url
 * and attachment flag, on top of whatever BaseEntity2 provides.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 项目阶段下的一条进展。
 */
public class Progresses extends BaseEntity2 implements Serializable {

	private boolean attachment;

	private String finishedAt;

	private int id;

	private String text;

	private String title;

	private String photograph;

	private String url;

	/**
	 * This boolean getter uses the get prefix instead of is; JavaBeans accepts both for booleans,
	 * so it still maps to a property named attachment.
	 */
	public boolean getAttachment() {
		return attachment;
	}

	public void setAttachment(boolean attachment) {
		this.attachment = attachment;
	}

	public String getFinishedAt() {
		return finishedAt;
	}

	public void setFinishedAt(String finishedAt) {
		this.finishedAt = finishedAt;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public void setPhotograph(String photograph) {
		this.photograph = photograph;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
