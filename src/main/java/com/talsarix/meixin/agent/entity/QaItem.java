/*
 * Serializable card for a question-and-answer entry, holding a title, subtitle, url and photograph
 * string; setters store values as given with no checks, so any field may be null.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 首页问答卡片。
 */
public class QaItem implements Serializable {

	private String subtitle;

	private String title;

	private String url;

	private String photograph;

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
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

	public void setPhotograph(String photograph) {
		this.photograph = photograph;
	}

}
