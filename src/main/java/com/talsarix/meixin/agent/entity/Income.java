/*
 * Records one income amount as a double together with its date, which is kept as an unparsed
 * string.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 一笔投资收益。
 */
public class Income implements Serializable {

	private double amount;

	private String date;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
