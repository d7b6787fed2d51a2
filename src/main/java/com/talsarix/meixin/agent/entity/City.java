/*
 * A city with an id and a name, both set-only; BankCard holds one.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 城市。
 */
public class City implements Serializable {

	private int id;

	private String name;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

}
