/*
 * Builds a Digest from a banner JSON object by copying its title, subtitle, photograph and url
 * strings; any key that is missing or JSON null skips its setter, so that property keeps the value
 * a new Digest starts with.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Digest;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerParser2 {

	public static Digest parseBanner(JSONObject jsonObj)
			throws JSONException {
		Digest banner = new Digest();

		if (jsonObj.has("title") && !jsonObj.isNull("title")) {
			banner.setTitle(jsonObj.getString("title"));
		}
		
		if (jsonObj.has("subtitle") && !jsonObj.isNull("subtitle")) {
			banner.setSubtitle(jsonObj.getString("subtitle"));
		}
		
		if (jsonObj.has("photograph") && !jsonObj.isNull("photograph")) {
			banner.setPhotograph(jsonObj.getString("photograph"));
		}
		
		if (jsonObj.has("url") && !jsonObj.isNull("url")) {
			banner.setUrl(jsonObj.getString("url"));
		}
		

		
		return banner;
	}
}
