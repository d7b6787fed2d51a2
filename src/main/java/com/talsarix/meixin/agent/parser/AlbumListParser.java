/*
 * Turns a response whose data key holds an array of album objects into a Container of
 * HouseGallery, parsing each element with AlbumParser.parseAlbum in array order.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.HouseGallery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumListParser {
	public static Container<HouseGallery> parseAlbums(JSONObject json) throws JSONException {
		// Stays null when data is absent, so callers can tell a missing key from an empty array.
		Container<HouseGallery> albums = null;
		if (json.has("data")) {
			albums = new Container<HouseGallery>();
			JSONArray array = json.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonAlbum = array.getJSONObject(i);
				HouseGallery album = AlbumParser.parseAlbum(jsonAlbum);
				albums.add(album);
			}
		}
		
		return albums;
	}
}
