/*
 * Wraps each string of the data array in an UploadFile whose name is that string, keeping array
 * order.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.UploadFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringListParser {
	public static Container<UploadFile> parseStringList(JSONObject jsonObject) throws JSONException {
		Container<UploadFile> container = new Container<UploadFile>();
		// data is read without a presence check, so an absent, null or non-array data throws
		// JSONException. An empty array returns an empty Container.
		JSONArray jA_data = jsonObject.getJSONArray("data");
		for (int i = 0; i < jA_data.length(); i++) {
			UploadFile uploadFile = new UploadFile();
			uploadFile.setName(jA_data.getString(i));
			container.add(uploadFile);
		}
		return container;
	}
}
