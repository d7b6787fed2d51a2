/*
 * The summary page a banner points to: photo, subtitle, title and url. Only url is readable, and
 * ActWebDigest loads it, doing nothing when the "digest" extra is absent.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 轮播图指向的摘要网页。
 */
public class Digest implements Serializable {

	private String photograph;

	private String subtitle;

	private String title;

	private String url;

	public void setPhotograph(String photograph) {
		this.photograph = photograph;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returned as stored; it is null if never set and is passed straight to loadUrl.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
