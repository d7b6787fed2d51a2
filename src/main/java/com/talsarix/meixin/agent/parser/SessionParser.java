/*
 * Parses a login session response into a LoginInfo holding the token, device id, superior id, role
 * and the user, whose nested object is passed to UserParser.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.LoginInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionParser {

    public static LoginInfo parseSession(JSONObject object) throws JSONException {
        LoginInfo result = new LoginInfo();

        if (object.has("token") && !object.isNull("token")) {
            result.setToken(object.getString("token"));
        }
        if (object.has("device_id") && !object.isNull("device_id")) {
            result.setDeviceId(object.getInt("device_id"));
        }
        // The user is parsed only when present and non-null. A JSONException raised while parsing
        // it propagates out of parseSession.
        if (object.has("user") && !object.isNull("user")) {
            result.setUserInfo(UserParser.parseUser(object.getJSONObject("user")));
        }

        // getInt throws JSONException when superior_id or device_id holds a value that is not an
        // integer.
        if(object.has("superior_id") && !object.isNull("superior_id"))
            result.setSuperiorId(object.getInt("superior_id"));
        if(object.has("role") && !object.isNull("role"))
            result.setRole(object.getString("role"));

        return result;
    }
}
