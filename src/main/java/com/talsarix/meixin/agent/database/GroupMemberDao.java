/*
 * Stores group membership in g_member, one row per member per group, and maps rows back to User
 * objects that carry the group id. Each write runs in its own transaction. An insert reports
 * failure when the insert returns -1, while both deletes commit in any case and return true only
 * when at least one row was removed. Each inserted row gets a sort key built from the member's
 * first non-empty name field, and getGroupMembers orders a group's members by it. Name and avatar
 * lookups go through getGroupMember, which searches by member id alone.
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

/**
 * 群成员Dao
 */
public class GroupMemberDao {

	private SQLiteDatabase db = null;

	public GroupMemberDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * 添加新群成员
	 * 
	 * @param member
	 *            成员
	 * @return true表示插入成功，false表示插入失败
	 */
	public boolean insertGroupMember(User member) {
		boolean isSuccess = false;
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("g_id", member.getGroupId());
			values.put("m_id", member.getUserId());
			// The registered name is stored in m_name, and cursorToMember reads it back into the
			// register name.
			values.put("m_name", member.getRegisterName());
			values.put("m_nick_name", member.getNickName());
			values.put("m_alias", member.getAlias());
			values.put("m_gender", member.getGender());
			values.put("m_avatar", member.getAvatar());
			values.put("m_mobile", member.getMobile());
			values.put("m_email", member.getEmail());
			// The Boolean is stored as 1 or 0, which matches the == 1 check when it is read back.
			values.put("m_verify_status", member.isNeedConfirm());
			values.put("m_sign", member.getSign());
			values.put("sort", toSortKey(sortSource(member)));

			long rowId = db.insert("g_member", null, values);
			// 如果插入成功，返回当前插入行id，否则返回-1
			if (rowId == -1) {
				// Returning without setTransactionSuccessful makes the finally block roll back.
				return isSuccess;
			} else {
				Log.d("g_member", "the row ID of the newly inserted row : "
						+ rowId);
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
	 * 获取群联系人
	 * 
	 * @param groupId
	 *            群id
	 * @return 返回该群所有成员
	 */
	public Container<User> getGroupMembers(int groupId) {
		Container<User> members = null;

		// Rows are selected by group and ordered by sort. A group with no members gives an empty
		// Container, not null.
		Cursor cursor = db.query("g_member", null, "g_id=" + groupId, null,
				null, null, "sort");
		members = cursorToMembers(cursor);
		cursor.close();

		return members;
	}

	/**
	 * Searches by m_id across all groups and maps only the first row; null means no row matched.
	 * There is no ORDER BY, so when the member belongs to several groups, which group's row comes
	 * first is not fixed.
	 */
	public User getGroupMember(int memberId) {
		Cursor cursor = db.query("g_member", null, "m_id=" + memberId, null,
				null, null, null);
		User member = null;
		if (cursor.moveToFirst()) {
			member = cursorToMember(cursor);
		}
		cursor.close();
		return member;
	}

	/**
	 * 获取群成员显示名字
	 * 
	 * @param memberId
	 *            成员id
	 * @return 显示名字，找不到成员时返回null
	 */
	public String getMemberName(int memberId) {
		User user = getGroupMember(memberId);
		return user != null ? user.getDisplayName() : null;
	}

	/**
	 * 获取群成员头像地址
	 * 
	 * @param memberId
	 *            成员id
	 * @return 头像地址，找不到成员时返回null
	 */
	public String getMemberAvatar(int memberId) {
		User user = getGroupMember(memberId);
		return user != null ? user.getAvatar() : null;
	}

	/**
	 * 游标数据转换为群联系人
	 * 
	 * @param cursor
	 *            游标对象
	 * @return 群联系人对象
	 */
	private Container<User> cursorToMembers(Cursor cursor) {
		Container<User> members = new Container<User>();
		// On an empty cursor isAfterLast is already true, so no member is added. The cursor is
		// left open for the caller to close.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			User member = cursorToMember(cursor);
			members.add(member);
			cursor.moveToNext();
		}

		return members;
	}

	/**
	 * 组装群联系人
	 * 
	 * @param cursor
	 *            游标对象
	 * @return User对象
	 */
	private User cursorToMember(Cursor cursor) {
		User user = new User();
		// Friend and push flags are not columns of g_member, so those User fields are left as a
		// new User sets them.
		user.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
		user.setGroupId(cursor.getInt(cursor.getColumnIndexOrThrow("g_id")));
		user.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow("m_id")));
		user.setRegisterName(cursor.getString(cursor
				.getColumnIndexOrThrow("m_name")));
		user.setNickName(cursor.getString(cursor
				.getColumnIndexOrThrow("m_nick_name")));
		user.setAlias(cursor.getString(cursor.getColumnIndexOrThrow("m_alias")));
		user.setGender(cursor.getInt(cursor.getColumnIndexOrThrow("m_gender")));
		user.setAvatar(cursor.getString(cursor
				.getColumnIndexOrThrow("m_avatar")));
		user.setMobile(cursor.getString(cursor
				.getColumnIndexOrThrow("m_mobile")));
		user.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("m_email")));
		user.setNeedConfirm(cursor.getInt(cursor
				.getColumnIndexOrThrow("m_verify_status")) == 1);
		user.setSign(cursor.getString(cursor.getColumnIndexOrThrow("m_sign")));
		user.setSort(cursor.getString(cursor.getColumnIndexOrThrow("sort")));
		return user;
	}

	/**
	 * 删除一个群联系人
	 * 
	 * @param groupId
	 *            群id
	 * @param memberId
	 *            成员id
	 * @return 有记录被删除时返回true
	 */
	public boolean deleteGroupMember(int groupId, int memberId) {
		boolean isSuccess = false;
		db.beginTransaction();
		try {
			// Both the group id and the member id must match, so the same member's rows in other
			// groups are left untouched.
			int rows = db.delete("g_member", "g_id=" + groupId + " and m_id="
					+ memberId, null);
			Log.v("g_member", "the number of rows deleted : " + rows);
			// The transaction commits even when zero rows match; in that case the false result
			// only means no such membership existed.
			db.setTransactionSuccessful();
			isSuccess = rows != 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return isSuccess;
	}

	/**
	 * 删除所有群联系人
	 * 
	 * @param groupId
	 *            群id
	 * @return 有记录被删除时返回true
	 */
	public boolean deleteGroupMembers(int groupId) {
		boolean isSuccess = false;
		db.beginTransaction();
		try {
			// Removes every member row of the group in one statement.
			int rows = db.delete("g_member", "g_id=" + groupId, null);
			Log.v("g_member", "the number of rows deleted : " + rows);
			db.setTransactionSuccessful();
			isSuccess = rows != 0;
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
		// Uses the same priority as FriendDao. Example: a null alias and an empty nickname with
		// register name "amy" give "amy"; if all five fields are empty, the fixed fallback literal
		// is used.
		return !TextUtils.isEmpty(user.getAlias()) ? user.getAlias() : !TextUtils
				.isEmpty(user.getNickName()) ? user.getNickName()
				: !TextUtils.isEmpty(user.getRegisterName()) ? user
						.getRegisterName() : !TextUtils.isEmpty(user
						.getMobile()) ? user.getMobile()
						: !TextUtils.isEmpty(user.getEmail()) ? user.getEmail()
								: "无名氏";
	}

	/**
	 * Builds the same format as FriendDao. Each token adds its key and source with spaces, type 1
	 * text is uppercased in the device locale unless it starts with a digit, and the trailing
	 * space is trimmed.
	 */
	private String toSortKey(String source) {
		StringBuilder sb = new StringBuilder();
		for (PinyinToken token : PinyinHelper.getInstance().toTokens(source)) {
			String key;
			switch (token.type) {
			case 1:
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

	private boolean isDigitStart(String key) {
		char c = key.charAt(0);
		// Character.isDigit accepts any Unicode decimal digit, so this check can differ from
		// GroupDao's, which counts only ASCII digits.
		return Character.isDigit(c);
	}

}
