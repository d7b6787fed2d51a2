/*
 * A region with an id and a name, both set-only; AbroadCard holds lists of these.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 地区（省、市或国家）。
 */
public class Area implements Serializable {

	private int id;

	private String name;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

}
