/*
 * Holds a member's real name, identity card number, a flag for whether a payment password exists,
 * a numeric caches value and a container of currency accounts.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 会员的实名、交易密码与账户信息。
 */
public class Member implements Serializable {

	private String identityCard;

	private String realName;

	/**
	 * Only whether a payment password exists is kept here; the class has no field for the password
	 * itself.
	 */
	private boolean payPasswordExist;

	private double caches;

	private Container<CurrencyAccount> currencyAccounts;

	public String getIdentityCard() {
		return identityCard;
	}

	public void setIdentityCard(String identityCard) {
		this.identityCard = identityCard;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public boolean isPayPasswordExist() {
		return payPasswordExist;
	}

	public void setPayPasswordExist(boolean payPasswordExist) {
		this.payPasswordExist = payPasswordExist;
	}

	public void setCaches(double caches) {
		this.caches = caches;
	}

	public void setCurrencyAccounts(Container<CurrencyAccount> currencyAccounts) {
		this.currencyAccounts = currencyAccounts;
	}

}
