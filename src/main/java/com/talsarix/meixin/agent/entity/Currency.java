/*
 * A currency: sign, code, id, name and exchange rate. Only the sign can be read back; the rest are
 * set-only.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 币种。
 */
public class Currency implements Serializable {

	private String sign;

	private String code;

	private int id;

	private String name;

	/**
	 * A double, so any amount converted with it carries binary floating-point rounding.
	 */
	private double rate;

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

}
