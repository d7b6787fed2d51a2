/*
 * An ebook or attachment: cover, legend and path, each a string with a getter and a setter.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 电子书或附件。
 */
public class Ebook implements Serializable {

	private String cover;

	private String legend;

	/**
	 * Kept as given; nothing here tells a local path from a remote address.
	 */
	private String path;

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getLegend() {
		return legend;
	}

	public void setLegend(String legend) {
		this.legend = legend;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
