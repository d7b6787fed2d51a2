/*
 * The choices offered when adding a bank card: a list of banks and a list of provinces, both
 * readable and writable.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 添加银行卡时可选的省份与银行。
 */
public class BankCardOption implements Serializable {

	/**
	 * Banks use the Province type as well, so a bank is read through the same accessors as a
	 * province.
	 */
	private Container<Province> banks;

	private Container<Province> provinces;

	public Container<Province> getBanks() {
		return banks;
	}

	public void setBanks(Container<Province> banks) {
		this.banks = banks;
	}

	public Container<Province> getProvinces() {
		return provinces;
	}

	public void setProvinces(Container<Province> provinces) {
		this.provinces = provinces;
	}

}
