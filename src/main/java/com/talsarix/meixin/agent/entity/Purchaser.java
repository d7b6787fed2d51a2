/*
 * Serializable record of one buyer in a financing project, with amount, id, mobile, nickname,
 * payment time, portrait and two text lines set through plain setters with no checks.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 融资项目的购买者。
 */
public class Purchaser implements Serializable {

	/**
	 * An int, so only whole amounts fit; a value such as 99.5 must be rounded before setAmount.
	 */
	private int amount;

	private int id;

	private String mobile;

	private String nickname;

	private String payAt;

	private String portrait;

	private String subtitle;

	private String title;

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPayAt(String payAt) {
		this.payAt = payAt;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNickname() {
		return nickname;
	}

	public String getMobile() {
		return mobile;
	}

	public int getAmount() {
		return amount;
	}
}
