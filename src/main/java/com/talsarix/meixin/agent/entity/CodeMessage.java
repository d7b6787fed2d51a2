package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 接口返回的错误码（"error"）与提示（"message"）。
 */
public class CodeMessage implements Serializable {

	private int code;

	private String message;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * The same value as getCode(), for handlers that build an ApiException(code, message).
	 */
	public int getErrorCode() {
		return code;
	}

	/**
	 * The same value as getMessage().
	 */
	public String getException() {
		return message;
	}

}
