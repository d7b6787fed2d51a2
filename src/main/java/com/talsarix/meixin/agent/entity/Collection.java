/*
 * One saved favourite, covering text, pictures, audio, a location and a source, with an int type.
 * The sixteen fields from address through type have getters and setters; imageIndex, latlngImage,
 * name, sourceId, sourceType and url are set-only.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 收藏的一条内容。
 */
public class Collection implements Serializable {

	private String address;

	private String audio;

	private String brief;

	/**
	 * The creation time is kept as text and not parsed here.
	 */
	private String createAt;

	private int creatorId;

	private int id;

	/**
	 * image, largeImage, sourceImage and thumbImage are separate address strings; nothing here
	 * derives one from another.
	 */
	private String image;

	private String largeImage;

	/**
	 * lat and lng are doubles that stay 0.0 if never set.
	 */
	private double lat;

	private double lng;

	private String origin;

	private String sourceImage;

	private String text;

	private String thumbImage;

	private String title;

	/**
	 * type holds an int code that this class does not interpret.
	 */
	private int type;

	/**
	 * imageIndex is a set-only int, 0 until set.
	 */
	private int imageIndex;

	private String latlngImage;

	private String name;

	/**
	 * sourceId and sourceType pair an id with a type code; both are set-only.
	 */
	private int sourceId;

	private int sourceType;

	private String url;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getCreateAt() {
		return createAt;
	}

	public void setCreateAt(String createAt) {
		this.createAt = createAt;
	}

	public int getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(int creatorId) {
		this.creatorId = creatorId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLargeImage() {
		return largeImage;
	}

	public void setLargeImage(String largeImage) {
		this.largeImage = largeImage;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getSourceImage() {
		return sourceImage;
	}

	public void setSourceImage(String sourceImage) {
		this.sourceImage = sourceImage;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getThumbImage() {
		return thumbImage;
	}

	public void setThumbImage(String thumbImage) {
		this.thumbImage = thumbImage;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setImageIndex(int imageIndex) {
		this.imageIndex = imageIndex;
	}

	public void setLatlngImage(String latlngImage) {
		this.latlngImage = latlngImage;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
