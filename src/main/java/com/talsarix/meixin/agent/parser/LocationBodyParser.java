/*
 * Turns a location body in JSON into a LocationBody holding latitude, longitude, place name, image
 * and address.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.LocationBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationBodyParser {

    public static LocationBody parseLocationBody(JSONObject object) throws JSONException {
        LocationBody result = new LocationBody();

        // Every key is optional. A missing key or a JSON null leaves that LocationBody field as
        // its constructor set it, so a body without coordinates still parses.
        if (object.has("lat") && !object.isNull("lat")) {
            result.setLat(object.getDouble("lat"));
        }
        if (object.has("lng") && !object.isNull("lng")) {
            result.setLng(object.getDouble("lng"));
        }
        if (object.has("name") && !object.isNull("name")) {
            result.setName(object.getString("name"));
        }
        if (object.has("image") && !object.isNull("image")) {
            result.setImage(object.getString("image"));
        }
        if (object.has("address") && !object.isNull("address")) {
            result.setAddress(object.getString("address"));
        }

        return result;
    }
}
