/*
 * Serializable app version record: download url, mustUpdate, new-feature text, version, plus an
 * id, identifier, modified time, name and platform, all held as strings.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 应用版本信息。
 */
public class Version implements Serializable {

	private String downloadUrl;

	/**
	 * A String rather than a boolean, so whoever reads it has to interpret the text; no parsing
	 * happens here.
	 */
	private String mustUpdate;

	private String newFeatures;

	/**
	 * Also a string, so comparing versions by string order can disagree with numeric order: "1.10"
	 * sorts before "1.9".
	 */
	private String version;

	/**
	 * A String here, unlike the int ids in the other records.
	 */
	private String id;

	private String identifier;

	private String modifiedAt;

	private String name;

	private String platform;

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getMustUpdate() {
		return mustUpdate;
	}

	public void setMustUpdate(String mustUpdate) {
		this.mustUpdate = mustUpdate;
	}

	public String getNewFeatures() {
		return newFeatures;
	}

	public void setNewFeatures(String newFeatures) {
		this.newFeatures = newFeatures;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setModifiedAt(String modifiedAt) {
		this.modifiedAt = modifiedAt;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

}
