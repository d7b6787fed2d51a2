/*
 * Maps the notifications array to a Container of Notice entries in array order, handing each
 * element to NotificationParser.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Notice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListParser {
	public static Container<Notice> parseNotifications(JSONObject jsonObject) throws JSONException{
		// Starts as null, so a missing or null notifications key returns null while an empty array
		// returns an empty container; callers must handle both results.
		Container<Notice> notifications=null;
		if(jsonObject.has("notifications")&&!jsonObject.isNull("notifications")){
			JSONArray array=jsonObject.getJSONArray("notifications");
			notifications=new Container<Notice>();
			for(int i=0;i<array.length();i++){
				notifications.add(NotificationParser.parseNotification(array.getJSONObject(i)));
			}
		}
		return notifications;
	}
}
