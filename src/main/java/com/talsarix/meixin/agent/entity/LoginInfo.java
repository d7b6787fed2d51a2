/*
 * Carries the session data returned after login or registration: a token string, a role string, a
 * superior id, a device id and the User it belongs to.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 登录或注册成功后返回的会话信息。
 */
public class LoginInfo implements Serializable {

	private String role;

	private int superiorId;

	private String token;

	/**
	 * Stores the User reference as given; nothing here copies it or checks it.
	 */
	private User userInfo;

	private int deviceId;

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public int getSuperiorId() {
		return superiorId;
	}

	public void setSuperiorId(int superiorId) {
		this.superiorId = superiorId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public User getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(User userInfo) {
		this.userInfo = userInfo;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

}
