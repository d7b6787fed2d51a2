/*
 * Holds one file entry in a progress item: a name, the file url and a thumbnail url, each a plain
 * string that stays null until set.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 进展中的图片或附件。
 */
public class ProgressModel implements Serializable {

	private String fileUrl;

	private String name;

	private String thumbnailUrl;

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

}
