/*
 * Reads the city array into a Container of Province, one entry per element, via
 * SimpleItemParser.parse.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Province;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityListParser {
	public static Container<Province> parseCityList(JSONObject jsonObject) throws JSONException {
		// Null is returned when city is absent or JSON null. An empty array returns an empty
		// Container.
		Container<Province> container = null;
		if (jsonObject.has("city") && !jsonObject.isNull("city")) {
			JSONArray j_city = jsonObject.getJSONArray("city");
			container = new Container<Province>();
			for (int i = 0; i < j_city.length(); i++) {
				Province city = SimpleItemParser.parse(j_city.getJSONObject(i));
				container.add(city);
			}
		}
		return container;
	}
}
