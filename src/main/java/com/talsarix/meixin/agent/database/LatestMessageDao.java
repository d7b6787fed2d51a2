/*
 * Keeps at most one recent message per conversation in the t_latest_msg table. save removes any
 * existing row for the conversation and then inserts the new message, all in one transaction. A
 * group message is keyed by group_id and any other message by user_id; hasPartner and
 * deletePartner use the same rule. loadAll returns every stored row ordered by creation time, and
 * markRead sets the read flag for one conversation. Every method uses the SQLiteDatabase passed to
 * the constructor, which the caller opens and owns.
 */
package com.talsarix.meixin.agent.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Message2;

public class LatestMessageDao {
    /**
     * Supplied by the caller and never opened or closed here.
     */
    private SQLiteDatabase db = null;

    public LatestMessageDao(SQLiteDatabase db) {
        this.db = db;
    }

    public boolean save(Message2 message2) {
        boolean result = false;
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            int id = 0;
            // The key depends on the kind of conversation. For example, a group message with
            // groupId 7 is keyed as group_id=7, and a one-to-one message with userId 42 is keyed
            // as user_id=42.
            if (message2.isGroup()) {
                id = message2.getGroupId();
            } else {
                id = message2.getUserId();
            }
            // Only one latest message is kept per conversation
            if (this.hasPartner(id, message2.isGroup())) {
                // deletePartner starts its own transaction, and Android nests it inside the one
                // opened above. The deletion is therefore committed only if the insert below
                // succeeds and this transaction is marked successful.
                this.deletePartner(id, message2.isGroup());
            }
            values.put("sender_id", message2.getSenderId());
            values.put("user_id", message2.getUserId());
            values.put("group_id", message2.getGroupId());
            values.put("msg_type", message2.getMsgType());
            values.put("msg_text", message2.getMsgText());
            values.put("msg_send_state", message2.getSendState());
            // SQLite stores these booleans as 1 or 0, and readList and markRead compare against 1.
            values.put("msg_read_state", message2.isMsgReaded());
            values.put("msg_created_time", message2.getCreatedAt());
            values.put("msg_is_received", message2.isReceived());
            values.put("msg_is_group", message2.isGroup());
            long rowId = db.insert("t_latest_msg", null, values);
            // insert returns -1 on failure instead of throwing. In that case the transaction is
            // left unmarked, endTransaction rolls back the deletion as well, and the method
            // returns false.
            if (rowId != -1) {
                Log.d("t_latest_msg", "the row ID of the newly inserted row : " + rowId);
                db.setTransactionSuccessful();
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    public boolean hasPartner(int conversationId, boolean isGroup) {
        boolean result = false;
        Cursor cursor = db.query("t_latest_msg", null, isGroup ? ("group_id=" + conversationId) : ("user_id=" + conversationId), null, null, null, null);
        // Only the existence of at least one matching row is checked, and the cursor is closed on
        // both branches.
        if (cursor.moveToFirst()) {
            Log.v("t_latest_msg", "has this partner");
            cursor.close();
            result = true;
        } else {
            Log.v("t_latest_msg", "not has this partner");
            cursor.close();
            result = false;
        }
        return result;
    }

    public boolean deletePartner(int conversationId, boolean isGroup) {
        boolean result = false;
        db.beginTransaction();
        try {
            // The transaction commits even when no row matches. The result is false only if delete
            // throws.
            int counts = db.delete("t_latest_msg", isGroup ? ("group_id=" + conversationId) : ("user_id=" + conversationId), null);
            Log.v("t_latest_msg", "the number of rows deleted : " + counts);
            db.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    public synchronized Container<Message2> loadAll() {
        Container<Message2> latestMessages = null;
        // Rows are sorted in ascending order on msg_created_time, which readList reads as a
        // string, so the rows follow the text order of the stored times.
        Cursor cursor = db.query("t_latest_msg", null, null, null, null, null, "msg_created_time");
        latestMessages = readList(cursor);
        cursor.close();
        return latestMessages;
    }

    private synchronized Container<Message2> readList(Cursor cursor) {
        Container<Message2> messages = new Container<Message2>();
        // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the method
        // returns an empty container.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Message2 message = new Message2();
            message.setMessageId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
            message.setSenderId(cursor.getInt(cursor.getColumnIndexOrThrow("sender_id")));
            message.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow("user_id")));
            message.setGroupId(cursor.getInt(cursor.getColumnIndexOrThrow("group_id")));
            message.setMsgType(cursor.getInt(cursor.getColumnIndexOrThrow("msg_type")));
            message.setMsgText(cursor.getString(cursor.getColumnIndexOrThrow("msg_text")));
            message.setCreatedAt(cursor.getString(cursor.getColumnIndexOrThrow("msg_created_time")));
            // Only a stored value of exactly 1 reads as true.
            message.setGroup(cursor.getInt(cursor.getColumnIndexOrThrow("msg_is_group")) == 1);
            message.setReceived(cursor.getInt(cursor.getColumnIndexOrThrow("msg_is_received")) == 1);
            message.setMsgReaded(cursor.getInt(cursor.getColumnIndexOrThrow("msg_read_state")) == 1);
            message.setSendState(cursor.getInt(cursor.getColumnIndexOrThrow("msg_send_state")));
            messages.add(message);
            cursor.moveToNext();
        }
        return messages;
    }

    public synchronized boolean markRead(int id, boolean isGroup) {
        // Every branch below overwrites this starting value.
        boolean result = true;
        db.beginTransaction();
        try {
            if (isGroup) {
                ContentValues values = new ContentValues();
                values.put("msg_read_state", true);
                // Only rows not yet read are updated. A second call for the same group therefore
                // changes nothing and returns false, so false means either already read or no row.
                int counts = db.update("t_latest_msg", values, "msg_read_state!=1 and group_id=" + id, null);
                if (counts != 0) {
                    Log.d("t_latest_msg", "the number of rows updated : " + counts);
                    db.setTransactionSuccessful();
                    result = true;
                } else {
                    result = false;
                }
            } else {
                ContentValues values = new ContentValues();
                values.put("msg_read_state", true);
                // The same rule applies to one-to-one conversations keyed by user_id.
                int counts = db.update("t_latest_msg", values, "msg_read_state!=1 and user_id=" + id, null);
                if (counts != 0) {
                    Log.d("t_latest_msg", "the number of rows updated : " + counts);
                    db.setTransactionSuccessful();
                    result = true;
                } else {
                    result = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            db.endTransaction();
        }
        return result;
    }


}
