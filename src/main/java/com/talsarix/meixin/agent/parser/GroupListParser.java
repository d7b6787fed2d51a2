/*
 * Converts the groups array of a response into a Container of Group, parsing each element with
 * GroupParser2.parseGroup in array order.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Group;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupListParser {
	public static Container<Group> parseGroups(JSONObject json) throws JSONException {
		// Null when groups is absent or JSON null; an empty array gives an empty container.
		Container<Group> groups = null;
		if (json.has("groups") && !json.isNull("groups")) {
			JSONArray array = json.getJSONArray("groups");
			groups = new Container<Group>();
			for (int i =0; i < array.length(); i++) {
				JSONObject jsonGroup = array.getJSONObject(i);
				
				Group group = GroupParser2.parseGroup(jsonGroup);
				groups.add(group);
			}
		}
		return groups;
	}
}
