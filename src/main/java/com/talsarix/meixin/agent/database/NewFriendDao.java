/*
 * Stores User records in the t_newer table and looks them up by n_id, the user id, next to the
 * row's own _id. Each write runs in its own transaction and returns a boolean. Exceptions are
 * printed and reported as false rather than thrown. Reads map each row through readEntity, which
 * readList reuses for every row of a query. Boolean flags are written as 1 or 0 and read back as
 * true only when the stored value is 1. The caller owns the SQLiteDatabase passed in.
 */
package com.talsarix.meixin.agent.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.User;

public class NewFriendDao {
    private SQLiteDatabase db = null;

    public NewFriendDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Inserts one row. The transaction is committed only when insert returns a row id. The method
     * returns false when insert returns -1 or throws.
     */
    public boolean save(User friend) {
        boolean result = false;
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("n_id", friend.getUserId());
            values.put("n_c_name", friend.getContactsName());
            values.put("n_c_mobile", friend.getContactsPhone());
            values.put("n_register_name", friend.getRegisterName());
            values.put("n_nick_name", friend.getNickName());
            values.put("n_gender", friend.getGender());
            values.put("n_avatar", friend.getAvatar());
            values.put("n_mobile", friend.getMobile());
            values.put("n_email", friend.getEmail());
            values.put("n_is_friend", friend.isFriend());
            values.put("n_verify_message", friend.getVerifyMessage());
            // This column holds the need-confirm flag, which readEntity restores through
            // setNeedConfirm.
            values.put("n_verify_status", friend.isNeedConfirm());
            values.put("n_sign", friend.getSign());
            long insertId = db.insert("t_newer", null, values);
            if (insertId != -1) {
                Log.d("t_newer", "the row ID of the newly inserted row : " + insertId);
                result = true;
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Inserts the batch all-or-nothing in a single transaction, which is committed only if every
     * insert succeeds.
     */
    public boolean saveAll(Container<User> users) {
        boolean result = false;
        db.beginTransaction();
        try {
            for (User user : users) {
                ContentValues values = new ContentValues();
                values.put("n_id", user.getUserId());
                values.put("n_c_name", user.getContactsName());
                values.put("n_c_mobile", user.getContactsPhone());
                values.put("n_register_name", user.getRegisterName());
                values.put("n_nick_name", user.getNickName());
                values.put("n_gender", user.getGender());
                values.put("n_avatar", user.getAvatar());
                values.put("n_mobile", user.getMobile());
                values.put("n_email", user.getEmail());
                values.put("n_is_friend", user.isFriend());
                values.put("n_verify_message", user.getVerifyMessage());
                values.put("n_verify_status", user.isNeedConfirm());
                values.put("n_sign", user.getSign());
                long insertId = db.insert("t_newer", null, values);
                // Each successful insert sets result to true, so after the loop it reflects the
                // last insert reached.
                if (insertId != -1) {
                    Log.d("t_newer", "the row ID of the newly inserted row : " + insertId);
                    result = true;
                } else {
                    // The first failed insert ends the loop with result false. The transaction is
                    // then never marked successful, and the inserts already made in this batch are
                    // rolled back.
                    result = false;
                    break;
                }
            }
            // An empty container never enters the loop, so result stays false and nothing is
            // committed.
            if (result) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Rewrites the row matched by n_id and leaves n_id and n_register_name unchanged. Returns
     * false when no row has that user id.
     */
    public boolean update(User friend) {
        boolean result = false;
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("n_c_name", friend.getContactsName());
            values.put("n_c_mobile", friend.getContactsPhone());
            values.put("n_nick_name", friend.getNickName());
            values.put("n_gender", friend.getGender());
            values.put("n_avatar", friend.getAvatar());
            values.put("n_mobile", friend.getMobile());
            values.put("n_email", friend.getEmail());
            values.put("n_is_friend", friend.isFriend());
            values.put("n_verify_message", friend.getVerifyMessage());
            values.put("n_verify_status", friend.isNeedConfirm());
            values.put("n_sign", friend.getSign());
            int counts = db.update("t_newer", values, "n_id=" + friend.getUserId(), null);
            if (counts != 0) {
                Log.d("t_newer", "the number of rows updated : " + counts);
                result = true;
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * The value is stored as given, but readEntity treats only 1 as a friend. For example, passing
     * 2 is later read back as not a friend.
     */
    public boolean updateFriendState(int userId, int isFriend) {
        boolean result = false;
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("n_is_friend", isFriend);
            int counts = db.update("t_newer", values, "n_id=" + userId, null);
            if (counts != 0) {
                Log.d("t_newer", "the number of rows updated : " + counts);
                result = true;
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    public User getById(int userId) {
        User user = null;
        // Returns the first matching row, or null when none matches.
        Cursor cursor = db.query("t_newer", null, "n_id=" + userId, null, null, null, null);
        if (cursor.moveToFirst()) {
            user = readEntity(cursor);
        }
        cursor.close();
        return user;
    }

    public Container<User> getAll() {
        Container<User> users = null;
        // No ordering is requested, so rows come back in the order SQLite returns them.
        Cursor cursor = db.query("t_newer", null, null, null, null, null, null);
        users = readList(cursor);
        cursor.close();
        return users;
    }

    private Container<User> readList(Cursor cursor) {
        Container<User> users = new Container<User>();
        // An empty cursor leaves isAfterLast true right away, so the method returns an empty
        // container.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            User user = readEntity(cursor);
            users.add(user);
            cursor.moveToNext();
        }
        return users;
    }

    /**
     * Reads the row at the cursor's current position without moving the cursor.
     * getColumnIndexOrThrow throws if a column is missing from the query result.
     */
    private User readEntity(Cursor cursor) {
        User user = new User();
        user.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        user.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow("n_id")));
        user.setContactsName(cursor.getString(cursor.getColumnIndexOrThrow("n_c_name")));
        user.setContactsPhone(cursor.getString(cursor.getColumnIndexOrThrow("n_c_mobile")));
        user.setRegisterName(cursor.getString(cursor.getColumnIndexOrThrow("n_register_name")));
        user.setNickName(cursor.getString(cursor.getColumnIndexOrThrow("n_nick_name")));
        user.setGender(cursor.getInt(cursor.getColumnIndexOrThrow("n_gender")));
        user.setAvatar(cursor.getString(cursor.getColumnIndexOrThrow("n_avatar")));
        user.setMobile(cursor.getString(cursor.getColumnIndexOrThrow("n_mobile")));
        user.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("n_email")));
        // Only a stored value of exactly 1 reads as true, and the same holds for n_verify_status
        // below.
        user.setFriend(cursor.getInt(cursor.getColumnIndexOrThrow("n_is_friend")) == 1);
        user.setNeedConfirm(cursor.getInt(cursor.getColumnIndexOrThrow("n_verify_status")) == 1);
        user.setVerifyMessage(cursor.getString(cursor.getColumnIndexOrThrow("n_verify_message")));
        user.setSign(cursor.getString(cursor.getColumnIndexOrThrow("n_sign")));
        return user;
    }

    public boolean deleteById(int userId) {
        boolean result = false;
        db.beginTransaction();
        try {
            // Returns true whenever delete does not throw, even when no row had that user id. The
            // count is only logged.
            int counts = db.delete("t_newer", "n_id=" + userId, null);
            Log.v("t_newer", "the number of rows deleted : " + counts);
            db.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return result;
    }
}
