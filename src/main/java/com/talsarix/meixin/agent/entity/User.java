/*
 * Serializable user record with profile, contact and flag fields behind plain accessors. Two
 * methods derive values: getDisplayName walks a fixed fallback order over alias, nickName,
 * registerName, mobile and email, and getMaskedContact hands mobile or email to DataMaskUtils for
 * masking. Both treat null and empty strings alike through TextUtils.isEmpty.
 */
package com.talsarix.meixin.agent.entity;

import android.text.TextUtils;

import com.talsarix.meixin.agent.util.DataMaskUtils;

import java.io.Serializable;

/**
 * 用户：好友、群成员、好友请求者或当前登录用户。
 */
public class User implements Serializable {

	private boolean canPushMessage;

	private String alias;

	private String avatar;

	private String contactsName;

	private String contactsPhone;

	private String countryCode;

	private String email;

	/**
	 * Stored as an int code with no range check; the class gives no meaning to its values.
	 */
	private int gender;

	private int groupId;

	private String mobile;

	private String nickName;

	private String password;

	private String registerName;

	private String role;

	private String sign;

	private String sort;

	/**
	 * userId and id are separate ints: setId never touches userId, so the two can differ and both
	 * default to 0.
	 */
	private int userId;

	private String verifyMessage;

	private boolean friend;

	private boolean needConfirm;

	/**
	 * Plain mutable flag on the record; setSelected changes only this object, so two User
	 * instances for the same person can hold different values.
	 */
	private boolean selected;

	private int id;

	public boolean canPushMessageFlag() {
		return canPushMessage;
	}

	public void setCanPushMessage(boolean canPushMessage) {
		this.canPushMessage = canPushMessage;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContactsName() {
		return contactsName;
	}

	public void setContactsName(String contactsName) {
		this.contactsName = contactsName;
	}

	public String getContactsPhone() {
		return contactsPhone;
	}

	public void setContactsPhone(String contactsPhone) {
		this.contactsPhone = contactsPhone;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRegisterName() {
		return registerName;
	}

	public void setRegisterName(String registerName) {
		this.registerName = registerName;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getVerifyMessage() {
		return verifyMessage;
	}

	public void setVerifyMessage(String verifyMessage) {
		this.verifyMessage = verifyMessage;
	}

	public boolean isFriend() {
		return friend;
	}

	public void setFriend(boolean friend) {
		this.friend = friend;
	}

	public boolean isNeedConfirm() {
		return needConfirm;
	}

	public void setNeedConfirm(boolean needConfirm) {
		this.needConfirm = needConfirm;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 显示名：别名 > 昵称 > 注册名 > 手机号 > 邮箱 > 无名氏。空字符串视为没有。
	 */
	public String getDisplayName() {
		// Checks run in order and the first non-empty value wins. For example, alias "" and
		// nickName "Sky" give "Sky", because TextUtils.isEmpty treats both null and "" as missing.
		if (!TextUtils.isEmpty(alias)) {
			return alias;
		} else if (!TextUtils.isEmpty(nickName)) {
			// Mobile and email come after the three name fields, so a user with any name set never
			// shows contact data as the display name.
			return nickName;
		} else if (!TextUtils.isEmpty(registerName)) {
			return registerName;
		} else if (!TextUtils.isEmpty(mobile)) {
			return mobile;
		} else if (!TextUtils.isEmpty(email)) {
			return email;
		}
		// Reached only when all five fields are null or empty, so this method never returns null.
		return "无名氏";
	}

	/**
	 * 打码后的手机号，没有手机号时为打码后的邮箱，两者都没有时为 null。
	 */
	public String getMaskedContact() {
		// Mobile takes precedence: a user with both gets only the masked mobile, and email is
		// consulted only when mobile is null or empty.
		if (!TextUtils.isEmpty(mobile)) {
			return DataMaskUtils.maskMiddle(mobile);
		} else if (!TextUtils.isEmpty(email)) {
			return DataMaskUtils.maskEmail(email);
		}
		// Null rather than a fallback text, so callers must check before display, unlike
		// getDisplayName, which always returns a string.
		return null;
	}

}
