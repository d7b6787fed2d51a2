/*
 * A bank card for RMB withdrawals: bank name, id, number and default flag can be read back;
 * bankId, city and province are set-only.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 人民币提现用的银行卡。
 */
public class BankCard implements Serializable {

	private String bankName;

	private int id;

	private String number;

	/**
	 * The accessors are isDefault() and setDefault(), so a bean-style mapper sees the property as
	 * "default".
	 */
	private boolean isDefault;

	private int bankId;

	private City city;

	/**
	 * A whole Province object, the same type the add-card options list.
	 */
	private Province province;

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public void setBankId(int bankId) {
		this.bankId = bankId;
	}

	public void setCity(City city) {
		this.city = city;
	}

	public void setProvince(Province province) {
		this.province = province;
	}

}
