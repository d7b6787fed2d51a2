/*
 * Holds a page count, a currency and a container of incomes as plain mutable properties with no
 * validation; equals, hashCode and toString all cover exactly these three fields.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 融资收益。
 */
public class FundingIncome implements Serializable {

	private int pageCount;

	private Currency currency;

	private Container<Income> incomes;

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public Container<Income> getIncomes() {
		return incomes;
	}

	public void setIncomes(Container<Income> incomes) {
		this.incomes = incomes;
	}

	/**
	 * Starts at 1 and folds each field in with 31; with null currency and incomes and pageCount 3
	 * it goes 31, 961, then 29794.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((currency == null) ? 0 : currency.hashCode());
		result = prime * result + ((incomes == null) ? 0 : incomes.hashCode());
		result = prime * result + pageCount;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Uses getClass rather than instanceof, so a subclass instance never equals a
		// FundingIncome, and the cast below cannot fail.
		if (getClass() != obj.getClass()) {
			return false;
		}
		FundingIncome other = (FundingIncome) obj;
		if (currency == null) {
			if (other.currency != null) {
				return false;
			}
		} else if (!currency.equals(other.currency)) {
			return false;
		}
		if (incomes == null) {
			if (other.incomes != null) {
				return false;
			}
		} else if (!incomes.equals(other.incomes)) {
			return false;
		}
		if (pageCount != other.pageCount) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "FundingIncome [pageCount=" + pageCount + ", currency=" + currency + ", incomes=" + incomes + "]";
	}

}
