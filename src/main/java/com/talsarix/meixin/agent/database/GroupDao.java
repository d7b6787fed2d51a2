/*
 * Keeps groups in the t_group table and rebuilds Group objects from its rows. Single inserts and
 * updates each run in their own transaction, which is committed only when the statement reports a
 * row inserted or changed. insertGroups wraps a whole batch in one transaction, so one failed
 * insert discards the batch. insertGroup, insertGroups and updateGroup recompute the sort column
 * from the group name, and getSavedGroups orders by it. updateGroupName writes only g_name.
 * getGroupName and getGroupAvatar go through getGroup, so both return null for an unknown id.
 */
package com.talsarix.meixin.agent.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Group;
import com.talsarix.meixin.agent.util.PinyinHelper;
import com.talsarix.meixin.agent.util.PinyinHelper.PinyinToken;

public class GroupDao {

	/**
	 * Set once by the constructor and used without any null or open check.
	 */
	private SQLiteDatabase db = null;

	public GroupDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * 添加一个新群
	 * 
	 * @param group
	 *            群对象
	 * @return true表示插入成功，false表示插入失败
	 */
	public boolean insertGroup(Group group) {
		boolean isSuccess = false;
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("g_id", group.getGroupId());
			values.put("g_name", group.getName());
			values.put("creator_id", group.getCreatorId());
			values.put("members_count", group.getMembersCount());
			// The sort key here depends only on the group name, unlike the contact DAOs, where
			// several name fields compete.
			values.put("sort", toSortKey(group.getName()));
			values.put("created_at", group.getCreatedAt());
			values.put("header_image_url", group.getAvatar());
			values.put("is_renamed", group.isRenamed());
			values.put("is_saved", group.isSaved());
			// SQLite binds these Boolean flags as 1 or 0, which matches the == 1 checks in
			// cursorToGroup.
			values.put("send_status", group.isSendMsgState());
			values.put("push_status", group.isPushMsgState());
			long rowId = db.insert("t_group", null, values);
			// 如果插入成功，返回当前插入行id，否则返回-1
			if (rowId == -1) {
				// Leaving without setTransactionSuccessful makes endTransaction roll back.
				return isSuccess;
			} else {
				Log.d("t_group", "the row ID of the newly inserted row : "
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
	 * 批量添加多个群
	 * 
	 * @param groups
	 *            群列表
	 * @return 全部插入成功返回true，列表为空或有插入失败时返回false
	 */
	public boolean insertGroups(Container<Group> groups) {
		boolean isSuccess = false;
		// One transaction covers the whole loop, so nothing is committed until every insert has
		// succeeded.
		db.beginTransaction();
		try {
			// A null container makes the loop throw, and the catch turns that into false. An empty
			// one leaves isSuccess false, so the method returns false without committing.
			for (Group group : groups) {
				ContentValues values = new ContentValues();
				values.put("g_id", group.getGroupId());
				values.put("g_name", group.getName());
				values.put("creator_id", group.getCreatorId());
				values.put("members_count", group.getMembersCount());
				values.put("sort", toSortKey(group.getName()));
				values.put("created_at", group.getCreatedAt());
				values.put("header_image_url", group.getAvatar());
				values.put("is_renamed", group.isRenamed());
				values.put("is_saved", group.isSaved());
				values.put("send_status", group.isSendMsgState());
				values.put("push_status", group.isPushMsgState());
				long rowId = db.insert("t_group", null, values);
				// 如果插入成功，返回当前插入行id，否则返回-1
				if (rowId == -1) {
					// Breaking here skips setTransactionSuccessful, so the inserts already made in
					// this call are rolled back too. Example: with three groups where the second
					// insert fails, the first row is discarded and false is returned.
					isSuccess = false;
					break;
				} else {
					Log.d("t_group", "the row ID of the newly inserted row : "
							+ rowId);
					isSuccess = true;
				}
			}
			if (isSuccess) {
				db.setTransactionSuccessful();
				// Returning inside the try still runs the finally block, which commits because the
				// transaction was marked successful.
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return false;
	}

	/**
	 * 更新群名称
	 * 
	 * @param groupId
	 * @param newGroupName
	 * @return 如果更新成功 return true, else return false
	 */
	public boolean updateGroupName(int groupId, String newGroupName) {
		boolean isSuccess = false;
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("g_name", newGroupName);
			// Only g_name changes. The sort column keeps the key built from the previous name
			// until updateGroup or a new insert rebuilds it.
			int rowId = db.update("t_group", values, "g_id=" + groupId, null);
			// 返回受影响的行数，为0表示更新失败
			if (rowId == 0) {
				return isSuccess;
			} else {
				Log.d("t_group", "the number of rows updated : " + rowId);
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
	 * 更新群信息
	 * 
	 * @param group
	 *            更新的Group对象
	 * @return 如果更新成功 return true, else return false
	 */
	public boolean updateGroup(Group group) {
		boolean isSuccess = false;
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			// g_id, creator_id and created_at are not updated; the row is still found by g_id
			// below.
			values.put("g_name", group.getName());
			values.put("members_count", group.getMembersCount());
			values.put("header_image_url", group.getAvatar());
			values.put("is_renamed", group.isRenamed());
			values.put("is_saved", group.isSaved());
			values.put("send_status", group.isSendMsgState());
			values.put("push_status", group.isPushMsgState());
			values.put("sort", toSortKey(group.getName()));
			int rowId = db.update("t_group", values,
					"g_id=" + group.getGroupId(), null);
			// 返回受影响的行数，为0表示更新失败
			if (rowId == 0) {
				return isSuccess;
			} else {
				Log.d("t_group", "the number of rows updated : " + rowId);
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
	 * 修改群是否保存到通讯录
	 * 
	 * @param groupId
	 * @param isSaved
	 * @return 如果更新成功 return true, else return false
	 */
	public boolean updateGroupSaved(int groupId, boolean isSaved) {
		boolean isSuccess = false;
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("is_saved", isSaved);
			// Writes only is_saved, the column that getSavedGroups filters on.
			int rowId = db.update("t_group", values, "g_id=" + groupId, null);
			// 返回受影响的行数，为0表示更新失败
			if (rowId == 0) {
				return isSuccess;
			} else {
				Log.d("t_group", "the number of rows updated : " + rowId);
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
	 * 保存的群
	 * 
	 * @return 所有保存的群，没有时返回null
	 */
	public Container<Group> getSavedGroups() {
		Container<Group> groups = null;
		// Selects only groups whose is_saved is 1, ordered by sort.
		Cursor cursor = db.query("t_group", null, "is_saved=1", null, null,
				null, "sort");

		groups = cursorToGroups(cursor);
		// Unlike the contact lists, an empty result is reported as null, so callers must check for
		// null before iterating.
		if (groups == null || groups.size() <= 0) {
			groups = null;
		}
		cursor.close();

		return groups;
	}

	/**
	 * 获取群对象
	 * 
	 * @param groupId
	 *            群id
	 * @return Group对象如果找到,否则返回null
	 */
	public synchronized Group getGroup(int groupId) {
		Group group = null;
		Cursor cursor = db.query("t_group", null, "g_id=" + groupId, null,
				null, null, null);

		// Only the first row with this g_id is mapped.
		if (cursor.moveToFirst()) {
			group = cursorToGroup(cursor);
		}
		cursor.close();
		return group;
	}

	/**
	 * 游标数据转换为群列表
	 * 
	 * @param cursor
	 *            游标对象
	 * @return 群对象列表
	 */
	private Container<Group> cursorToGroups(Cursor cursor) {
		Container<Group> groups = new Container<Group>();
		// On an empty cursor isAfterLast is already true after moveToFirst, so an empty Container
		// is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Group group = cursorToGroup(cursor);
			groups.add(group);
			cursor.moveToNext();
		}
		// Closes the cursor it was given, so the caller cannot read that cursor afterwards.
		cursor.close();
		return groups;
	}

	/**
	 * 游标数据转换为群对象
	 * 
	 * @param cursor
	 *            游标对象
	 * @return Group对象
	 */
	private Group cursorToGroup(Cursor cursor) {
		Group group = new Group();
		// Each column is looked up by name with getColumnIndexOrThrow, so a missing column throws
		// IllegalArgumentException.
		group.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
		group.setGroupId(cursor.getInt(cursor.getColumnIndexOrThrow("g_id")));
		group.setName(cursor.getString(cursor.getColumnIndexOrThrow("g_name")));
		group.setCreatorId(cursor.getInt(cursor
				.getColumnIndexOrThrow("creator_id")));
		group.setMembersCount(cursor.getInt(cursor
				.getColumnIndexOrThrow("members_count")));
		group.setCreatedAt(cursor.getString(cursor
				.getColumnIndexOrThrow("created_at")));
		group.setAvatar(cursor.getString(cursor
				.getColumnIndexOrThrow("header_image_url")));
		// A stored flag maps to true only when the value is exactly 1.
		group.setRenamed(cursor.getInt(cursor
				.getColumnIndexOrThrow("is_renamed")) == 1);
		group.setSaved(cursor.getInt(cursor.getColumnIndexOrThrow("is_saved")) == 1);
		group.setSendMsgState(cursor.getInt(cursor
				.getColumnIndexOrThrow("send_status")) == 1);
		group.setPushMsgState(cursor.getInt(cursor
				.getColumnIndexOrThrow("push_status")) == 1);
		group.setSort(cursor.getString(cursor.getColumnIndexOrThrow("sort")));
		return group;
	}

	/**
	 * 从本地删除群信息
	 * 
	 * @param groupId
	 *            群id
	 * @return 删除过程无异常时返回true
	 */
	public boolean deleteGroup(int groupId) {
		boolean isSuccess = false;
		db.beginTransaction();
		try {
			int rows = db.delete("t_group", "g_id=" + groupId, null);
			Log.v("t_group", "the number of rows deleted : " + rows);
			// Committed even when no row matched, so true only means no exception occurred.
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
	 * 通过群id获取群名称
	 * 
	 * @param id
	 *            群id
	 * @return 群名称，找不到群时返回null
	 */
	public String getGroupName(int id) {
		Group group = getGroup(id);
		return group != null ? group.getName() : null;
	}

	/**
	 * 通过id获取群头像地址
	 * 
	 * @param id
	 *            群id
	 * @return 头像地址，找不到群时返回null
	 */
	public String getGroupAvatar(int id) {
		Group group = getGroup(id);
		return group != null ? group.getAvatar() : null;
	}

	/**
	 * Uses the same token format as the contact DAOs, appending each token's key and source
	 * followed by a space. Here, though, type 1 text keeps its original case and the result is not
	 * trimmed, so a non-empty key ends with a space. Example: a type 1 token with text "ab" and
	 * source "x" yields "ab x ", while text "3b" yields "# x ".
	 */
	private String toSortKey(String source) {
		StringBuilder sb = new StringBuilder();
		for (PinyinToken token : PinyinHelper.getInstance().toTokens(source)) {
			String key;
			switch (token.type) {
			case 1:
				key = isDigitStart(token.text) ? "#" : token.text;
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

		return sb.toString();
	}

	private boolean isDigitStart(String key) {
		char c = key.charAt(0);
		// Only characters strictly between '/' and ':' count, which are the ASCII digits '0' to
		// '9'. A non-ASCII decimal digit that Character.isDigit would accept is not counted here.
		// An empty text makes charAt(0) throw.
		return c > '/' && c < ':';
	}
}
