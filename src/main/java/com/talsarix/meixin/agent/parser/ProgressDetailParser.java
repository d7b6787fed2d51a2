/*
 * Parses one progress record, with its photos and attachments, into a Progress, and returns null
 * when the progress key is absent or JSON null. Scalar fields use the same guarded copy as the
 * list parser. The pics and attachments arrays each become a Container of ProgressModel entries,
 * with path mapped to the file URL and legend to the name.
 */
package com.talsarix.meixin.agent.parser;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Progress;
import com.talsarix.meixin.agent.entity.ProgressModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressDetailParser {
	public static Progress parseProgressDetail(JSONObject jsonObject) throws JSONException{
		Progress progress=null;
		if(jsonObject.has("progress")&&!jsonObject.isNull("progress")){
			progress=new Progress();
			JSONObject object=jsonObject.getJSONObject("progress");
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
			if(object.has("pics")&&!object.isNull("pics")){
				JSONArray picArray=object.getJSONArray("pics");
				// Pics are set whenever the key exists, so an empty array yields an empty
				// container; an entry that lacks both path and legend is still added as a blank
				// model.
				Container<ProgressModel> pictures=new Container<ProgressModel>();
				if(picArray.length()>0){
					for(int i=0;i<picArray.length();i++){
						ProgressModel pic=new ProgressModel();
						JSONObject picture=picArray.getJSONObject(i);
						if(picture.has("path")&&!picture.isNull("path"))
							pic.setFileUrl(picture.getString("path"));
						if(picture.has("legend")&&!picture.isNull("legend"))
							pic.setName(picture.getString("legend"));
						pictures.add(pic);
					}
				}
				progress.setPics(pictures);
			}
			if(object.has("attachments")&&!object.isNull("attachments")){
				JSONArray proArray=object.getJSONArray("attachments");
				Container<ProgressModel> attachments=new Container<ProgressModel>();
				// Unlike pics, attachments are set only for a non-empty array, so an empty
				// attachments array leaves the Progress default in place.
				if(proArray.length()>0){
					for(int i=0;i<proArray.length();i++){
						ProgressModel attachment=new ProgressModel();
						JSONObject attachmentObject=proArray.getJSONObject(i);
						if(attachmentObject.has("path")&&!attachmentObject.isNull("path"))
							attachment.setFileUrl(attachmentObject.getString("path"));
						if(attachmentObject.has("legend")&&!attachmentObject.isNull("legend"))
							attachment.setName(attachmentObject.getString("legend"));
						// Only attachments read cover, which is stored as the thumbnail URL.
						if(attachmentObject.has("cover")&&!attachmentObject.isNull("cover"))
							attachment.setThumbnailUrl(attachmentObject.getString("cover"));
						attachments.add(attachment);
					}
					progress.setAttachments(attachments);
				}
			}
		}
		return progress;
	}
}
