/*
 * Copies one member JSON object onto a UserRecommend field by field. It skips every key that is
 * absent or JSON null. The method is called once per element by MemberListParser. A value of the
 * wrong type, such as a non-numeric sex, throws JSONException and aborts the whole list that
 * called it.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.UserRecommend;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberParser {
	public static UserRecommend parseMember(JSONObject jsonObject) throws JSONException {
		UserRecommend userRecommend = new UserRecommend();
		// d_name and name are separate keys, stored by setDName and setName respectively.
		if (jsonObject.has("d_name") && !jsonObject.isNull("d_name")) {
			userRecommend.setDName(jsonObject.getString("d_name"));
		}
		if (jsonObject.has("name") && !jsonObject.isNull("name")) {
			userRecommend.setName(jsonObject.getString("name"));
		}
		if (jsonObject.has("nick_name") && !jsonObject.isNull("nick_name")) {
			userRecommend.setNickName(jsonObject.getString("nick_name"));
		}
		if (jsonObject.has("created_at") && !jsonObject.isNull("created_at")) {
			userRecommend.setCreatedAt(jsonObject.getString("created_at"));
		}
		if (jsonObject.has("activated_at") && !jsonObject.isNull("activated_at")) {
			userRecommend.setActivatedAt(jsonObject.getString("activated_at"));
		}
		// getInt also parses a numeric string, and a value like 3.7 is cut to 3.
		if (jsonObject.has("id") && !jsonObject.isNull("id")) {
			userRecommend.setId(jsonObject.getInt("id"));
		}
		if (jsonObject.has("sign") && !jsonObject.isNull("sign")) {
			userRecommend.setSign(jsonObject.getString("sign"));
		}
		// is_root and verify_when_follow go through getBoolean, which accepts true/false or their
		// string forms, ignoring case. Anything else throws.
		if (jsonObject.has("is_root") && !jsonObject.isNull("is_root")) {
			userRecommend.setRoot(jsonObject.getBoolean("is_root"));
		}
		if (jsonObject.has("mobile") && !jsonObject.isNull("mobile")) {
			userRecommend.setMobile(jsonObject.getString("mobile"));
		}
		if (jsonObject.has("role") && !jsonObject.isNull("role")) {
			userRecommend.setRole(jsonObject.getString("role"));
		}
		if (jsonObject.has("verify_when_follow") && !jsonObject.isNull("verify_when_follow")) {
			userRecommend.setVerifyWhenFollow(jsonObject.getBoolean("verify_when_follow"));
		}
		// sex is kept as the raw int received. No mapping to labels happens here.
		if (jsonObject.has("sex") && !jsonObject.isNull("sex")) {
			userRecommend.setSex(jsonObject.getInt("sex"));
		}
		if (jsonObject.has("email") && !jsonObject.isNull("email")) {
			userRecommend.setEmail(jsonObject.getString("email"));
		}
		if (jsonObject.has("header_image_url") && !jsonObject.isNull("header_image_url")) {
			userRecommend.setHeaderImageUrl(jsonObject.getString("header_image_url"));
		}
		return userRecommend;
	}
}
