/*
 * Converts the location array of a response into a Container of LocationBody, one entry per
 * element via LocationBodyParser.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.LocationBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationListParser {
	public static Container<LocationBody> parseLocations(JSONObject json) throws JSONException {
		Container<LocationBody> locations = null;
		
		// There is no has check, so a missing location key throws. An empty array returns null
		// rather than an empty container.
		JSONArray array = json.getJSONArray("location");
		if (array.length() > 0) {
			locations = new Container<LocationBody>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject location = array.getJSONObject(i);
				LocationBody locationBody = LocationBodyParser.parseLocationBody(location);
				
				locations.add(locationBody);
			}
		}
		return locations;
	}
}
