/*
 * Builds a Container of UserRecommend from the users array, parsing each element with
 * MemberParser.parseMember.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.UserRecommend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberListParser {
	public static Container<UserRecommend> parseMemberList(JSONObject jsonObject) throws JSONException {
		Container<UserRecommend> container = null;
		// Only presence is checked. An absent key returns null, but users set to JSON null makes
		// getJSONArray throw JSONException.
		if (jsonObject.has("users")) {
			container = new Container<UserRecommend>();
			JSONArray jA_users = jsonObject.getJSONArray("users");
			for (int i = 0; i < jA_users.length(); i++) {
				UserRecommend item = MemberParser.parseMember(jA_users.getJSONObject(i));
				container.add(item);
			}
		}
		return container;
	}
}
