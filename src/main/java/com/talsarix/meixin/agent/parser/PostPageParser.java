/*
 * Builds one page of posts: page_count becomes the container's total page count, and each element
 * of posts is parsed by PostParser and appended in array order.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Post;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostPageParser {
	public static Container<Post> parsePostPage(JSONObject jsonObject) throws JSONException{
		// Created before any check, so the result is never null; with neither key present it is an
		// empty container whose total page count is unset.
		Container<Post> posts=new Container<Post>();
		if(jsonObject.has("page_count")&&!jsonObject.isNull("page_count"))
			posts.setTotalPage(jsonObject.getInt("page_count"));
		if(jsonObject.has("posts")&&!jsonObject.isNull("posts")){
			JSONArray array=jsonObject.getJSONArray("posts");
			for(int i=0;i<array.length();i++){
				posts.add(PostParser.parsePost(array.getJSONObject(i)));
			}
		}
		return posts;
	}
}
