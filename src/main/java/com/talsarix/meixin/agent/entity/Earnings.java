/*
 * Wraps the user's list of properties in one object; the list is null until set.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 我的房产列表。
 */
public class Earnings implements Serializable {

	private Container<Property> myProperties;

	public Container<Property> getMyProperties() {
		return myProperties;
	}

	public void setMyProperties(Container<Property> myProperties) {
		this.myProperties = myProperties;
	}

}
