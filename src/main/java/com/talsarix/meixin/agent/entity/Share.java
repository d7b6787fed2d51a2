/*
 * Serializable share payload of title, brief text, image and url, each a plain string that is set
 * and read back unchanged; nothing fills defaults, so unset fields stay null.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 分享内容。
 */
public class Share implements Serializable {

	private String brief;

	private String image;

	private String title;

	private String url;

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public void setImage(String image) {
		this.image = image;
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

	public String getImage() {
		return image;
	}

	public String getBrief() {
		return brief;
	}

	public String getUrl() {
		return url;
	}
}
