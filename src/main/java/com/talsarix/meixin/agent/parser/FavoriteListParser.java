/*
 * Collects the collections array into a Container, passing each element to
 * MomentParser.parseMoment and keeping array order.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Collection;
import com.talsarix.meixin.agent.entity.Container;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteListParser {
	public static Container<Collection> parseFavoriteList(JSONObject jsonObject) throws JSONException {
		Container<Collection> container = new Container<Collection>();
		// isNull is also true for an absent key, so a missing or null collections value returns an
		// empty Container, never null.
		if (!jsonObject.isNull("collections")) {
			JSONArray jA_collections = jsonObject.getJSONArray("collections");
			for (int i = 0; i < jA_collections.length(); i++) {
				Collection item = MomentParser.parseMoment(jA_collections.getJSONObject(i));
				container.add(item);
			}
		}
		return container;
	}
}
