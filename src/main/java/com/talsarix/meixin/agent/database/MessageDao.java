/*
 * Stores chat messages in SQLite, with one table per conversation. A table's name is a per-user
 * prefix followed by "g_" and a group id, or "f_" and a user id. insertMessage creates a
 * conversation's table when it does not exist yet. Every other method that reads or changes a
 * conversation table first checks sqlite_master through tableExists, and returns null, false, 0 or
 * an empty list when the table is absent. Writes run inside a transaction that is committed only
 * when setTransactionSuccessful is reached. Reads turn rows into Message2 objects through
 * cursorToMessage, and the gallery methods group image rows by day, by sender or by address.
 */
package com.talsarix.meixin.agent.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Message2;
import com.talsarix.meixin.agent.entity.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MessageDao {
	
	/**
	 * The caller supplies this connection; this class never opens or closes it.
	 */
	private SQLiteDatabase database = null;
	/**
	 * Static, so every MessageDao instance shares one prefix and the last value set is used by all
	 * of them; with userId 42 it is "t_msg_42_".
	 */
	private static String tablePrefix = null;
	
	/**
	 * Building an instance resets the shared static prefix, so constructing a DAO for another user
	 * also retargets any existing instances.
	 */
	public MessageDao(SQLiteDatabase database, int userId){
		this.database = database;
		MessageDao.setTablePrefix(userId);
	}
	
	/**
	 * With userId 42, group 7 then lives in "t_msg_42_g_7" and friend 9 lives in "t_msg_42_f_9".
	 */
	public static void setTablePrefix(int userId){
		MessageDao.tablePrefix = "t_msg_" + userId + "_";
	}
	
	/**
	 * tableName is the part after the prefix, such as "g_7". "if not exists" makes a repeated call
	 * harmless. msg_created_time is plain text, so ordering and the day matching in
	 * listImageGroupsByDate compare characters; a "yyyy-MM-dd HH:mm:ss" value sorts in time order.
	 * Boolean fields are stored as integer columns, and the readers treat only 1 as true.
	 */
	private String createTableSql(String tableName){
		return "create table if not exists "+tablePrefix + tableName+" ("+
				"_id integer primary key autoincrement, "+
				"sender_id integer not null, "+
				"user_id integer, "+
				"group_id integer, "+
				"msg_id integer, "+	//消息ID
				"msg_type integer,"+		//消息类型
				"msg_text text,"+			//消息文本
				"msg_image_lat real, "+
				"msg_image_lng real, "+
				"msg_image_address text,"+
				"msg_original_image text, "+	//原图片
				"msg_sources_image text,"+	//原图片
				"msg_process_image text,"+
				"msg_crop_image text,"+
				"msg_audio text,"+			//语音路径
				"msg_audio_lenght integer,"+ //语音
				"msg_voice_read_state integer,"+//重读语音 为1表示已读
				"msg_is_received integer,"+	//是否 为1为 接收的消息，0为发出的
				"msg_is_group integer,"+	//为1表示群组消息
				"msg_send_state integer,"+	//发送状态
				"msg_vote_id integer,"+	//投票id
				"msg_read_state integer,"+//消息阅读状态,为1表示已读
				"link_title text,"+		//链接标题
				"link_brief text,"+		//链接简介
				"link_image text,"+		//链接图片
				"link_origin text,"+		//链接来源
				"link_url text,"+			//链接地址
				"location_lat real,"+
				"location_lng real,"+
				"location_name text,"+	//地理位置等信息
				"location_image text,"+
				"location_address text,"+
				"target_id integer,"+	//目标ID
				"target_type text,"+	//目标类型
				"msg_is_time_show integer,"+//是否显示消息上面的时间标题
				"msg_attachment_path text,"+//文件路径
				"msg_attachment_ext text,"+//文件扩展名
				"msg_attachment_name text,"+//文件名
				"msg_attachment_size integer,"+//文件大小
				"msg_created_time text);"; 			//发送时间，排序条件
	}
	
	/**
	 *	插入消息
	 */
	public boolean insertMessage(Message2 message){
		// The table creation and the insert share one transaction. If the insert fails and the
		// method returns early, the finally block ends the transaction without it being marked
		// successful, so SQLite rolls back the new table as well.
		database.beginTransaction();
		try{
			long rowID;
			ContentValues values = new ContentValues();
			// Group messages are filed under the group id. All other messages are filed under
			// getUserId, which therefore names the other party's conversation table.
			if(message.isGroup()){
				if(!this.tableExists(tablePrefix + "g_" + message.getGroupId())){
					database.execSQL(this.createTableSql("g_" + message.getGroupId()));
				}
			
				values.put("sender_id", message.getSenderId());
				values.put("user_id", message.getUserId());
				values.put("group_id", message.getGroupId());
				values.put("msg_id", message.getMsgId());
				values.put("msg_type", message.getMsgType());
				values.put("msg_text", message.getMsgText());
				values.put("msg_sources_image", message.getMsgOriginalImage());
				values.put("msg_process_image", message.getMsgCompressImage());
				values.put("msg_crop_image", message.getMsgCropImage());
				values.put("msg_audio", message.getMsgVoiceUrl());
				values.put("msg_audio_lenght", message.getMsgVoiceLength());
				// ContentValues stores a Boolean as 1 or 0, which matches the "1 ==" checks in
				// cursorToMessage.
				values.put("msg_voice_read_state", message.isVoiceMsgReaded());
				values.put("msg_is_received", message.isReceived());
				values.put("msg_is_group", message.isGroup());
				values.put("msg_send_state", message.getSendState());
				values.put("msg_read_state", message.isMsgReaded());
				values.put("msg_created_time", message.getCreatedAt());
				values.put("msg_image_lat", message.getMsgImageLat());	//获取纬度
				values.put("msg_image_lng", message.getMsgImageLng());	//获取经度
				values.put("msg_image_address", message.getMsgImageAddress());			//获取地址信息
				values.put("link_title", message.getLinkTitle());
				values.put("link_brief", message.getLinkBrief());
				values.put("link_image", message.getLinkImage());
				values.put("link_origin", message.getLinkOrigin());
				values.put("link_url", message.getLinkUrl());
				values.put("location_lat", message.getLocationLat());
				values.put("location_lng", message.getLocationLng());
				values.put("location_name", message.getLocationName());
				values.put("location_image", message.getLocationImage());
				values.put("location_address", message.getLocationAddress());
				values.put("msg_is_time_show", message.isTimeShowState());
				values.put("target_id", message.getTargetId());
				values.put("target_type", message.getTargetType());
				values.put("msg_vote_id",message.getVoteId());
				values.put("msg_attachment_path", message.getAttachmentPath());
				values.put("msg_attachment_ext", message.getAttachmentExt());
				values.put("msg_attachment_name", message.getAttachmentName());
				values.put("msg_attachment_size", message.getAttachmentSize());
				// SQLiteDatabase.insert reports a failure by returning -1 rather than throwing.
				// Returning here skips setTransactionSuccessful, so the transaction is rolled
				// back.
				rowID = database.insert(tablePrefix + "g_" + message.getGroupId(), null, values);
				if(-1 == rowID){
					return false;
				}
				Log.d(tablePrefix + "g_" + message.getGroupId(), "the row ID of the newly inserted row : " + rowID);
			}else{
				if(!this.tableExists(tablePrefix + "f_" + message.getUserId())){
					database.execSQL(this.createTableSql("f_"+ message.getUserId()));
				}
				values.put("sender_id", message.getSenderId());
				values.put("user_id", message.getUserId());
				values.put("group_id", message.getGroupId());
				values.put("msg_id", message.getMsgId());
				values.put("msg_type", message.getMsgType());
				values.put("msg_text", message.getMsgText());
				values.put("msg_original_image", message.getMsgLocalOriginalImage());
				values.put("msg_sources_image", message.getMsgOriginalImage());
				values.put("msg_process_image", message.getMsgCompressImage());
				values.put("msg_crop_image", message.getMsgCropImage());
				values.put("msg_audio", message.getMsgVoiceUrl());
				values.put("msg_audio_lenght", message.getMsgVoiceLength());
				values.put("msg_voice_read_state", message.isVoiceMsgReaded());
				values.put("msg_is_received", message.isReceived());
				values.put("msg_is_group", message.isGroup());
				values.put("msg_send_state", message.getSendState());
				values.put("msg_read_state", message.isMsgReaded());
				values.put("msg_created_time", message.getCreatedAt());
				values.put("msg_image_lat", message.getMsgImageLat());
				values.put("msg_image_lng", message.getMsgImageLng());
				values.put("msg_image_address", message.getMsgImageAddress());
				values.put("link_title", message.getLinkTitle());
				values.put("link_brief", message.getLinkBrief());
				values.put("link_image", message.getLinkImage());
				values.put("link_origin", message.getLinkOrigin());
				values.put("link_url", message.getLinkUrl());
				values.put("location_lat", message.getLocationLat());
				values.put("location_lng", message.getLocationLng());
				values.put("location_name", message.getLocationName());
				values.put("location_image", message.getLocationImage());
				values.put("location_address", message.getLocationAddress());
				values.put("msg_is_time_show", message.isTimeShowState());
				values.put("target_id", message.getTargetId());
				values.put("target_type", message.getTargetType());
				values.put("msg_vote_id",message.getVoteId());
				values.put("msg_attachment_path", message.getAttachmentPath());
				values.put("msg_attachment_ext", message.getAttachmentExt());
				values.put("msg_attachment_name", message.getAttachmentName());
				values.put("msg_attachment_size", message.getAttachmentSize());
				rowID = database.insert(tablePrefix + "f_" + message.getUserId(), null, values);
				if(-1 == rowID){
					return false;
				}
				Log.d(tablePrefix + "f_" + message.getUserId(), "the row ID of the newly inserted row : " + rowID);
			}
			// This is reached only after one row was inserted into the chosen table.
			database.setTransactionSuccessful();//回调此方法来指示操作已完成，不需要回滚。
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.endTransaction();	//除非标记事务，否则将回滚整个事务。这个方法执行后，实际执行数据库的插入、更新和删除
		}
		// This is reached only when an exception was caught, after endTransaction has rolled back.
		return false;
	}
	
	/**
	 * 
	 *	查找消息,根据某个值查询消息
	 * @param id groupID或者friendID
	 * @param isGroup	是否为组消息
	 * @param msgID	消息ID
	 * @return
	 */
	public Message2 findMessage(int id,boolean isGroup,int msgID){
		// The lookup matches the msg_id column, not the local _id. If several rows share that
		// msg_id, only the first returned row is mapped. The result is null when the table is
		// missing or no row matches.
		Message2 message = null;
		if(isGroup){
			if(tableExists(tablePrefix + "g_" + id)){
				// The query passes a null column list, so every column is selected, which
				// cursorToMessage requires.
				Cursor cursor = database.query(tablePrefix + "g_" + id, null, "msg_id="+msgID, null, null, null, null);	
				if(cursor.moveToFirst()){
					message = cursorToMessage(cursor);
				}
				cursor.close();
			}
		}else {
			if(tableExists(tablePrefix + "f_" + id)){
				Cursor cursor = database.query(tablePrefix + "f_" + id, null, "msg_id="+msgID, null, null, null, null);	
				if(cursor.moveToFirst()){
					message = cursorToMessage(cursor);
				}
				cursor.close();
			}
		}		
		return message;
	}
	

	/**
	 * 列出所有消息
	 */
	public Container<Message2> listMessages(int id, boolean isGroup) {
		// The result is null when the conversation has no table, but an empty Container when the
		// table exists with no rows, so callers must handle both.
		Container<Message2> messages = null;

		if(isGroup){
			if(this.tableExists(tablePrefix + "g_" + id)){
				// The order is ascending by the text timestamp, so the oldest message comes first.
				Cursor cursor = database.query(tablePrefix + "g_" + id, null, null, null, null, null, "msg_created_time");
				messages = cursorToMessageList(cursor);
				cursor.close();
			}
		}else{
			if(this.tableExists(tablePrefix + "f_" + id)){
				Cursor cursor = database.query(tablePrefix + "f_" + id, null, null, null, null, null, "msg_created_time");
				messages = cursorToMessageList(cursor);
				cursor.close();
			}
		}

		return messages;
	}

	/**
	 * On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is skipped
	 * and an empty Container is returned. The caller still owns the cursor and closes it.
	 */
	private Container<Message2> cursorToMessageList(Cursor cursor) {
		Container<Message2> messages = new Container<Message2>();

		cursor.moveToFirst();	//每次moveToFirst()

		while(!cursor.isAfterLast()){
			messages.add(this.cursorToMessage(cursor));
			cursor.moveToNext();
		}

		return messages;
	}

	/**
	 * This reads only the cursor's current row and does not move it. getColumnIndexOrThrow throws
	 * IllegalArgumentException if a column is missing from the projection. For the boolean fields,
	 * any stored value other than 1, including a null that getInt reads as 0, becomes false.
	 */
	private Message2 cursorToMessage(Cursor cursor) {
		Message2 message = new Message2();

		// The local autoincrement _id becomes messageId, while the msg_id column becomes msgId.
		// deleteMessageById matches the former and the other lookups match the latter.
		message.setMessageId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
		message.setSenderId(cursor.getInt(cursor.getColumnIndexOrThrow("sender_id")));
		message.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow("user_id")));
		message.setGroupId(cursor.getInt(cursor.getColumnIndexOrThrow("group_id")));

		message.setMsgId(cursor.getInt(cursor.getColumnIndexOrThrow("msg_id")));
		message.setMsgType(cursor.getInt(cursor.getColumnIndexOrThrow("msg_type")));
		message.setCreatedAt(cursor.getString(cursor.getColumnIndexOrThrow("msg_created_time")));
		message.setGroup(1 == cursor.getInt(cursor.getColumnIndexOrThrow("msg_is_group"))?true:false);
		message.setReceived(1 == cursor.getInt(cursor.getColumnIndexOrThrow("msg_is_received"))?true:false);
		message.setMsgReaded(1 == cursor.getInt(cursor.getColumnIndexOrThrow("msg_read_state"))?true:false);
		message.setSendState(cursor.getInt(cursor.getColumnIndexOrThrow("msg_send_state")));
		message.setVoteId(cursor.getInt(cursor.getColumnIndexOrThrow("msg_vote_id")));
		message.setMsgText(cursor.getString(cursor.getColumnIndexOrThrow("msg_text")));
		message.setMsgLocalOriginalImage(cursor.getString(cursor.getColumnIndexOrThrow("msg_original_image")));
		message.setMsgOriginalImage(cursor.getString(cursor.getColumnIndexOrThrow("msg_sources_image")));
		message.setMsgCompressImage(cursor.getString(cursor.getColumnIndexOrThrow("msg_process_image")));
		message.setMsgCropImage(cursor.getString(cursor.getColumnIndexOrThrow("msg_crop_image")));
		message.setMsgVoiceUrl(cursor.getString(cursor.getColumnIndexOrThrow("msg_audio")));
		message.setMsgVoiceLength(cursor.getInt(cursor.getColumnIndexOrThrow("msg_audio_lenght")));
		message.setMsgImageLat(cursor.getDouble(cursor.getColumnIndexOrThrow("msg_image_lat")));		//获取纬度
		message.setMsgImageLng(cursor.getDouble(cursor.getColumnIndexOrThrow("msg_image_lng")));		//获取经度
		message.setMsgImageAddress(cursor.getString(cursor.getColumnIndexOrThrow("msg_image_address")));			//获取地址信息
		message.setLinkTitle(cursor.getString(cursor.getColumnIndexOrThrow("link_title")));
		message.setLinkBrief(cursor.getString(cursor.getColumnIndexOrThrow("link_brief")));
		message.setLinkImage(cursor.getString(cursor.getColumnIndexOrThrow("link_image")));
		message.setLinkOrigin(cursor.getString(cursor.getColumnIndexOrThrow("link_origin")));
		message.setLinkUrl(cursor.getString(cursor.getColumnIndexOrThrow("link_url")));
		message.setLocationName(cursor.getString(cursor.getColumnIndexOrThrow("location_name")));
		message.setLocationImage(cursor.getString(cursor.getColumnIndexOrThrow("location_image")));
		message.setLocationLat(cursor.getDouble(cursor.getColumnIndexOrThrow("location_lat")));
		message.setLocationLng(cursor.getDouble(cursor.getColumnIndexOrThrow("location_lng")));
		message.setLocationAddress(cursor.getString(cursor.getColumnIndexOrThrow("location_address")));
		message.setVoiceMsgReaded(1 == cursor.getInt(cursor.getColumnIndexOrThrow("msg_voice_read_state"))?true:false);
		message.setTimeShowState(1 == cursor.getInt(cursor.getColumnIndexOrThrow("msg_is_time_show"))?true:false);
		message.setTargetType(cursor.getString(cursor.getColumnIndexOrThrow("target_type")));
		message.setTargetId(cursor.getInt(cursor.getColumnIndexOrThrow("target_id")));
		message.setAttachmentPath(cursor.getString(cursor.getColumnIndexOrThrow("msg_attachment_path")));
		message.setAttachmentExt(cursor.getString(cursor.getColumnIndexOrThrow("msg_attachment_ext")));
		message.setAttachmentName(cursor.getString(cursor.getColumnIndexOrThrow("msg_attachment_name")));
		message.setAttachmentSize(cursor.getInt(cursor.getColumnIndexOrThrow("msg_attachment_size")));
		
		return message;
	}

	/**
	 * 修改图片所属地址
	 */
	public boolean updateImageAddress(Message2 message){
		// Only msg_image_address changes, on every row whose msg_id equals the message's. The
		// method returns false when the table is missing or no row matched; in that case nothing
		// was written, so skipping the commit loses nothing.
		database.beginTransaction();
		try{
			int rows = 0;
			// The table is chosen the same way as in insertMessage: by group id for group
			// messages, otherwise by user id.
			if(message.isGroup()){
				if(!this.tableExists(tablePrefix + "g_" + message.getGroupId())){
					return false;
				}
				ContentValues values = new ContentValues();
				values.put("msg_image_address", message.getMsgImageAddress());		
				rows = database.update(tablePrefix + "g_" + message.getGroupId(), values, "msg_id=" + message.getMsgId(), null);
				if(0 == rows){
					return false;
				}
				Log.d(tablePrefix + "g_" + message.getGroupId(), "the number of rows updated : " + rows);
			}else{
				if(!this.tableExists(tablePrefix + "f_" + message.getUserId())){
					return false;
				}
				ContentValues values = new ContentValues();
				values.put("msg_image_address", message.getMsgImageAddress());		
				rows = database.update(tablePrefix + "f_" + message.getUserId(), values, "msg_id=" + message.getMsgId(), null);
				if(0 == rows){
					return false;
				}
				Log.d(tablePrefix + "f_" + message.getUserId(), "the number of rows updated : " + rows);
			}
			database.setTransactionSuccessful();//回调此方法来指示操作已完成，不需要回滚。
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.endTransaction();	//除非标记事务，否则将回滚整个事务。这个方法执行后，实际执行数据库的插入、更新和删除
		}
		return false;
	}
	
	/**
	 * 读取语音消息
	 * @param userFriendId	用户ID或者群组ID
	 * @param isGroup		是否为群组消息
	 * @param msgID			消息ID
	 * @return
	 */
	public boolean markVoiceRead(int userFriendId,boolean isGroup,int msgID){
		// userFriendId is read as a group id when isGroup is true, otherwise as a friend id, and
		// picks the table. The method returns false when no row has the given msg_id.
		database.beginTransaction();
		try{
			int rows = 0;
			if(isGroup){
				if(!this.tableExists(tablePrefix + "g_" + userFriendId)){
					return false;
				}
				ContentValues values = new ContentValues();
				// The true value is stored as 1, which cursorToMessage reads back as voice-read.
				values.put("msg_voice_read_state", true);		//已阅读 加入值
				rows = database.update(tablePrefix + "g_" + userFriendId, values, "msg_id=" + msgID, null);	//传入消息ID 更新状态为true
				if(0 == rows){
					return false;
				}
				Log.d(tablePrefix + "g_" + userFriendId, "the number of rows updated : " + rows);
			}else{
				if(!this.tableExists(tablePrefix + "f_" + userFriendId)){
					return false;
				}
				ContentValues values = new ContentValues();
				values.put("msg_voice_read_state", true);		
				rows = database.update(tablePrefix + "f_" + userFriendId, values, "msg_id=" + msgID, null);
				if(0 == rows){
					return false;
				}
				Log.d(tablePrefix + "f_" + userFriendId, "the number of rows updated : " + rows);
			}
			database.setTransactionSuccessful();//回调此方法来指示操作已完成，不需要回滚。
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.endTransaction();	//除非标记事务，否则将回滚整个事务。这个方法执行后，实际执行数据库的插入、更新和删除
		}
		return false;
	}
	
	/**
	 * 设置消息为 已读
	 * @param id			用户聊天消息表名id
	 * @param isGroup		是否为 组消息
	 * @return
	 */
	public boolean markAllRead(int id,boolean isGroup){
		// Only rows whose msg_read_state is not 1 are marked. In SQL, a NULL compared with != 1 is
		// not true, so a row holding NULL is neither updated here nor counted by countUnread. When
		// nothing is unread, rows is 0 and the method returns false. For example, 3 unread rows
		// return true, and a second call then returns false.
		database.beginTransaction();
		try{
			int rows = 0;
			if(isGroup){
				if(!this.tableExists(tablePrefix + "g_" + id)){
					return false;
				}
				ContentValues values = new ContentValues();
				values.put("msg_read_state", true);		
				// "msg_read_state!=1" limits the update to unread rows, so the returned count is
				// the number of newly read messages.
				rows = database.update(tablePrefix + "g_" + id, values, "msg_read_state!=1", null);
				if(0 == rows){
					return false;
				}
				Log.d(tablePrefix + "g_" + id, "the number of rows updated : " + rows);
			}else{
				if(!this.tableExists(tablePrefix + "f_" + id)){
					return false;
				}
				ContentValues values = new ContentValues();
				values.put("msg_read_state", true);		
				rows = database.update(tablePrefix + "f_" + id, values, "msg_read_state!=1", null);
				if(0 == rows){
					return false;
				}
				Log.d(tablePrefix + "f_" + id, "the number of rows updated : " + rows);
			}
			database.setTransactionSuccessful();//回调此方法来指示操作已完成，不需要回滚。
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.endTransaction();	//除非标记事务，否则将回滚整个事务。这个方法执行后，实际执行数据库的插入、更新和删除
		}
		return false;
	}
	
	/**
	 * 删除单个消息
	 * @param message
	 * @return
	 */
	public boolean deleteMessage(Message2 message){
		// Every row with the message's msg_id is removed. Unlike the update methods, this returns
		// true even when 0 rows were deleted, as long as the table exists.
		database.beginTransaction();
		try{
			if(message.isGroup()){	//组消息
				if(!this.tableExists(tablePrefix + "g_" + message.getGroupId())){
					return false;
				}
				int rows = database.delete(tablePrefix + "g_" + message.getGroupId(), "msg_id=" + message.getMsgId(), null);
				Log.v(tablePrefix + "g_" + message.getGroupId(), "the number of rows deleted : " + rows);
			}else{		//个人消息
				if(!this.tableExists(tablePrefix + "f_" + message.getUserId())){
					return false;
				}
				int rows = database.delete(tablePrefix + "f_" + message.getUserId(), "msg_id=" + message.getMsgId(), null);
				Log.v(tablePrefix + "f_" + message.getUserId(), "the number of rows deleted : " + rows);
				System.out.println();
			}
			database.setTransactionSuccessful();//回调此方法来指示操作已完成，不需要回滚。
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.endTransaction();	//除非标记事务，否则将回滚整个事务。这个方法执行后，实际执行数据库的插入、更新和删除
		}
		return false;
	}
	
	/**
	 * 删除单个消息，根据id删除
	 */
	public boolean deleteMessageById(Message2 message){
		// The rows are matched on the local _id that cursorToMessage copies into messageId, so the
		// Message2 must have been loaded from this table for the id to mean anything.
		database.beginTransaction();
		try{
			if(message.isGroup()){
				if(!this.tableExists(tablePrefix + "g_" + message.getGroupId())){
					return false;
				}
				int rows = database.delete(tablePrefix + "g_" + message.getGroupId(), "_id=" + message.getMessageId(), null);
				Log.v(tablePrefix + "g_" + message.getGroupId(), "the number of rows deleted : " + rows);
			}else{
				if(!this.tableExists(tablePrefix + "f_" + message.getUserId())){
					return false;
				}
				int rows = database.delete(tablePrefix + "f_" + message.getUserId(), "_id=" + message.getMessageId(), null);
				Log.v(tablePrefix + "f_" + message.getUserId(), "the number of rows deleted : " + rows);
				System.out.println();
			}
			database.setTransactionSuccessful();//回调此方法来指示操作已完成，不需要回滚。
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.endTransaction();	//除非标记事务，否则将回滚整个事务。这个方法执行后，实际执行数据库的插入、更新和删除
		}
		return false;
	}
	
	/**
	 * 删除整个表的消息
	 * @param id	群或人的ID
	 * @param isGroup
	 * @return
	 */
	public boolean deleteAll(int id,boolean isGroup){
		// The where clause "1" matches every row, so all messages are removed while the table
		// itself stays. The method returns true for an already empty table; it returns false only
		// when the table is missing or an exception occurs.
		database.beginTransaction();
		try{
			if(isGroup){
				if(!this.tableExists(tablePrefix + "g_" + id)){
					return false;
				}
				int rows = database.delete(tablePrefix + "g_" + id, "1", null);
				
				Log.v(tablePrefix + "g_" + id, "the number of rows deleted : " + rows);
			}else{
				if(!this.tableExists(tablePrefix + "f_" + id)){
					return false;
				}			
				int rows = database.delete(tablePrefix + "f_" + id, "1", null);	
				Log.v(tablePrefix + "f_" + id, "the number of rows deleted : " + rows);
			}
			database.setTransactionSuccessful();
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.endTransaction();	
		}
		return false;
	}
	
	/**
	 * 统计未读消息
	 */
	public int countUnread(int id,boolean isGroup){
		// count(*) always yields exactly one row, so num is the number of rows whose
		// msg_read_state is not 1. A missing table gives 0. The num<=0 clamp keeps the result at
		// zero or above.
		int num = 0;
		if(isGroup){
			if(tableExists(tablePrefix + "g_" + id)){
				String sql = "select count(*) as n from "+tablePrefix + "g_" + id+" where msg_read_state!=1";	//组未读消息
				Cursor cursor = database.rawQuery(sql, null);
				// getCount is checked before moveToNext; both branches close the cursor before
				// leaving.
				if(cursor.getCount()>0 && cursor.moveToNext()){
					num = cursor.getInt(0);
					cursor.close();
					if(num<=0) num = 0;
				}else{
					cursor.close();
				}
			}
		}else{
			if(tableExists(tablePrefix + "f_" + id)){
				String sql = "select count(*) as n from "+tablePrefix + "f_" + id+" where msg_read_state!=1";	//个人未读消息
				Cursor cursor = database.rawQuery(sql, null);
				if(cursor.getCount()>0 && cursor.moveToNext()){
					num = cursor.getInt(0);
					cursor.close();
					if(num<=0) num = 0;
				}else{
					cursor.close();
				}
			}
		}
		return num;
	}
	
	/**
	 * 判断表是否存在
	 * 
	 * @param tableName
	 * @return
	 */
	public boolean tableExists(String tableName) {	
		// The name is trimmed and bound as a parameter. sqlite_master holds one row per table, so
		// count is 0 or 1. Any exception yields false, and the cursor is closed in every path.
		// Callers pass the full prefixed name, such as "t_msg_42_g_7".
		Cursor cursor = null;
		try {
			String sql = "select count(*) from sqlite_master where type ='table' and name =?";

			cursor = database.rawQuery(sql, new String[]{tableName.trim()});
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
	
	/**
	 * 根据对话列出整个会话的图片集合
	 * @param id		组id或者个人id
	 * @param isGroup	是否为组消息
	 * @return				列出某个会话的图片集合
	 * @throws ParseException 
	 */
	@SuppressLint("SimpleDateFormat")
	public List<Container<Message2>> listImageGroupsByDate(int id,boolean isGroup) throws ParseException{
		// An image message is any row with a non-null msg_sources_image. The method first collects
		// the distinct calendar days of those rows, then runs one query per day and returns one
		// Container per day, newest day first and newest image first within a day. For example,
		// three images spread over two days give two Containers. Every msg_created_time must parse
		// as "yyyy-MM-dd HH:mm:ss", or ParseException is thrown.
		List<Container<Message2>> list = new ArrayList<Container<Message2>>();
		if(isGroup){
			if(this.tableExists(tablePrefix + "g_" + id)){
				Cursor cursor = database.query(tablePrefix + "g_" + id, null, "msg_sources_image is not null", null, null, null, "msg_created_time desc"); //获取以时间降序的所有图片消息
				Container<Message2> messages = cursorToMessageList(cursor);
				 Set<String> groupDate =new HashSet<String>();
				 for(Message2 mag : messages){
					 String s = mag.getCreatedAt();
					 // The formatter parses the full timestamp and then, after applyPattern,
					 // formats the same Date as day-only text, so all times on one day collapse to
					 // one key in the set.
					 SimpleDateFormat sbf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					 Date date = sbf.parse(s);
					 sbf.applyPattern("yyyy-MM-dd");
					 String sTime = sbf.format(date);
					 groupDate.add(sTime);
				 }
				 if(groupDate.size()>0){
					 // A HashSet has no order. Sorting the "yyyy-MM-dd" strings in reverse text
					 // order is the same as sorting days newest first.
					 LinkedList<String> list2 = new LinkedList<String>(groupDate);
					 if(list2!=null && list2.size()>0){
						 Collections.sort(list2,Collections.reverseOrder());			//倒序
						 for(String s: list2){
							 // LIKE '%day%' matches any row whose created-time text contains that
							 // day string. The per-day query repeats the image filter and the
							 // descending order.
							 Cursor cursor2 = database.query(tablePrefix + "g_" + id, null, "msg_sources_image is not null AND msg_created_time LIKE '%"+s+"%'", null, null, null, "msg_created_time desc");
							 Container<Message2> memss = cursorToMessageList(cursor2);
							 cursor2.close();
							 list.add(memss);
						 }
					 }
				 }
				 cursor.close();
			}
		}else{
			if(this.tableExists(tablePrefix + "f_" + id)){
				Cursor cursor = database.query(tablePrefix + "f_" + id, null, "msg_sources_image is not null", null, null, null, "msg_created_time desc"); //获取以时间降序的所有图片消息
				Container<Message2> messages = cursorToMessageList(cursor);
				 Set<String> groupDate =new HashSet<String>();
				 for(Message2 mag : messages){
					 String s = mag.getCreatedAt();
					 SimpleDateFormat sbf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					 Date date = sbf.parse(s);
					 sbf.applyPattern("yyyy-MM-dd");
					 String sTime = sbf.format(date);
					 groupDate.add(sTime);
				 }
				 if(groupDate.size()>0){
					 LinkedList<String> list2 = new LinkedList<String>(groupDate);
					 if(list2!=null && list2.size()>0){
						 Collections.sort(list2,Collections.reverseOrder());			//倒序
						 for(String s: list2){
							 Cursor cursor2 = database.query(tablePrefix + "f_" + id, null, "msg_sources_image is not null AND msg_created_time LIKE '%"+s+"%'", null, null, null, "msg_created_time desc");
							 Container<Message2> memss = cursorToMessageList(cursor2);
							 cursor2.close();
							 list.add(memss);
						 }
					 }
				 }
				 cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * 根据查询消息列出所有不同发送者的照片消息
	 * @param id groupid or userid
	 * @param startGroupMemDao	不为null时查询群组消息
	 * @param startFriendDao	查询个人消息时使用
	 * @param sp
	 * @return 
	 */
	public List<Container<Message2>> listSenderGroups(int id,GroupMemberDao startGroupMemDao,FriendDao startFriendDao,SharedPreferences sp){
		// A non-null startGroupMemDao selects the group table and names senders through it.
		// Otherwise the friend table is used, and startFriendDao must then be non-null whenever
		// there is at least one image. The result holds one Container per distinct sender_id among
		// the image rows, ordered by sender id from highest to lowest.
		List<Container<Message2>> list = new ArrayList<Container<Message2>>();
		Set<Integer> senderIdHash = new HashSet<Integer>();
		if(null != startGroupMemDao){
			if(this.tableExists(tablePrefix + "g_" + id)){
				Cursor cursor = database.query(tablePrefix + "g_" + id, null, "msg_sources_image is not null", null, null, null, "msg_created_time desc"); //获取以时间降序的所有图片消息
				Container<Message2> messages = cursorToMessageList(cursor);
			 	for(Message2 mag : messages){
			 		senderIdHash.add(mag.getSenderId());
			 	}
			 	if(senderIdHash.size()>0){
					 // Integer's reverseOrder is numeric, so sender 12 comes before sender 3.
					 LinkedList<Integer> list2 = new LinkedList<Integer>(senderIdHash);
					 if(list2!=null && list2.size()>0){
						 Collections.sort(list2,Collections.reverseOrder());			//倒序
						 for(int s: list2){
							 // The sender id is a Java int concatenated into the clause. Each
							 // per-sender query keeps the newest-first order.
							 Cursor cursor3 = database.query(tablePrefix + "g_" + id, null, "msg_sources_image is not null AND sender_id="+s, null, null, null, "msg_created_time desc");
							 Container<Message2> memss = cursorToMessageList(cursor3);
							 cursor3.close();
							 // The sender's display name goes into the title and the avatar into
							 // avatarUrl. A sender not found falls back to the user stored in the
							 // preferences.
							 User u = startGroupMemDao.getGroupMember(s);
							 if(null != u){
							 	memss.setTitle(u.getDisplayName());
							 	memss.setAvatarUrl(u.getAvatar());
							 }else {
								 memss.setTitle(UserPrefs.getUser(sp).getDisplayName());
							 	 memss.setAvatarUrl(UserPrefs.getUser(sp).getAvatar());
							 }							 
							 list.add(memss);
						 }
					 }
				 }
				 cursor.close();
			}
		}else{
			if(this.tableExists(tablePrefix + "f_" + id)){
				Cursor cursor = database.query(tablePrefix + "f_" + id, null, "msg_sources_image is not null", null, null, null, "msg_created_time desc"); //获取以时间降序的所有图片消息
				Container<Message2> messages = cursorToMessageList(cursor);
			 	for(Message2 mag : messages){
			 		senderIdHash.add(mag.getSenderId());
			 	}
			 	if(senderIdHash.size()>0){
					 LinkedList<Integer> list2 = new LinkedList<Integer>(senderIdHash);
					 if(list2!=null && list2.size()>0){
						 Collections.sort(list2,Collections.reverseOrder());			//倒序
						 for(int s: list2){
							 Cursor cursor3 = database.query(tablePrefix + "f_" + id, null, "msg_sources_image is not null AND sender_id="+s, null, null, null, "msg_created_time desc");
							 Container<Message2> memss = cursorToMessageList(cursor3);
							 cursor3.close();
							 // The friend lookup gives the friend branch the same title and avatar
							 // rules as the group branch.
							 User u = startFriendDao.getFriend(s);		//查询朋友信息
							 if(null != u){
							 	memss.setTitle(u.getDisplayName());
							 	memss.setAvatarUrl(u.getAvatar());
							 }else {
								 memss.setTitle(UserPrefs.getUser(sp).getDisplayName());
							 	 memss.setAvatarUrl(UserPrefs.getUser(sp).getAvatar());
							 }
							 list.add(memss);
						 }
					 }
				 }
				 cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * 列出所有地点的照片消息
	 * @param id groupid or userid
	 * @param isGroup
	 * @return 
	 */
	public List<Container<Message2>> listAddressGroups(int id,boolean isGroup){
		// Image rows are bucketed by msg_image_address. A null or empty address is put into the
		// "未知" bucket, and that bucket is always added last, wherever the reverse text sort placed
		// it. For example, addresses "A", "B" and an empty one give the buckets B, A and then
		// "未知".
		List<Container<Message2>> list = new ArrayList<Container<Message2>>();
		Set<String> addressHash = new HashSet<String>();
		if(isGroup){
			if(this.tableExists(tablePrefix + "g_" + id)){
				Cursor cursor = database.query(tablePrefix + "g_" + id, null, "msg_sources_image is not null", null, null, null, "msg_created_time desc"); //获取以时间降序的所有图片消息
				Container<Message2> messages = cursorToMessageList(cursor);
			 	for(Message2 mag : messages){
			 		String s = mag.getMsgImageAddress();
			 		if(TextUtils.isEmpty(s)){
			 			s = "未知";
			 		}
			 		addressHash.add(s);
			 	}
			 	if(addressHash.size()>0){
					 LinkedList<String> list2 = new LinkedList<String>(addressHash);
					 if(list2!=null && list2.size()>0){
						 Collections.sort(list2,Collections.reverseOrder());			//倒序
						 Container<Message2> memss = null;
						 for(String s: list2){
							 // The address is bound as a selection argument. For the "未知" bucket,
							 // the clause also accepts a null or empty address, so rows stored
							 // with no address land in that bucket along with rows that literally
							 // hold the label.
							 Cursor cursor3 = database.query(tablePrefix + "g_" + id, null, "msg_sources_image is not null AND (msg_image_address=?" + (s.equals("未知") ? " OR msg_image_address is null OR msg_image_address=''" : "") + ")", new String[]{s}, null, null, "msg_created_time desc");
							 Container<Message2>  mm = cursorToMessageList(cursor3);
							 cursor3.close();
							// The "未知" bucket is held back in memss and appended after the loop,
							// so it always comes last.
							if(!s.equals("未知")){
								 list.add(mm);
							}else{
								memss = mm;
							}
						 }
						 if(memss!=null){
							 list.add(memss);
						 }
					 }
				 }
				 cursor.close();
			}
		}else{
			if(this.tableExists(tablePrefix + "f_" + id)){
				Cursor cursor = database.query(tablePrefix + "f_" + id, null, "msg_sources_image is not null", null, null, null, "msg_created_time desc"); //获取以时间降序的所有图片消息
				Container<Message2> messages = cursorToMessageList(cursor);
			 	for(Message2 mag : messages){
			 		String s = mag.getMsgImageAddress();
			 		if(TextUtils.isEmpty(s)){
			 			s = "未知";
			 		}
			 		addressHash.add(s);
			 	}
			 	if(addressHash.size()>0){
					 LinkedList<String> list2 = new LinkedList<String>(addressHash);
					 if(list2!=null && list2.size()>0){
						 Collections.sort(list2,Collections.reverseOrder());			//倒序
						 Container<Message2> memss = null;
						 for(String s: list2){
							 Cursor cursor3 = database.query(tablePrefix + "f_" + id, null, "msg_sources_image is not null AND (msg_image_address=?" + (s.equals("未知") ? " OR msg_image_address is null OR msg_image_address=''" : "") + ")", new String[]{s}, null, null, "msg_created_time desc");
							 Container<Message2>  mm = cursorToMessageList(cursor3);
							 cursor3.close();
							 if(!s.equals("未知")){
								 list.add(mm);
							 }else{
								memss = mm;
							 }
						 }
						 if(memss!=null){
							 list.add(memss);
						 }
					 }
				 }
				 cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * 拼接返回所有图片路径
	 * @param cursor
	 * @return
	 */
	private ArrayList<String> cursorToImagePaths(Cursor cursor){
		// Rows whose msg_sources_image is null or empty are skipped, so the list can be shorter
		// than the cursor. The row order is kept, and the cursor stays owned and closed by the
		// caller.
		ArrayList<String> list = new ArrayList<String>(); 
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			String source = cursor.getString(cursor.getColumnIndexOrThrow("msg_sources_image"));
			if(!TextUtils.isEmpty(source)){
				list.add(source);
			}
			cursor.moveToNext();
		}
		return list;
	}
	
	/**
	 * 获取会话窗口所有图片路径
	 * @param id
	 * @param isGroup
	 * @return
	 */
	public ArrayList<String> listImagePaths(int id,boolean isGroup){
		// All rows are read in ascending created-time order and filtered in Java, so the paths run
		// from the oldest image to the newest. The result is null when the conversation has no
		// table, and an empty list when it has no images.
		ArrayList<String> paths = null;
		if(isGroup){
			if(this.tableExists(tablePrefix + "g_" + id)){
				Cursor cursor = database.query(tablePrefix + "g_" + id, null, null, null, null, null, "msg_created_time");
				paths = this.cursorToImagePaths(cursor);
				cursor.close();
			}
		}else{
			if(this.tableExists(tablePrefix + "f_" + id)){
				Cursor cursor = database.query(tablePrefix + "f_" + id, null, null, null, null, null, "msg_created_time");
				paths = this.cursorToImagePaths(cursor);
				cursor.close();
			}
		}
		return paths;
	}

}
