/*
 * Hands out one shared manager that opens a separate SQLite file per user id and closes it again.
 * open builds a helper for that user. When the file is first created, the helper's onCreate makes
 * the newer, group, latest message, member, friend, download and post tables. On a version change,
 * onUpgrade first adds new columns to existing message and post tables, then reruns onCreate so
 * tables that are still missing get created. Every create statement written here uses if not
 * exists, which lets that rerun skip tables already present.
 */
package com.talsarix.meixin.agent.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {

	private static final String TAG = DatabaseManager.class.getSimpleName();
	private SQLiteDatabase database;

	/**
	 * Static and overwritten by every getInstance call, so open builds its helper with the context
	 * from the most recent call.
	 */
	private static Context appContext;

	private MeixinOpenHelper helper;

	/**
	 * The holder class is initialised on the first call only, after appContext is set, so the
	 * singleton is built with that first context; later contexts only replace appContext.
	 */
	public static DatabaseManager getInstance(Context context) {
		appContext = context;
		return InstanceHolder.INSTANCE;
	}

	private static class InstanceHolder {
		private static DatabaseManager INSTANCE = new DatabaseManager(appContext);
	}

	private DatabaseManager(Context context) {
		appContext = context;
	}

	/**
	 * Each call replaces helper and database with ones for user_id, and close acts only on the
	 * latest pair; getWritableDatabase is where onCreate or onUpgrade run.
	 */
	public synchronized SQLiteDatabase open(int user_id) throws SQLException {
		helper = new MeixinOpenHelper(appContext, user_id);
		database = helper.getWritableDatabase();
		Log.i(TAG, "DB open--" + user_id);

		return database;
	}

	public synchronized void close() {
		// Both null checks let close run before any open without failing.
		if (database != null) {
			database.close();
			Log.i(TAG, "DB close");
		}
		if (helper != null) {
			helper.close();
		}
	}

	private static class MeixinOpenHelper extends SQLiteOpenHelper {

		MeixinOpenHelper(Context context, int user_id) {
			// The file name follows the user id, so user 42 gets 42_meixin.db; version 15 is
			// compared with the stored version to decide whether onUpgrade runs.
			super(context, user_id + "_meixin.db", null, 15);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i(TAG, "onCreate");
			// n_id, g_id and f_id are UNIQUE, so a second plain insert with the same id fails;
			// g_member has no such constraint and can hold repeated member rows.
			String createNewerTable = "create table if not exists t_newer (_id integer primary key autoincrement, n_id integer UNIQUE not null, "
					+ "n_c_name text, n_c_mobile text, n_register_name text, n_nick_name text, "
					+ "n_gender integer, n_avatar text, n_mobile text, n_email text, "
					+ "n_verify_message text, n_sign text, n_verify_status integer, "
					+ "n_is_friend integer"
					+ ");";
			db.execSQL(createNewerTable);

			String createUserTable = "create table if not exists t_group (_id integer primary key autoincrement, g_id integer UNIQUE not null, g_name text, creator_id integer, members_count integer, "
				       + "header_image_url text, created_at text, is_renamed integer, is_saved integer, "
				       + "push_status integer, send_status integer, sort text"
				       + ");";
			db.execSQL(createUserTable);

            // create latest message table
            String createLatestMsg = "create table if not exists t_latest_msg (_id integer primary key autoincrement, sender_id integer not null, "
                       + "user_id integer, group_id integer, msg_type integer,"
                       + "msg_is_received integer,msg_send_state integer,msg_read_state integer,"
                       + "msg_text text,msg_is_group integer,msg_created_time text"
                       + ");";
            db.execSQL(createLatestMsg);
				
			String createGroupMember = "create table if not exists g_member (_id integer primary key autoincrement, g_id integer not null, "
					+ "m_id integer not null, m_name text, m_nick_name text, m_alias text, m_gender integer, "
					+ "m_avatar text, m_mobile text, m_email text, m_verify_status integer, m_sign text, sort text"
					+ ");";
			db.execSQL(createGroupMember);
			
				String createFriendTable = "create table if not exists t_friend (_id integer primary key autoincrement, f_id integer UNIQUE not null, f_register_name text, f_nick_name text, f_alias text, "
						+ "f_gender integer, f_avatar text, f_mobile text, f_email text, "
						+ "f_is_friend integer, f_push_status integer, f_verify_status integer, f_verify_message text, "
						+ "f_sign text, sort text"
				+ ");";
				db.execSQL(createFriendTable);
				
				String createDownLoadInfo = "create table if not exists download_info (_id integer primary key autoincrement, thread_id integer, "
						+ "start_pos integer, end_pos integer, compelete_size integer, url text"
						+ ");";
				db.execSQL(createDownLoadInfo);

            db.execSQL(PostTable.createTableSql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(TAG, oldVersion + " onUpgrade to " + newVersion);

			// Columns are added before onCreate runs, so only tables that already existed before
			// the upgrade are altered.
			migrateTables(db);
			onCreate(db);
		}

		public void migrateTables(SQLiteDatabase db) {
			List<String> all_tables = getTableNames(db);

			for(int i = 0; i < all_tables.size(); i++) {
                try {
                    // Matches on substring, so any table whose name contains t_msg_ gets the five
                    // attachment and time columns, and any containing t_post gets the four below.
                    if (all_tables.get(i).contains("t_msg_")) {
                        Log.d(TAG, "ALTER TABLE : " + all_tables.get(i));
                        db.execSQL("ALTER TABLE " + all_tables.get(i) + " ADD COLUMN msg_attachment_path TEXT DEFAULT ''");
                        db.execSQL("ALTER TABLE " + all_tables.get(i) + " ADD COLUMN msg_attachment_ext TEXT DEFAULT ''");
                        db.execSQL("ALTER TABLE " + all_tables.get(i) + " ADD COLUMN msg_attachment_name TEXT DEFAULT ''");
                        db.execSQL("ALTER TABLE " + all_tables.get(i) + " ADD COLUMN msg_attachment_size INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE " + all_tables.get(i) + " ADD COLUMN msg_is_time_show INTEGER DEFAULT 0");
                    }
                    if(all_tables.get(i).contains("t_post")) {
                        Log.d(TAG, "ALTER TABLE : " + all_tables.get(i));
                        db.execSQL("ALTER TABLE " + all_tables.get(i) + " ADD COLUMN native_created_at TEXT DEFAULT ''");
                        db.execSQL("ALTER TABLE " + all_tables.get(i) + " ADD COLUMN order_number INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE " + all_tables.get(i) + " ADD COLUMN category INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE " + all_tables.get(i) + " ADD COLUMN is_choice INTEGER DEFAULT 0");
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
			}
		}

		private List<String> getTableNames(SQLiteDatabase db) {
			List<String> tableNames = new ArrayList<>();
			String sql = "select name from sqlite_master where type='table'";
			Cursor c = db.rawQuery(sql, null);
			// An empty result leaves the list empty, and then no table is migrated.
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					String tab_name = c.getString(c.getColumnIndex("name"));
					Log.d(TAG, "table : " + tab_name);
					tableNames.add(tab_name);
					c.moveToNext();
				}
			}
			c.close();
			// Drops the internal sqlite_sequence and android_metadata entries; remove does nothing
			// when an entry is absent.
			tableNames.remove("sqlite_sequence");
			tableNames.remove("android_metadata");
			return tableNames;
		}

	}

}
