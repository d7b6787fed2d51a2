/*
 * Turns one page of comments into a list, recording page_count as the total page number and
 * parsing each element of the comments array with CommentParser, in array order.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.RealtyComment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentPageParser {

	public static Container<RealtyComment> parse(JSONObject jObject) throws JSONException {
		Container<RealtyComment> container = new Container<RealtyComment>();
		if(jObject.has("page_count")&&!jObject.isNull("page_count"))
			container.setTotalPage(jObject.getInt("page_count"));
		if(jObject.has("comments") && !jObject.isNull("comments")){
			 JSONArray jsonArray = jObject.getJSONArray("comments");
			 // An absent, null or empty comments array yields an empty list, which still carries
			 // the page count when one was given.
			 if(jsonArray.length()>0){
				 for (int index = 0; index < jsonArray.length(); index++) {
					 JSONObject temp = jsonArray.getJSONObject(index);
					 container.add(CommentParser.parse(temp));
				 }
			 }
		}
		return container;
	}
}
