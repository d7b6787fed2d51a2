/*
 * Extracts the error code and message from a server response into a CodeMessage, checking only
 * that each key exists, so an explicit JSON null under error makes getInt throw JSONException.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.CodeMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

	public static CodeMessage parseError(JSONObject jsonObj) throws JSONException {
		CodeMessage codeMessage = new CodeMessage();
		if(jsonObj.has("error")) {
			codeMessage.setCode(jsonObj.getInt("error"));
		}

		if(jsonObj.has("message")) {
			codeMessage.setMessage(jsonObj.getString("message"));
		}

		return codeMessage;
	}
}
