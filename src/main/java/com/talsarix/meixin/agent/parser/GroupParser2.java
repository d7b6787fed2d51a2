/*
 * Builds a Group from one group JSON object. Each key is copied only when present and non-null, so
 * partial payloads keep the Group's defaults. The members array is parsed through
 * UserParser.parseUser into a Container of User.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Group;
import com.talsarix.meixin.agent.entity.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupParser2 {
	public static Group parseGroup(JSONObject json) throws JSONException {
		Group group = new Group();
		
		if (json.has("id") && !json.isNull("id")) {
			group.setGroupId(json.getInt("id"));
		}
		if (json.has("name") && !json.isNull("name")) {
			group.setName(json.getString("name"));
		}
		if (json.has("creator_id") && !json.isNull("creator_id")) {
			group.setCreatorId(json.getInt("creator_id"));
		}
		if (json.has("members_count") && !json.isNull("members_count")) {
			group.setMembersCount(json.getInt("members_count"));
		}
		if (json.has("created_at") && !json.isNull("created_at")) {
			group.setCreatedAt(json.getString("created_at"));
		}
		if (json.has("saved") && !json.isNull("saved")) {
			group.setSaved(json.getBoolean("saved"));
		}
		// The JSON keys and setter names differ here (set_name feeds setRenamed, header_image_url
		// feeds setAvatar), so trace a field by its key.
		if (json.has("set_name") && !json.isNull("set_name")) {
			group.setRenamed(json.getBoolean("set_name"));
		}
		if (json.has("header_image_url") && !json.isNull("header_image_url")) {
			group.setAvatar(json.getString("header_image_url"));
		}
		if (json.has("can_send_message") && !json.isNull("can_send_message")) {
			group.setSendMsgState(json.getBoolean("can_send_message"));
		}
		if (json.has("can_push_message") && !json.isNull("can_push_message")) {
			group.setPushMsgState(json.getBoolean("can_push_message"));
		}
		// Members is set even for an empty array, giving an empty container; a member that fails
		// to parse throws out of the whole group.
		if (json.has("members") && !json.isNull("members")) {
			JSONArray array = json.getJSONArray("members");
			Container<User> members = new Container<User>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonMember = array.getJSONObject(i);
				User member = UserParser.parseUser(jsonMember);
				members.add(member);
			}
			group.setMembers(members);
		}
		
		return group;
	}
}
