/*
 * Stores contacts in the t_friend table and maps its rows back to User objects. Each write runs in
 * its own transaction, which is marked successful only after the insert, update or delete
 * succeeds; any exception is printed and turned into a false result. Inserts and updates also
 * rebuild the sort column: sortSource picks the first non-empty name field, toSortKey turns it
 * into a string of token keys, and getFriends uses that column as its ORDER BY. The name and
 * avatar lookups go through getFriend, so they return null for a missing row, a closed database or
 * a failed query.
 */
package com.talsarix.meixin.agent.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.util.PinyinHelper;
import com.talsarix.meixin.agent.util.PinyinHelper.PinyinToken;

import java.util.Locale;

public class FriendDao {

	/**
	 * Set once by the constructor and used directly by every method; only getFriend checks that it
	 * is non-null and open.
	 */
	private SQLiteDatabase db = null;

	public FriendDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * 添加新朋友
	 * 
	 * @param user
	 *            联系人
	 * @return true表示插入成功，false表示插入失败
	 */
	public boolean insertFriend(User user) {
		boolean isSuccess = false;
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("f_id", user.getUserId());
			values.put("f_register_name", user.getRegisterName());
			values.put("f_nick_name", user.getNickName());
			values.put("f_alias", user.getAlias());
			values.put("f_gender", user.getGender());
			values.put("f_avatar", user.getAvatar());
			values.put("f_mobile", user.getMobile());
			values.put("f_email", user.getEmail());
			values.put("f_is_friend", user.isFriend());
			values.put("f_push_status", user.canPushMessageFlag());
			values.put("f_verify_message", user.getVerifyMessage());
			values.put("f_verify_status", user.isNeedConfirm());
			values.put("f_sign", user.getSign());
			// 插入排序字段
			values.put("sort", toSortKey(sortSource(user)));

			// SQLite stores Boolean values such as f_is_friend as 1 or 0, which is why
			// cursorToFriend compares them with 1.
			long rowId = db.insert("t_friend", null, values);
			// 如果插入成功，返回当前插入行id，否则返回-1
			if (rowId == -1) {
				// Returning here skips setTransactionSuccessful, so the finally block ends the
				// transaction as a rollback.
				return isSuccess;
			} else {
				Log.d("t_friend", "the row ID of the newly inserted row : "
						+ rowId);
				db.setTransactionSuccessful();
				isSuccess = true;
			}
		} catch (Exception e) {
			// An exception from building the values or from the insert is printed rather than
			// thrown, so callers only see false.
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return isSuccess;
	}

	/**
	 * 更新朋友信息
	 * 
	 * @param user
	 *            更新的朋友对象
	 * @return 如果更新成功 return true, else return false
	 */
	public boolean updateFriend(User user) {
		boolean isSuccess = false;
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			// f_id and f_register_name are not in the update set, so the stored id and registered
			// name stay as they are. sort is still recomputed from the passed User, including its
			// register name.
			values.put("f_nick_name", user.getNickName());
			values.put("f_alias", user.getAlias());
			values.put("f_gender", user.getGender());
			values.put("f_avatar", user.getAvatar());
			values.put("f_mobile", user.getMobile());
			values.put("f_email", user.getEmail());
			values.put("f_is_friend", user.isFriend());
			values.put("f_push_status", user.canPushMessageFlag());
			values.put("f_verify_status", user.isNeedConfirm());
			values.put("f_verify_message", user.getVerifyMessage());
			values.put("f_sign", user.getSign());
			values.put("sort", toSortKey(sortSource(user)));

			// The row is matched on f_id, the user id, not on the _id column. A count of zero
			// means no stored friend has that id.
			int rowId = db.update("t_friend", values, "f_id="
					+ user.getUserId(), null);
			// 返回受影响的行数，为0表示更新失败
			if (rowId == 0) {
				return isSuccess;
			} else {
				Log.d("t_friend", "the number of rows updated : " + rowId);
				db.setTransactionSuccessful();
				isSuccess = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return isSuccess;
	}

	/**
	 * 获取所有朋友
	 * 
	 * @return 返回朋友所有联系人
	 */
	public Container<User> getFriends() {
		Container<User> friends = null;

		// Only rows whose f_is_friend is 1 are returned, ordered by the sort key. When no row
		// matches, the result is an empty Container, not null.
		Cursor cursor = db.query("t_friend", null, "f_is_friend=1", null, null,
				null, "sort");
		friends = cursorToFriends(cursor);
		cursor.close();

		return friends;
	}

	/**
	 * 获取一个朋友对象
	 * 
	 * @param id
	 *            朋友id
	 * @return User对象如果找到,否则返回null
	 */

	public synchronized User getFriend(int id) {
		User friend = null;
		Cursor cursor = null;
		try {
			// 数据库未打开时直接返回null
			if (db != null && db.isOpen()) {
				cursor = db.query("t_friend", null, "f_id=" + id, null, null,
						null, null);

				// Only the first matching row is mapped; further rows with the same f_id are
				// ignored.
				if (cursor.moveToFirst()) {
					friend = cursorToFriend(cursor);
				}
				cursor.close();
			}
		} catch (Exception e) {
			// 忽略查询异常
		} finally {
			// Releases the cursor when an exception skips the close inside the try.
			if (cursor != null) {
				cursor.close();
			}

		}
		return friend;
	}

	/**
	 * 获取朋友显示名字
	 * 
	 * @param id
	 *            朋友id
	 * @return 显示名字，找不到朋友时返回null
	 */
	public String getFriendName(int id) {
		User group = getFriend(id);
		return group != null ? group.getDisplayName() : null;
	}

	/**
	 * 获取朋友头像地址
	 * 
	 * @param id
	 *            朋友id
	 * @return 头像地址，找不到朋友时返回null
	 */
	public String getFriendAvatar(int id) {
		User group = getFriend(id);
		return group != null ? group.getAvatar() : null;
	}

	/**
	 * 游标数据转换为朋友联系人
	 * 
	 * @param cursor
	 *            游标对象
	 * @return 朋友联系人对象
	 */
	private Container<User> cursorToFriends(Cursor cursor) {
		Container<User> friends = new Container<User>();
		// On an empty cursor isAfterLast is true right after moveToFirst, so the loop does not run
		// and an empty Container is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			friends.add(cursorToFriend(cursor));
			cursor.moveToNext();
		}
		return friends;
	}

	/**
	 * 组装朋友对象
	 * 
	 * @param cursor
	 *            游标对象
	 * @return User对象
	 */
	private User cursorToFriend(Cursor cursor) {
		User user = new User();
		// getColumnIndexOrThrow throws IllegalArgumentException if a column is absent, so the
		// table must contain every column named here.
		user.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
		user.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow("f_id")));
		user.setRegisterName(cursor.getString(cursor
				.getColumnIndexOrThrow("f_register_name")));
		user.setNickName(cursor.getString(cursor
				.getColumnIndexOrThrow("f_nick_name")));
		user.setAlias(cursor.getString(cursor.getColumnIndexOrThrow("f_alias")));
		user.setGender(cursor.getInt(cursor.getColumnIndexOrThrow("f_gender")));
		user.setAvatar(cursor.getString(cursor
				.getColumnIndexOrThrow("f_avatar")));
		user.setMobile(cursor.getString(cursor
				.getColumnIndexOrThrow("f_mobile")));
		user.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("f_email")));
		// A flag reads back as true only when the stored value is exactly 1.
		user.setFriend(cursor.getInt(cursor.getColumnIndexOrThrow("f_is_friend")) == 1);
		user.setNeedConfirm(cursor.getInt(cursor
				.getColumnIndexOrThrow("f_verify_status")) == 1);
		user.setCanPushMessage(cursor.getInt(cursor
				.getColumnIndexOrThrow("f_push_status")) == 1);
		user.setVerifyMessage(cursor.getString(cursor
				.getColumnIndexOrThrow("f_verify_message")));
		user.setSign(cursor.getString(cursor.getColumnIndexOrThrow("f_sign")));
		user.setSort(cursor.getString(cursor.getColumnIndexOrThrow("sort")));

		return user;
	}

	/**
	 * 删除一个朋友
	 * 
	 * @param id
	 *            朋友id
	 * @return 删除过程无异常时返回true
	 */
	public boolean deleteFriend(int id) {
		boolean isSuccess = false;
		db.beginTransaction();
		try {
			int rows = db.delete("t_friend",
					"f_id=" + id, null);
			Log.v("t_friend", "the number of rows deleted : " + rows);
			// The transaction is marked successful even when zero rows were deleted, so true means
			// only that no exception occurred.
			db.setTransactionSuccessful();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return isSuccess;
	}

	/**
	 * 为排序准备原始数据 逻辑为：别名>昵称>注册名>手机号>邮箱>默认(无名氏)
	 */
	private String sortSource(User user) {
		// TextUtils.isEmpty treats null and "" alike. Example: an empty alias with nickname "Tom"
		// gives "Tom". If all five fields are null or empty, the fixed fallback literal is used.
		return !TextUtils.isEmpty(user.getAlias()) ? user.getAlias() : !TextUtils
				.isEmpty(user.getNickName()) ? user.getNickName()
				: !TextUtils.isEmpty(user.getRegisterName()) ? user
						.getRegisterName() : !TextUtils.isEmpty(user
						.getMobile()) ? user.getMobile()
						: !TextUtils.isEmpty(user.getEmail()) ? user.getEmail()
								: "无名氏";
	}

	/**
	 * For each token, appends a key and the token's source, each followed by a space, then trims
	 * the final space. Example: a type 1 token with text "ab" and source "x" adds "AB x ", while
	 * text "3b" adds "# x ".
	 */
	private String toSortKey(String source) {
		StringBuilder sb = new StringBuilder();
		for (PinyinToken token : PinyinHelper.getInstance().toTokens(source)) {
			String key;
			switch (token.type) {
			case 1:
				// Locale.getDefault() makes the uppercasing follow the device locale.
				key = isDigitStart(token.text) ? "#" : token.text
						.toUpperCase(Locale.getDefault());
				break;
			case 2:
				key = token.text;
				break;
			default:
				key = "#";
				break;
			}
			sb.append(key).append(" ").append(token.source).append(" ");
		}

		return sb.toString().trim();
	}

	/**
	 * Character.isDigit accepts any Unicode decimal digit, not only ASCII 0 to 9. An empty text
	 * would make charAt(0) throw.
	 */
	private boolean isDigitStart(String key) {
		char c = key.charAt(0);
		return Character.isDigit(c);
	}
}
