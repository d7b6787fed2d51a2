/*
 * Reads an app version record from the profile object of a response into a Version. It returns
 * null when profile is absent or JSON null, so callers must check for null before use.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Version;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionParser {
	
	public static Version parseAppVersion(JSONObject jsonObject) throws JSONException {
		// Starts as null and is only replaced once a profile value exists.
		Version version = null;
		if (jsonObject.has("profile") && !jsonObject.isNull("profile")) {
			version = new Version();
			// The cast raises ClassCastException, not JSONException, if profile holds something
			// other than an object.
			JSONObject json_profile = (JSONObject) jsonObject.get("profile");
			// Inner keys are tested with has alone, so a key present with JSON null still goes to
			// getString. All nine values, including id and must_update, are stored as strings.
			if (json_profile.has("id")) {
				version.setId(json_profile.getString("id"));
			}
			if (json_profile.has("new_features")) {
				version.setNewFeatures(json_profile.getString("new_features"));
			}
			if (json_profile.has("platform")) {
				version.setPlatform(json_profile.getString("platform"));
			}
			if (json_profile.has("download_url")) {
				version.setDownloadUrl(json_profile.getString("download_url"));
			}
			if (json_profile.has("name")) {
				version.setName(json_profile.getString("name"));
			}
			if (json_profile.has("identifier")) {
				version.setIdentifier(json_profile.getString("identifier"));
			}
			if (json_profile.has("modified_at")) {
				version.setModifiedAt(json_profile.getString("modified_at"));
			}
			if (json_profile.has("version")) {
				version.setVersion(json_profile.getString("version"));
			}
			if (json_profile.has("must_update")) {
				version.setMustUpdate(json_profile.getString("must_update"));
			}
		}
		return version;
	}
}
