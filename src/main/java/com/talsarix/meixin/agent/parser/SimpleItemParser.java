/*
 * Reads an id and name pair into a Province, setting each only when its key is present and not
 * JSON null.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Province;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleItemParser {

	public static Province parse(JSONObject jObject) throws JSONException {
		Province item = new Province();
		if(jObject.has("id") && !jObject.isNull("id"))
			item.setProvinceId(jObject.getInt("id"));
		if(jObject.has("name") && !jObject.isNull("name"))
			item.setProvinceName(jObject.getString("name"));
		return item;
	}
}
