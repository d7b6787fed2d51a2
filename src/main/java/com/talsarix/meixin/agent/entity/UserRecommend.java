/*
 * Serializable record for a recommended or searched user, with dName, a header image url,
 * nickName, account dates, contact fields, role, flags and a sign, all stored as given.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 推荐或搜索到的用户。
 */
public class UserRecommend implements Serializable {

	/**
	 * Kept separate from nickName and name; none is derived from another, so each must be set on
	 * its own.
	 */
	private String dName;

	private String headerImageUrl;

	private String nickName;

	/**
	 * activatedAt and createdAt are strings, not parsed dates, so any text is accepted unchanged.
	 */
	private String activatedAt;

	private String createdAt;

	private String email;

	/**
	 * Defaults to 0 until setId is called, so a 0 read from getId cannot be told apart from an
	 * unset id.
	 */
	private int id;

	private String mobile;

	private String name;

	private String role;

	private boolean root;

	private int sex;

	private String sign;

	private boolean verifyWhenFollow;

	public String getDName() {
		return dName;
	}

	public void setDName(String dName) {
		this.dName = dName;
	}

	public String getHeaderImageUrl() {
		return headerImageUrl;
	}

	public void setHeaderImageUrl(String headerImageUrl) {
		this.headerImageUrl = headerImageUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setActivatedAt(String activatedAt) {
		this.activatedAt = activatedAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setRoot(boolean root) {
		this.root = root;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setVerifyWhenFollow(boolean verifyWhenFollow) {
		this.verifyWhenFollow = verifyWhenFollow;
	}

}
