/*
 * One line of an account statement: amount, text, date, type and a url. Only url lacks a getter.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 账户流水的一条记录。
 */
public class AccountBill implements Serializable {

	private double amount;

	private String content;

	/**
	 * date is a String, shown or compared as text, never parsed here.
	 */
	private String date;

	/**
	 * type is also a String, so it is matched as text, not as a number.
	 */
	private String type;

	private String url;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
