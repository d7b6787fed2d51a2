/*
 * Maps one album JSON object onto a HouseGallery by copying each known key to its setter and
 * expanding the photos id array into HousePhoto entries; absent keys leave the HouseGallery's
 * defaults.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.HouseGallery;
import com.talsarix.meixin.agent.entity.HousePhoto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumParser {
	public static HouseGallery parseAlbum(JSONObject data) throws JSONException {
		HouseGallery album = new HouseGallery();
		if (data.has("id") && !data.isNull("id")) {
			album.setGalleryId(data.getInt("id"));
		}
		// name, private, created_at and updated_at are checked with has only, so an explicit JSON
		// null reaches the getter; for private, getBoolean then throws and the album, and any list
		// built from it, fails.
		if (data.has("name")) {
			album.setName(data.getString("name"));
		}
		if (data.has("private")) {
			album.setPrivate(data.getBoolean("private"));
		}
		if (data.has("owner_id") && !data.isNull("owner_id")) {
			album.setOwnerId(data.getInt("owner_id"));
		}
		if (data.has("property_id") && !data.isNull("property_id")) {
			album.setPropertyId(data.getInt("property_id"));
		}
		if (data.has("created_at")) {
			album.setCreatedAt(data.getString("created_at"));
		}
		if (data.has("updated_at")) {
			album.setUpdatedAt(data.getString("updated_at"));
		}
		// photos is an array of plain photo id strings. Each becomes a HousePhoto holding only its id,
		// and an empty array still sets an empty container.
		if (data.has("photos") && !data.isNull("photos")) {
			JSONArray array = data.getJSONArray("photos");
			Container<HousePhoto> photos = new Container<HousePhoto>();
			for (int i = 0; i < array.length(); i++) {
				HousePhoto photo = new HousePhoto();
				photo.setPhoto(array.getString(i));
				photos.add(photo);
			}
			album.setPhotos(photos);
		}
		return album;
	}
}
