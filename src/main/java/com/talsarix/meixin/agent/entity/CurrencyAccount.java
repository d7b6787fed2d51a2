/*
 * Balance of one currency account together with that currency's code, id, name, sign and rate,
 * plus income and investment totals for it. The balance, code, id, name and sign can be read back;
 * the rate and both totals are set-only.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 某一币种的账户。
 */
public class CurrencyAccount implements Serializable {

	private double cashes;

	private String currencyCode;

	private int currencyId;

	private String currencyName;

	private String currencySign;

	/**
	 * The rate is stored in each account, separate from any Currency object.
	 */
	private double currencyRate;

	/**
	 * These totals cover one currency; Account holds the overall totals.
	 */
	private double totalIncome;

	private double totalInvest;

	public double getCashes() {
		return cashes;
	}

	public void setCashes(double cashes) {
		this.cashes = cashes;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public int getCurrencyId() {
		return currencyId;
	}

	public void setCurrencyId(int currencyId) {
		this.currencyId = currencyId;
	}

	public String getCurrencyName() {
		return currencyName;
	}

	public void setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
	}

	public String getCurrencySign() {
		return currencySign;
	}

	public void setCurrencySign(String currencySign) {
		this.currencySign = currencySign;
	}

	public void setCurrencyRate(double currencyRate) {
		this.currencyRate = currencyRate;
	}

	public void setTotalIncome(double totalIncome) {
		this.totalIncome = totalIncome;
	}

	public void setTotalInvest(double totalInvest) {
		this.totalInvest = totalInvest;
	}

}
