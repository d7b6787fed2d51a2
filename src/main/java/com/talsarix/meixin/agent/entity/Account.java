/*
 * Summary of the user's money, one CurrencyAccount per currency plus an investment count and
 * overall totals. Only the per-currency list can be read back; the count and the three totals are
 * set-only.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 账户汇总：各币种账户与投资、收益合计。
 */
public class Account implements Serializable {

	/**
	 * Stays null until set; callers iterating it must check.
	 */
	private Container<CurrencyAccount> currencyAccounts;

	private int investCount;

	private double memberCashes;

	private double totalIncome;

	private double totalInvest;

	public Container<CurrencyAccount> getCurrencyAccounts() {
		return currencyAccounts;
	}

	public void setCurrencyAccounts(Container<CurrencyAccount> currencyAccounts) {
		this.currencyAccounts = currencyAccounts;
	}

	public void setInvestCount(int investCount) {
		this.investCount = investCount;
	}

	public void setMemberCashes(double memberCashes) {
		this.memberCashes = memberCashes;
	}

	public void setTotalIncome(double totalIncome) {
		this.totalIncome = totalIncome;
	}

	public void setTotalInvest(double totalInvest) {
		this.totalInvest = totalInvest;
	}

}
