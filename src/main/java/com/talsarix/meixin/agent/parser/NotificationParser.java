/*
 * Copies the flat integer fields of one notification object into a Notice, skipping any key that
 * is missing or JSON null so its field keeps the default.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Notice;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationParser {
	public static Notice parseNotification(JSONObject jsonObject) throws JSONException{
		Notice notification=new Notice();
		if(jsonObject.has("id")&&!jsonObject.isNull("id"))
			notification.setId(jsonObject.getInt("id"));
		if(jsonObject.has("type")&&!jsonObject.isNull("type"))
			notification.setType(jsonObject.getInt("type"));
		// The key friend_id is stored as the person id, while each of the other ids goes to the
		// setter matching its key name.
		if(jsonObject.has("friend_id")&&!jsonObject.isNull("friend_id"))
			notification.setPersonId(jsonObject.getInt("friend_id"));
		if(jsonObject.has("group_id")&&!jsonObject.isNull("group_id"))
			notification.setGroupId(jsonObject.getInt("group_id"));
		if(jsonObject.has("moment_id")&&!jsonObject.isNull("moment_id"))
			notification.setMomentId(jsonObject.getInt("moment_id"));
		if(jsonObject.has("message_id")&&!jsonObject.isNull("message_id"))
			notification.setMessageId(jsonObject.getInt("message_id"));
		return notification;
	}
}
