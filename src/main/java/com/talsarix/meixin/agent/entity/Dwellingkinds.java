/*
 * One floor-plan type: counts of bathrooms, bedrooms and living rooms, with name, plan and size as
 * text; all fields are set-only.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 户型。
 */
public class Dwellingkinds implements Serializable {

	private int baths;

	private int beds;

	private int living;

	private String name;

	private String plan;

	/**
	 * size is a String, so its units and format stay exactly as given.
	 */
	private String size;

	public void setBaths(int baths) {
		this.baths = baths;
	}

	public void setBeds(int beds) {
		this.beds = beds;
	}

	public void setLiving(int living) {
		this.living = living;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPlan(String plan) {
		this.plan = plan;
	}

	public void setSize(String size) {
		this.size = size;
	}

}
