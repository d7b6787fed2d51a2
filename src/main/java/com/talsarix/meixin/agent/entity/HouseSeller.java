/*
 * Holds one agent's id, name and avatar string, and serves as the element type of a project's
 * agents container; the int id reads as 0 until setId is called.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 房产经纪人。
 */
public class HouseSeller implements Serializable {

	private String avatar;

	private int id;

	private String name;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
