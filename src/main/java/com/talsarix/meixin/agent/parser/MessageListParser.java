/*
 * Collects the messages array of a sync response into a Container of Message2 built by
 * MessageParser, and stores message_sync_at on the container.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Message2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * function: 消息列表解析处理;<br>
 * 
 */
public class MessageListParser {

    /**
     * function: 解析消息列表;<br>
     */
    public static Container<Message2> parseMessageList(JSONObject dataJson) throws JSONException {
        Container<Message2> mCont = new Container<Message2>();
        // Both keys are tested only with has, so an empty object gives an empty container with no
        // sync time; the container returned is never null.
        if (dataJson.has("message_sync_at")) {
            mCont.setSyncAt(dataJson.getString("message_sync_at"));
        }
        if (dataJson.has("messages")) {
            JSONArray messages = dataJson.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                Message2 message = MessageParser.parseMessage(messages.getJSONObject(i));
                mCont.add(message);
            }
        }
        return mCont;
    }
}
