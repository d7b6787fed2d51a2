/*
 * Builds a Container of User from the users array, parsing each element with UserParser.parseUser.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListParser {
	public static Container<User> parseUserList(JSONObject jsonObject) throws JSONException {
		Container<User> container = null;
		// A missing or JSON-null users key returns null, unlike FavoriteListParser, which returns
		// an empty Container in that case.
		if (!jsonObject.isNull("users")) {
			container = new Container<User>();
			JSONArray jA_users = jsonObject.getJSONArray("users");
			for (int i = 0; i < jA_users.length(); i++) {
				User user = UserParser.parseUser(jA_users.getJSONObject(i));
				container.add(user);
			}
		}
		return container;
	}
}
