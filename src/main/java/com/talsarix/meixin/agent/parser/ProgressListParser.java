/*
 * Maps the progresses array to a Container of Progresses summaries, copying the same scalar fields
 * the detail parser reads but none of the pics or attachments.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Progresses;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressListParser {
	public static Container<Progresses> parseProgresses(JSONObject jsonObject) throws JSONException{
		// Created before any check, so a missing, null or empty progresses array yields an empty
		// container rather than null.
		Container<Progresses> progresses=new Container<Progresses>();
		if(jsonObject.has("progresses")&&!jsonObject.isNull("progresses")){
			JSONArray array=jsonObject.getJSONArray("progresses");
			if(array.length()>0){
				for(int i=0;i<array.length();i++){
					Progresses progress=new Progresses();
					JSONObject object=array.getJSONObject(i);
					if(object.has("id")&&!object.isNull("id"))
						progress.setId(object.getInt("id"));
					if(object.has("title")&&!object.isNull("title"))
						progress.setTitle(object.getString("title"));
					if(object.has("text")&&!object.isNull("text"))
						progress.setText(object.getString("text"));
					if(object.has("photograph")&&!object.isNull("photograph"))
						progress.setPhotograph(object.getString("photograph"));
					if(object.has("finished_at")&&!object.isNull("finished_at"))
						progress.setFinishedAt(object.getString("finished_at"));
					if(object.has("url")&&!object.isNull("url"))
						progress.setUrl(object.getString("url"));
					if(object.has("attachment")&&!object.isNull("attachment"))
						progress.setAttachment(object.getBoolean("attachment"));
					// Each array element is appended in order even when none of its keys are
					// present, so a {} entry becomes a Progresses with all defaults; a non-object
					// element makes getJSONObject throw JSONException.
					progresses.add(progress);
				}
			}
		}
		return progresses;
	}
}
