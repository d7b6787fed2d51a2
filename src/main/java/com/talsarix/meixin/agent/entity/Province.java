/*
 * Serializable pair of an int id and a name with plain accessors; the same two fields carry
 * whatever list of options a caller fills them with.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 省份，也用于城市与银行选项。
 */
public class Province implements Serializable {

	private int provinceId;

	private String provinceName;

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

}
