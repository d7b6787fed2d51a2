package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Province;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionListParser {
	/**
	 * Returns null when "area" is missing or JSON null. Otherwise each element goes through
	 * SimpleItemParser, in array order.
	 */
	public static Container<Province> parseRegionList(JSONObject jsonObject) throws JSONException {
		Container<Province> container = null;
		if (jsonObject.has("area") && !jsonObject.isNull("area")) {
			container = new Container<Province>();
			JSONArray jA_area = jsonObject.getJSONArray("area");
			for (int i = 0; i < jA_area.length(); i++) {
				Province item = SimpleItemParser.parse(jA_area.getJSONObject(i));
				container.add(item);
			}
		}
		return container;
	}
}
