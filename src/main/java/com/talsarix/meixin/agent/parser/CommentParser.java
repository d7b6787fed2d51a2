/*
 * Maps one comment object to a RealtyComment: the comment's own id, content and created_at, the
 * author taken from the member object, and the replied-to user taken from the referrer object.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.RealtyComment;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentParser {

	public static RealtyComment parse(JSONObject jObject) throws JSONException {
		RealtyComment comment = new RealtyComment();
		if(jObject.has("id") && !jObject.isNull("id"))
			comment.setCommentId(jObject.getInt("id"));
		// Each of the member's id, preferredName and portrait is optional on its own, so a comment
		// can end up with a creator id but no name or avatar.
		if(jObject.has("member") && !jObject.isNull("member")){
			JSONObject member = jObject.getJSONObject("member");
			if(member.has("id")&&!member.isNull("id"))
				comment.setCreatorId(member.getInt("id"));
			if(member.has("preferredName")
					&&!member.isNull("preferredName"))
				comment.setCreatorName(member
						.getString("preferredName"));
			if(member.has("portrait")
					&&!member.isNull("portrait"))
				comment.setCreatorAvatar(member.getString("portrait"));
		}
		// Without a referrer object, none of the replied-user fields are set.
		if(jObject.has("referrer") && !jObject.isNull("referrer")){
			JSONObject referrer = jObject.getJSONObject("referrer");
			if(referrer.has("id")&&!referrer.isNull("id"))
				comment.setBeRepliedUserId(referrer.getInt("id"));
			if(referrer.has("preferredName")&&!referrer.isNull("preferredName"))
				comment.setBeRepliedUserName(referrer
						.getString("preferredName"));
			if(referrer.has("portrait")&&!referrer.isNull("portrait"))
				comment.setBeRepliedUserAvatar(referrer.getString("portrait"));
		}
		if(jObject.has("content") && !jObject.isNull("content"))
			comment.setContent(jObject.getString("content"));
		// created_at is kept as the raw string, and no date parsing happens here.
		if(jObject.has("created_at") && !jObject.isNull("created_at"))
			comment.setCreatedAt(jObject.getString("created_at"));
		return comment;
	}
}
