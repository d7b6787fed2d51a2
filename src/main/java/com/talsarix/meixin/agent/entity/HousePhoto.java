/*
 * Wraps a single photo string, which is the element type held in a gallery's photos container.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 相册中的一张照片。
 */
public class HousePhoto implements Serializable {

	private String photo;

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

}
