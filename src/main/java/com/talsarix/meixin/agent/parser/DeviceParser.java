/*
 * Turns a device JSON object into a Device, reading a nested platform object plus the top-level
 * id, model and identifier, each only when present and not JSON null.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Device;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceParser {

	public static Device parseDevice(JSONObject jsonObj) throws JSONException {
		Device device = new Device();
		if(jsonObj.has("platform") && !jsonObj.isNull("platform"))
		{
			// Inside platform, id, name and key are read without presence checks, so a platform
			// object missing any one of them makes parseDevice throw JSONException.
			JSONObject platformObject = jsonObj.getJSONObject("platform");
			device.setPlatformId(platformObject.getInt("id"));
			device.setPlatformName(platformObject.getString("name"));
			device.setPlatformKey(platformObject.getString("key"));
		}
		
		if(jsonObj.has("id") && !jsonObj.isNull("id"))
		{
			device.setDeviceId(jsonObj.getInt("id"));
		}
		
		if(jsonObj.has("model") && !jsonObj.isNull("model"))
		{
			device.setModel(jsonObj.getString("model"));
		}
		
		if(jsonObj.has("identifier") && !jsonObj.isNull("identifier"))
		{
			device.setIdentifier(jsonObj.getString("identifier"));
		}
		
		return device;
	}
}
