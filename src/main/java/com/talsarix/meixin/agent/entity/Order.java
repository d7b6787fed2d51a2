/*
 * Holds one funding order: an amount, a quantity, the related Funding, an id and a memberCashes
 * value, all read and written through direct accessors.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 融资订单。
 */
public class Order implements Serializable {

	/**
	 * amount and memberCashes are doubles that default to 0.0; nothing here compares or checks one
	 * against the other.
	 */
	private double amount;

	private Funding funding;

	private int id;

	private double memberCashes;

	private int num;

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setFunding(Funding funding) {
		this.funding = funding;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMemberCashes(double memberCashes) {
		this.memberCashes = memberCashes;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getId() {
		return id;
	}

	public double getAmount() {
		return amount;
	}

	public double getMemberCashes() {
		return memberCashes;
	}

	public Funding getFunding() {
		return funding;
	}
}
