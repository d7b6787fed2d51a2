/*
 * Converts one chat message JSON object into a Message2, covering every message kind in one pass:
 * the body may carry text, audio, a picture with location data, a file attachment, link preview
 * fields and a shared location, and the meta object adds the type, mentioned ids, a target and
 * vote or realty ids. No body key is chosen by message type; each present key simply fills its
 * setter, and the type from meta is stored alongside. A parsed message always starts as unread.
 */
package com.talsarix.meixin.agent.parser;

import android.text.TextUtils;

import com.talsarix.meixin.agent.entity.Message2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息解析;
 * 
 */
public class MessageParser {

    /**
     * function: 消息字段解析;<br>
     */
    public static Message2 parseMessage(JSONObject json) throws JSONException {
        Message2 mMessage = new Message2();
        // Read state is never taken from the JSON; every parsed message begins unread.
        mMessage.setMsgReaded(false);
        if (json.has("sender_id") && !json.isNull("sender_id")) {
            mMessage.setSenderId(json.getInt("sender_id"));
        }
        if (json.has("user_id") && !json.isNull("user_id")) { // 用户消息
            mMessage.setUserId(json.getInt("user_id"));
            mMessage.setGroup(false);
        }
        // group_id is checked after user_id, so when both are present the message ends up marked
        // as a group message, and a message with neither key leaves the group flag untouched by
        // this method.
        if (json.has("group_id") && !json.isNull("group_id")) { //组消息
            mMessage.setGroupId(json.getInt("group_id"));
            mMessage.setGroup(true);
        }
        if (json.has("id") && !json.isNull("id")) {
            mMessage.setMsgId(json.getInt("id"));
        }
        if (json.has("body") && !json.isNull("body")) { // 消息内容
            JSONObject body = json.getJSONObject("body");
            if (body.has("text") && !body.isNull("text")) {
                mMessage.setMsgText(body.getString("text"));
            }
            if (body.has("audio") && !body.isNull("audio")) {
                mMessage.setMsgVoiceUrl(body.getString("audio"));
                // Only messages carrying audio have the voice-read flag set, and always to unread.
                mMessage.setVoiceMsgReaded(false); // 音频默认未读
            }
            if (body.has("picture") && !body.isNull("picture")) {
                JSONObject picture = body.getJSONObject("picture");
                if (picture.has("latlng") && !picture.isNull("latlng")) {
                    String latlng = picture.getString("latlng");
                    // latlng is one comma-separated string, for example 31.2,121.5 gives latitude
                    // 31.2 and longitude 121.5; a missing second part, an empty part or the
                    // literal text null skips that coordinate, while any other non-numeric part
                    // makes Double.parseDouble throw NumberFormatException, which is not a
                    // JSONException.
                    String[] latlngarray = latlng.split(",");
                    if (latlngarray.length > 0 && !TextUtils.isEmpty(latlngarray[0]) && !"null".equals(latlngarray[0])) {
                        mMessage.setMsgImageLat(Double.parseDouble(latlngarray[0]));
                    }
                    if (latlngarray.length > 1 && !TextUtils.isEmpty(latlngarray[1]) && !"null".equals(latlngarray[1])) {
                        mMessage.setMsgImageLng(Double.parseDouble(latlngarray[1]));
                    }
                }
                if (picture.has("address") && !picture.isNull("address")) {
                    mMessage.setMsgImageAddress(picture.getString("address"));
                }
                if (picture.has("thumb") && !picture.isNull("thumb")) {
                    mMessage.setMsgCropImage(picture.getString("thumb"));
                }
                if (picture.has("large") && !picture.isNull("large")) {
                    mMessage.setMsgCompressImage(picture.getString("large"));
                }
                if (picture.has("source") && !picture.isNull("source")) {
                    mMessage.setMsgOriginalImage(picture.getString("source"));
                }
            }
            if (body.has("attachment") && !body.isNull("attachment")) {
                JSONObject attachment = body.getJSONObject("attachment");
                if (attachment.has("path") && !attachment.isNull("path")) {
                    mMessage.setAttachmentPath(attachment.getString("path"));
                }
                if (attachment.has("ext") && !attachment.isNull("ext")) {
                    mMessage.setAttachmentExt(attachment.getString("ext"));
                }
                if (attachment.has("name") && !attachment.isNull("name")) {
                    mMessage.setAttachmentName(attachment.getString("name"));
                }
                if (attachment.has("size") && !attachment.isNull("size")) {
                    mMessage.setAttachmentSize(attachment.getInt("size"));
                }
            }
            // The title, brief, image, origin and url keys fill link-preview fields and are read
            // at body level, not inside a nested object like picture or attachment.
            if (body.has("title") && !body.isNull("title")) {
                mMessage.setLinkTitle(body.getString("title"));
            }
            if (body.has("brief") && !body.isNull("brief")) {
                mMessage.setLinkBrief(body.getString("brief"));
            }
            if (body.has("image") && !body.isNull("image")) {
                mMessage.setLinkImage(body.getString("image"));
            }
            if (body.has("origin") && !body.isNull("origin")) {
                mMessage.setLinkOrigin(body.getString("origin"));
            }
            if (body.has("url") && !body.isNull("url")) {
                mMessage.setLinkUrl(body.getString("url"));
            }
            // lat and lng here are separate numeric keys, unlike the picture's combined latlng
            // string.
            if (body.has("lat") && !body.isNull("lat")) {
                mMessage.setLocationLat(body.getDouble("lat"));
            }
            if (body.has("lng") && !body.isNull("lng")) {
                mMessage.setLocationLng(body.getDouble("lng"));
            }
            if (body.has("name") && !body.isNull("name")) {
                mMessage.setLocationName(body.getString("name"));
            }
            // The same image key already read for the link preview also fills the location image,
            // so a body with image sets both fields to the same value.
            if (body.has("image") && !body.isNull("image")) {
                mMessage.setLocationImage(body.getString("image"));
            }
            if (body.has("address") && !body.isNull("address")) {
                mMessage.setLocationAddress(body.getString("address"));
            }
        }
        if (json.has("meta") && !json.isNull("meta")) { // 消息其他信息
            JSONObject meta = json.getJSONObject("meta");
            if (meta.has("type") && !meta.isNull("type")) { // 类型
                mMessage.setMsgType(meta.getInt("type"));
            }

            if (meta.has("at") && !meta.isNull("at")) { // 提醒的列表
                JSONArray at = meta.getJSONArray("at");
                StringBuffer buffer = new StringBuffer();
                if (at.length() > 0) {
                    // Ids are joined with commas and no trailing comma, for example ["5","8","13"]
                    // becomes 5,8,13; the break on the last index is what stops the final
                    // separator.
                    for (int i = 0; i < at.length(); i++) {
                        buffer.append(at.getString(i));
                        if (i == at.length() - 1) {
                            break;
                        }
                        buffer.append(",");
                    }
                    // An empty at array leaves the id list unset rather than setting an empty
                    // string.
                    mMessage.setAtIdList(buffer.toString());
                }
            }

            // The target's id and type are stored as separate fields; nothing here interprets the
            // type.
            if (meta.has("target") && !meta.isNull("target")) {
                JSONObject target = meta.getJSONObject("target");
                if (target.has("id") && !target.isNull("id")) {
                    mMessage.setTargetId(target.getInt("id"));
                }
                if (target.has("type") && !target.isNull("type")) {
                    mMessage.setTargetType(target.getString("type"));
                }
            }
            
            if (meta.has("vote_id") && !meta.isNull("vote_id")) {
                mMessage.setVoteId(meta.getInt("vote_id"));
            }
            if (meta.has("realty_id") && !meta.isNull("realty_id")) {
                mMessage.setRealtyId(meta.getInt("realty_id"));
            }
        }
        // created_at is kept as the raw string from the JSON.
        if (json.has("created_at") && !json.isNull("created_at")) {
            mMessage.setCreatedAt(json.getString("created_at"));
        }
        return mMessage;
    }
}
