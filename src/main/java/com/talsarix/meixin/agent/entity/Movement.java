/*
 * Holds one project update entry: a title, content, an icon string, a link and an id.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 项目动态。
 */
public class Movement implements Serializable {

	private String content;

	private String icon;

	private String title;

	private int id;

	/**
	 * link stores the string as given; nothing here checks that it is a well-formed URL, and it
	 * stays null until set.
	 */
	private String link;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLink() {
		return link;
	}
}
