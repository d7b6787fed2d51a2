/*
 * Holds one nearby place: its name, address, image string and coordinates.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 附近的一个地点。
 */
public class LocationBody implements Serializable {

	private String address;

	private String name;

	private String image;

	/**
	 * lat and lng are primitive doubles that read 0.0 until they are set, and 0.0 is itself a
	 * valid point, so an unset location cannot be detected from these fields alone.
	 */
	private double lat;

	private double lng;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

}
