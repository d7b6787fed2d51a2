/*
 * The nonce and signature returned by the official authorization login, both plain strings with a
 * getter and a setter.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 官方授权登录返回的随机数与签名。
 */
public class AuthO implements Serializable {

	private String nonce;

	private String sign;

	public String getNonce() {
		return nonce;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

}
