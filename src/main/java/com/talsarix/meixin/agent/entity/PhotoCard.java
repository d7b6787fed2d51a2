/*
 * Holds one home-page card's title, subtitle, photograph string and target url.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 首页资讯卡片。
 */
public class PhotoCard implements Serializable {

	private String subtitle;

	private String title;

	private String photograph;

	/**
	 * url and photograph are kept as plain strings, with no format check, and stay null until set.
	 */
	private String url;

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

	public void setPhotograph(String photograph) {
		this.photograph = photograph;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
