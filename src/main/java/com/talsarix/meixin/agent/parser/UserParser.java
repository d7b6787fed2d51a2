/*
 * Maps one user JSON object onto a User, renaming several keys to different setters along the way.
 * Examples are name to setRegisterName, sex to setGender, header_image_url to setAvatar, and
 * verify_when_follow to setNeedConfirm. Keys that are absent or JSON null are skipped.
 * UserListParser calls this once per array element.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserParser {
	public static User parseUser(JSONObject jsonObject) throws JSONException {
		User user = new User();
		// id is stored through setUserId. getInt parses numeric strings and truncates fractions,
		// so 12.9 becomes 12.
		if (jsonObject.has("id") && !jsonObject.isNull("id")) {
			user.setUserId(jsonObject.getInt("id"));
		}
		// The JSON name key fills the register name, and nick_name and alias follow as separate
		// fields.
		if (jsonObject.has("name") && !jsonObject.isNull("name")) {
			user.setRegisterName(jsonObject.getString("name"));
		}
		if (jsonObject.has("nick_name") && !jsonObject.isNull("nick_name")) {
			user.setNickName(jsonObject.getString("nick_name"));
		}
		if (jsonObject.has("alias") && !jsonObject.isNull("alias")) {
			user.setAlias(jsonObject.getString("alias"));
		}
		// sex arrives as an int and is stored unchanged as the gender.
		if (jsonObject.has("sex") && !jsonObject.isNull("sex")) {
			user.setGender(jsonObject.getInt("sex"));
		}
		if (jsonObject.has("header_image_url") && !jsonObject.isNull("header_image_url")) {
			user.setAvatar(jsonObject.getString("header_image_url"));
		}
		if (jsonObject.has("email") && !jsonObject.isNull("email")) {
			user.setEmail(jsonObject.getString("email"));
		}
		if (jsonObject.has("mobile") && !jsonObject.isNull("mobile")) {
			user.setMobile(jsonObject.getString("mobile"));
		}
		if (jsonObject.has("sign") && !jsonObject.isNull("sign")) {
			user.setSign(jsonObject.getString("sign"));
		}
		if (jsonObject.has("role") && !jsonObject.isNull("role")) {
			user.setRole(jsonObject.getString("role"));
		}
		if (jsonObject.has("country_code") && !jsonObject.isNull("country_code")) {
			user.setCountryCode(jsonObject.getString("country_code"));
		}
		// The four boolean keys use getBoolean, which throws on values other than true/false or
		// their string forms. These are verify_when_follow, is_friend, can_push_message and the
		// like.
		if (jsonObject.has("verify_when_follow") && !jsonObject.isNull("verify_when_follow")) {
			user.setNeedConfirm(jsonObject.getBoolean("verify_when_follow"));
		}
		if (jsonObject.has("verify_message") && !jsonObject.isNull("verify_message")) {
			user.setVerifyMessage(jsonObject.getString("verify_message"));
		}
		if (jsonObject.has("is_friend") && !jsonObject.isNull("is_friend")) {
			user.setFriend(jsonObject.getBoolean("is_friend"));
		}
		// c_name and c_mobile fill the contact name and phone, separately from name and mobile
		// above.
		if (jsonObject.has("c_name") && !jsonObject.isNull("c_name")) {
			user.setContactsName(jsonObject.getString("c_name"));
		}
		if (jsonObject.has("c_mobile") && !jsonObject.isNull("c_mobile")) {
			user.setContactsPhone(jsonObject.getString("c_mobile"));
		}
		if (jsonObject.has("can_push_message") && !jsonObject.isNull("can_push_message")) {
			user.setCanPushMessage(jsonObject.getBoolean("can_push_message"));
		}
		return user;
	}
}
