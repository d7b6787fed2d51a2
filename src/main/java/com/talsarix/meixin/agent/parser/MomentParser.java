/*
 * Maps a shared moment JSON object onto a Collection. Top-level keys give the share's source,
 * creator, id, type and creation time; a nested body object carries the content, whose text,
 * audio, location, link and nested picture fields are copied one by one. Every key is optional: an
 * absent or JSON null value skips its setter, so the returned Collection holds only the fields the
 * payload supplied.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class MomentParser {

	public static Collection parseMoment(JSONObject jsonObj) throws JSONException {

		Collection collection = new Collection();

		/** 分享来源id **/
		if (jsonObj.has("source_id") && !jsonObj.isNull("source_id")) {
			// source_id, like the other integer fields here, goes through getInt, which accepts a
			// number or numeric string and throws JSONException for anything else.
			collection.setSourceId(jsonObj.getInt("source_id"));
		}
		
		/** 分享 来源类型 **/
		if (jsonObj.has("source_type") && !jsonObj.isNull("source_type")) {
			collection.setSourceType(jsonObj.getInt("source_type"));
		}
		
		/** 分享  创建者 **/
		if (jsonObj.has("creator_id") && !jsonObj.isNull("creator_id")) {
			collection.setCreatorId(jsonObj.getInt("creator_id"));
		}
		
		
		/** id **/
		if (jsonObj.has("id") && !jsonObj.isNull("id")) {
			collection.setId(jsonObj.getInt("id"));
		}
		
		/** type **/
		if (jsonObj.has("type") && !jsonObj.isNull("type")) {
			collection.setType(jsonObj.getInt("type"));
		}
		
		/** created_at **/
		if (jsonObj.has("created_at") && !jsonObj.isNull("created_at")) {
			// created_at is kept as the raw string; no date parsing happens here.
			collection.setCreateAt(jsonObj.getString("created_at"));
		}
		
		if(jsonObj.has("body") && !jsonObj.isNull("body"))
		{
			// All content fields below are read only when body exists; a body that is present but
			// not an object makes getJSONObject throw JSONException.
			JSONObject bodyObject = jsonObj.getJSONObject("body");
			if(bodyObject.has("text") && !bodyObject.isNull("text"))
			{
				collection.setText(bodyObject.getString("text"));
			}
			
			if(bodyObject.has("picture") && !bodyObject.isNull("picture"))
			{
				// The picture object's source, large, thumb and latlng image strings and its index
				// are set directly on the Collection rather than on a separate picture entity.
				JSONObject pObj = bodyObject.getJSONObject("picture");
				
				/** source **/
				if(pObj.has("source") && !pObj.isNull("source"))
				{
					collection.setSourceImage(pObj.getString("source"));
				}
				
				/** large **/
				if(pObj.has("large") && !pObj.isNull("large"))
				{
					collection.setLargeImage(pObj.getString("large"));
				}
				
				/** thumb **/
				if(pObj.has("thumb") && !pObj.isNull("thumb"))
				{
					collection.setThumbImage(pObj.getString("thumb"));
				}
				
				/** latlng **/
				if(pObj.has("latlng") && !pObj.isNull("latlng"))
				{
					collection.setLatlngImage(pObj.getString("latlng"));
				}
				
				/** index **/
				if(pObj.has("index") && !pObj.isNull("index"))
				{
					collection.setImageIndex(pObj.getInt("index"));
				}
			}
			
			if(bodyObject.has("audio") && !bodyObject.isNull("audio"))
			{
				collection.setAudio(bodyObject.getString("audio"));
			}
			
			if(bodyObject.has("name") && !bodyObject.isNull("name"))
			{
				collection.setName(bodyObject.getString("name"));
			}
			
			if(bodyObject.has("address") && !bodyObject.isNull("address"))
			{
				collection.setAddress(bodyObject.getString("address"));
			}
			
			if(bodyObject.has("image") && !bodyObject.isNull("image"))
			{
				collection.setImage(bodyObject.getString("image"));
			}
			
			if(bodyObject.has("title") && !bodyObject.isNull("title"))
			{
				collection.setTitle(bodyObject.getString("title"));
			}
			
			/** lat **/
			if(bodyObject.has("lat") && !bodyObject.isNull("lat"))
			{
				// lat and lng are read as doubles and set independently, so a body with only one
				// of them yields a Collection with just that coordinate set.
				collection.setLat(bodyObject.getDouble("lat"));
			}
			
			/** lng **/
			if(bodyObject.has("lng") && !bodyObject.isNull("lng"))
			{
				collection.setLng(bodyObject.getDouble("lng"));
			}
			
			
			/** origin **/
			if(bodyObject.has("origin") && !bodyObject.isNull("origin"))
			{
				collection.setOrigin(bodyObject.getString("origin"));
			}
			
			/** url **/
			if(bodyObject.has("url") && !bodyObject.isNull("url"))
			{
				collection.setUrl(bodyObject.getString("url"));
			}
			
			/** brief **/
			if(bodyObject.has("brief") && !bodyObject.isNull("brief"))
			{
				collection.setBrief(bodyObject.getString("brief"));
			}
		}
		
		return collection;
	}
}
