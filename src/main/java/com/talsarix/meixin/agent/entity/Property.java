/*
 * Serializable record of one owned property, holding its currency, sale flag, rent, price, address
 * and several earnings and expense figures as plain fields. It extends Placeholder and adds no
 * logic of its own, so every value is stored exactly as set, with no range or null checks.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 我的一处房产。
 */
public class Property extends Placeholder implements Serializable {

	private Currency currency;

	/**
	 * Separate from earnings below: setting one never changes the other, so getEarning returns
	 * only what setEarning stored.
	 */
	private double earning;

	private int id;

	private String image;

	/**
	 * Stored as an int rather than a boolean, so any integer is kept as given; the class itself
	 * attaches no meaning to its values.
	 */
	private int isSelled;

	private double monthRent;

	private String name;

	private double price;

	private String address;

	private double avgPrice;

	private String description;

	private double earnings;

	private double expense;

	private double rentalEarnings;

	private double tradeEarnings;

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public double getEarning() {
		return earning;
	}

	public void setEarning(double earning) {
		this.earning = earning;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getIsSelled() {
		return isSelled;
	}

	public void setIsSelled(int isSelled) {
		this.isSelled = isSelled;
	}

	public double getMonthRent() {
		return monthRent;
	}

	public void setMonthRent(double monthRent) {
		this.monthRent = monthRent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAvgPrice(double avgPrice) {
		this.avgPrice = avgPrice;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEarnings(double earnings) {
		this.earnings = earnings;
	}

	public void setExpense(double expense) {
		this.expense = expense;
	}

	public void setRentalEarnings(double rentalEarnings) {
		this.rentalEarnings = rentalEarnings;
	}

	public void setTradeEarnings(double tradeEarnings) {
		this.tradeEarnings = tradeEarnings;
	}

}
