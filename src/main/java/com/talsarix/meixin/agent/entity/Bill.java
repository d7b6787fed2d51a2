/*
 * One line of a property bill as shown by PropertyBillAdapter2: description, time as text and
 * amount.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 房产账单中的一笔收支。
 */
public class Bill implements Serializable {

	private String content;

	/**
	 * Signed amount; the adapter colours values above 0 orange and 0 or below dark grey.
	 */
	private double expense;

	private String time;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public double getExpense() {
		return expense;
	}

	public void setExpense(double expense) {
		this.expense = expense;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
