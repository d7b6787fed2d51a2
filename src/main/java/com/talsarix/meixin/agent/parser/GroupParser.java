/*
 * Reads a group id and its member list into a RightSet, converting each member object with
 * ChatUserParser.parseChatUser.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.RightSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupParser {

	public static RightSet parse(JSONObject jObject) throws JSONException {
		RightSet rightSet = new RightSet();
		// Only presence is checked here, not JSON null, so a null group_id or members value makes
		// its getter throw JSONException.
		if(jObject.has("group_id"))
			rightSet.setGroupId(jObject.getInt("group_id"));
		if(jObject.has("members")){
			Container members = new Container();
			JSONArray jsonArray = jObject.getJSONArray("members");
			// Member rights stay unset when the array is empty.
			if(jsonArray.length()>0){
				for(int i=0;i<jsonArray.length();i++){
					JSONObject member = jsonArray.getJSONObject(i);
					members.add(ChatUserParser.parseChatUser(member));
				}
				rightSet.setMemberRights(members);
			}
				
		}
		return rightSet;
	}	
}
