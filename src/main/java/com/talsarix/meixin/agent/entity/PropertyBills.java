/*
 * Serializable record of one month's bills for a property: a Container of Bill entries, the month
 * as text and a price, with plain accessors and no checks, so bills stays null until set.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 房产一个月的账单。
 */
public class PropertyBills implements Serializable {

	private Container<Bill> bills;

	private String month;

	private double price;

	public Container<Bill> getBills() {
		return bills;
	}

	public void setBills(Container<Bill> bills) {
		this.bills = bills;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

}
