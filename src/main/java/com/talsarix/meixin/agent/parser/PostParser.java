/*
 * Maps one post object to a Post, reading the flat scalars directly and unpacking four nested
 * parts: kind, photographs, author and sharing. Each top-level key is skipped when it is absent or
 * JSON null.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Post;
import com.talsarix.meixin.agent.entity.Share;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostParser {
	public static Post parsePost(JSONObject jsonObject) throws JSONException{
		Post post=new Post();
		if(jsonObject.has("id")&&!jsonObject.isNull("id"))
			post.setPostId(jsonObject.getInt("id"));
		if(jsonObject.has("category")&&!jsonObject.isNull("category"))
			post.setCategory(jsonObject.getInt("category"));
		if(jsonObject.has("choice")&&!jsonObject.isNull("choice"))
			post.setChoice(jsonObject.getBoolean("choice"));
		// The id and name inside kind are read without guards, so a kind object that lacks either
		// key makes getInt or getString throw JSONException, and the whole post fails to parse.
		if(jsonObject.has("kind")&&!jsonObject.isNull("kind")){
			JSONObject kind=jsonObject.getJSONObject("kind");
			post.setKindId(kind.getInt("id"));
			post.setKindName(kind.getString("name"));
		}
		if(jsonObject.has("title")&&!jsonObject.isNull("title"))
			post.setTitle(jsonObject.getString("title"));
		if(jsonObject.has("summary")&&!jsonObject.isNull("summary"))
			post.setSummary(jsonObject.getString("summary"));
		if(jsonObject.has("shortTitle")&&!jsonObject.isNull("shortTitle"))
			post.setShortTitle(jsonObject.getString("shortTitle"));
		if(jsonObject.has("text")&&!jsonObject.isNull("text"))
			post.setText(jsonObject.getString("text"));
		if(jsonObject.has("url")&&!jsonObject.isNull("url"))
			post.setUrl(jsonObject.getString("url"));
		if(jsonObject.has("photographs")&&!jsonObject.isNull("photographs")){
			JSONArray array=jsonObject.getJSONArray("photographs");
			ArrayList<String> photographs=new ArrayList<String>();
			// Pictures are stored only when the array has at least one entry; an empty photographs
			// array leaves pics at the Post default instead of setting an empty list.
			if(array.length()>0){
				for(int i=0;i<array.length();i++){
					photographs.add(array.getString(i));
				}
				post.setPics(photographs);
			}
		}
		// The author object likewise needs id, preferredName and portrait; if any of them is
		// missing, JSONException propagates out of parsePost.
		if(jsonObject.has("author")&&!jsonObject.isNull("author")){
			JSONObject author=jsonObject.getJSONObject("author");
			post.setAuthorId(author.getInt("id"));
			post.setAuthorPreferredName(author.getString("preferredName"));
			post.setAuthorPortrait(author.getString("portrait"));
		}
		if(jsonObject.has("referer")&&!jsonObject.isNull("referer"))
			post.setReferer(jsonObject.getString("referer"));
		if(jsonObject.has("created_at")&&!jsonObject.isNull("created_at"))
			post.setCreatedAt(jsonObject.getString("created_at"));
		if(jsonObject.has("like_count")&&!jsonObject.isNull("like_count"))
			post.setLikeCount(jsonObject.getInt("like_count"));
		if(jsonObject.has("comment_count")&&!jsonObject.isNull("comment_count"))
			post.setCommentCount(jsonObject.getInt("comment_count"));
		if(jsonObject.has("read_count")&&!jsonObject.isNull("read_count"))
			post.setReadCount(jsonObject.getInt("read_count"));
		if(jsonObject.has("forward_count")&&!jsonObject.isNull("forward_count"))
			post.setForwardCount(jsonObject.getInt("forward_count"));
		// The new and like flags use getBoolean, which accepts JSON booleans and the strings true
		// or false and throws on any other value.
		if(jsonObject.has("new")&&!jsonObject.isNull("new"))
			post.setNew(jsonObject.getBoolean("new"));
		if(jsonObject.has("like")&&!jsonObject.isNull("like"))
			post.setLike(jsonObject.getBoolean("like"));
		if(jsonObject.has("sharing")&&!jsonObject.isNull("sharing")){
			JSONObject sharing=jsonObject.getJSONObject("sharing");
			// A Share is attached whenever sharing is present, even as an empty object, so sharing
			// of {} gives a Share whose four fields keep their defaults.
			Share share=new Share();
			if(sharing.has("title")&&!sharing.isNull("title"))
				share.setTitle(sharing.getString("title"));
			if(sharing.has("image")&&!sharing.isNull("image"))
				share.setImage(sharing.getString("image"));
			if(sharing.has("brief")&&!sharing.isNull("brief"))
				share.setBrief(sharing.getString("brief"));
			if(sharing.has("url")&&!sharing.isNull("url"))
				share.setUrl(sharing.getString("url"));
			post.setShare(share);
		}
		return post;
	}
}
