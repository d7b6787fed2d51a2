/*
 * Describes one property photo album: its id, its name and a container of HousePhoto entries, plus
 * owner, property, privacy and timestamp values.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 房产相册。
 */
public class HouseGallery implements Serializable {

	private int galleryId;

	private String name;

	private Container<HousePhoto> photos;

	/**
	 * Timestamps are kept as raw strings; nothing here parses them or checks their format.
	 */
	private String createdAt;

	private int ownerId;

	/**
	 * The setter for this flag is named setPrivate, so under JavaBeans naming the property appears
	 * as private rather than isPrivate.
	 */
	private boolean isPrivate;

	private int propertyId;

	private String updatedAt;

	public int getGalleryId() {
		return galleryId;
	}

	public void setGalleryId(int galleryId) {
		this.galleryId = galleryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Container<HousePhoto> getPhotos() {
		return photos;
	}

	public void setPhotos(Container<HousePhoto> photos) {
		this.photos = photos;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

	public void setPropertyId(int propertyId) {
		this.propertyId = propertyId;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

}
