/*
 * Builds a MemberRight from a chat user JSON object, copying id, nick name, the send-message
 * permission and the header image URL.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.MemberRight;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * to get chat user's info from json
 */
public class ChatUserParser {

    public static MemberRight parseChatUser(JSONObject userObject) throws JSONException{
        MemberRight result = new MemberRight();

        // Each field is set only when its key exists. A key holding JSON null is not skipped here,
        // so it still goes to the typed getter.
        if(userObject.has("id"))
            result.setId(userObject.getInt("id"));
        if(userObject.has("nick_name"))
            result.setName(userObject.getString("nick_name"));
        if(userObject.has("can_send_message"))
            result.setCanSendMsg(userObject.getBoolean("can_send_message"));
        if(userObject.has("header_image_url"))
            result.setHeader(userObject.getString("header_image_url"));

        return result;
    }
}
