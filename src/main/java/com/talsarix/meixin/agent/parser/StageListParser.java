/*
 * Parses the stages array into a list of Stage objects in array order, copying id, title, content
 * and the flattened state id and name. Each of these is copied only when present and non-null.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StageListParser {

	public static Container<Stage> parse(JSONObject jObject) throws JSONException {
		Container<Stage> stages = new Container<Stage>();
		// A missing, null or empty stages key yields an empty list.
		if(jObject.has("stages") && !jObject.isNull("stages")){
			 JSONArray jsonArray = jObject.getJSONArray("stages");
			 if(jsonArray.length()>0){
				 for (int index = 0; index < jsonArray.length(); index++) {
					 JSONObject temp = jsonArray.getJSONObject(index);
					 Stage stage = new Stage();
					 if(temp.has("id") && !temp.isNull("id"))
						 stage.setId(temp.getInt("id"));
					 if(temp.has("title") && !temp.isNull("title"))
						 stage.setTitle(temp.getString("title"));
					 if(temp.has("content") && !temp.isNull("content"))
						 stage.setContent(temp.getString("content"));
					 if(temp.has("state") && !temp.isNull("state")){
						 JSONObject state = temp.getJSONObject("state");
						 if(state.has("id") && !state.isNull("id"))
							 stage.setStateId(state.getInt("id"));
						 if(state.has("name") && !state.isNull("name"))
							 stage.setStateName(state.getString("name"));
					 }
					 // parseProgresses receives the whole stage object temp, not the progresses
					 // array, and the presence check here only decides whether it is called.
					 if(temp.has("progresses") && !temp.isNull("progresses"))
						 stage.setProgresses(ProgressListParser.parseProgresses(temp));
				     stages.add(stage);
				 }
			 }
		}
		return stages;
	}
}
