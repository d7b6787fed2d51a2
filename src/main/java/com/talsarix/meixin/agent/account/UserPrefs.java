/*
 * Stores and reads the signed-in user and various app state values in a caller-supplied
 * SharedPreferences, with one static getter and setter per key. Each setter opens an editor,
 * writes the value and calls commit, which writes synchronously; a failure is only logged, so
 * callers never see an error. getUser and saveUser work as a pair over the same set of keys. A
 * missing uid or password makes getUser return null, which other code treats as logged out. The
 * "role" key is written both by saveUser and by setRole.
 */
package com.talsarix.meixin.agent.account;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Log;

import com.talsarix.meixin.agent.entity.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserPrefs {
	private final static String TAG = UserPrefs.class.getSimpleName();

	/**
	 * Returns null unless a nonzero uid and a non-null password are both stored. Otherwise it
	 * builds a User from every saved key, using null, 0 or true for any key that is absent.
	 */
	public static User getUser(SharedPreferences prefs) {
		if (prefs.getInt("uid", 0) == 0 || prefs.getString("pword", null) == null) {
			return null;
		}
		
		User user = new User();
		user.setUserId(prefs.getInt("uid", 0));
		user.setRegisterName(prefs.getString("uname", null));
		user.setPassword(prefs.getString("pword", null));
		user.setNickName(prefs.getString("nick_name", null));
		user.setEmail(prefs.getString("email", null));
		user.setAvatar(prefs.getString("avatar", null));
		user.setGender(prefs.getInt("gender", 0));
		user.setMobile(prefs.getString("mobile", null));
		// Defaults to true, so a user saved without this flag reads back as needing confirmation.
		user.setNeedConfirm(prefs.getBoolean("verify_when_follow", true));
		user.setSign(prefs.getString("sign", null));
		user.setRole(prefs.getString("role", null));
		user.setCountryCode(prefs.getString("country_code", null));
		return user;
	}

	/**
	 * Writes every user key in one commit. Passing null overwrites them with zero or null, and
	 * because uid becomes 0, getUser returns null afterwards.
	 */
	public static void saveUser(SharedPreferences prefs, User user) {
		Editor editor = prefs.edit();
		if (user != null) {
			editor.putInt("uid", user.getUserId());
			editor.putInt("gender", user.getGender());
			editor.putBoolean("verify_when_follow", user.isNeedConfirm());
			editor.putString("uname", user.getRegisterName());
			editor.putString("pword", user.getPassword());
			editor.putString("nick_name", user.getNickName());
			editor.putString("email", user.getEmail());
			editor.putString("avatar", user.getAvatar());
			editor.putString("mobile", user.getMobile());
			editor.putString("sign", user.getSign());
			editor.putString("role", user.getRole());
			editor.putString("country_code", user.getCountryCode());
		} else {
			editor.putInt("uid", 0);
			editor.putInt("gender", 0);
			editor.putInt("verify_when_follow", 0);
			editor.putString("uname", null);
			editor.putString("pword", null);
			editor.putString("nick_name", null);
			editor.putString("email", null);
			editor.putString("avatar", null);
			editor.putString("mobile", null);
			editor.putString("sign", null);
			editor.putString("role", null);
			editor.putString("country_code", null);
		}
		// commit returns false when the write fails; the failure is only logged and is not
		// reported back to the caller.
		if (!editor.commit()) {
			Log.d(TAG, "set user failure");
		}
	}

	public static int getVCode(SharedPreferences prefs) {
		// Returns 0 when no code has been stored.
		return prefs.getInt("v_code", 0);
	}

	public static void setVCode(SharedPreferences prefs, int vCode) {
		Editor editor = prefs.edit();
		editor.putInt("v_code", vCode);
		if (!editor.commit()) {
			Log.d(TAG, "set vcode failure");
		}
	}

	public static void setVersion(SharedPreferences prefs, int version) {
		Editor editor = prefs.edit();
		editor.putInt("version", version);
		if (!editor.commit()) {
			Log.d(TAG, "set vcode failure");
		}
	}

	public static String getToken(SharedPreferences prefs) {
		return prefs.getString("token", null);
	}

	public static void setToken(SharedPreferences prefs, String token) {
		Editor editor = prefs.edit();
		editor.putString("token", token);
		if (!editor.commit()) {
			Log.d(TAG, "Token failure");
		}
	}
	
	public static int getSuperiorId(SharedPreferences prefs) {
		return prefs.getInt("superior_id", 0);
	}

	public static void setSuperiorId(SharedPreferences prefs, int superiorId) {
		Editor editor = prefs.edit();
		editor.putInt("superior_id", superiorId);
		if (!editor.commit()) {
			System.out.println("SuperiorId failure");
		}
	}
	
	public static String getRole(SharedPreferences prefs) {
		// Falls back to "MEMBER" when no role is stored. saveUser writes the same key, so saving a
		// user also changes what this returns.
		return prefs.getString("role", "MEMBER");
	}

	public static void setRole(SharedPreferences prefs, String role) {
		Editor editor = prefs.edit();
		editor.putString("role", role);
		if (!editor.commit()) {
			Log.d(TAG, "Role failure");
		}
	}

	public static int getNewMsgCount(SharedPreferences prefs) {

		return prefs.getInt("new_msg_count", 0);
	}

	public static void setNewMsgCount(SharedPreferences prefs, int newMsgCount) {
		Editor editor = prefs.edit();
		editor.putInt("new_msg_count", newMsgCount);
		if (!editor.commit()) {
			Log.d(TAG, "msg count save failure");
		}
	}
		
	public static int getRequesterCount(SharedPreferences prefs) {
		return prefs.getInt("requester_count", 0);
	}

	/**
	 * A nonzero argument is added to the stored count, while zero resets it. With 3 stored,
	 * passing 2 stores 5 and passing 0 stores 0.
	 */
	public static void addRequesterCount(SharedPreferences prefs, int msgCount) {
		Editor editor = prefs.edit();
		if (msgCount != 0) {
			editor.putInt("requester_count", getRequesterCount(prefs)
					+ msgCount);
		} else {
			editor.putInt("requester_count", msgCount);
		}
		if (!editor.commit()) {
			Log.d(TAG, "requester count save failure");
		}
	}
	
	public static int getTrendNumber(SharedPreferences prefs) {
		return prefs.getInt("trend_number", 0);
	}
	
	public static void setTrendNumber(SharedPreferences prefs, int trendNumber) {
		Editor editor = prefs.edit();
		editor.putInt("trend_number", trendNumber);
		if (!editor.commit()) {
			Log.d(TAG, "msg count save failure");
		}
	}

	public static void setLastActiveCreatorId(SharedPreferences prefs,
			int lastShareCreatoId) {
		Editor editor = prefs.edit();
		editor.putInt("last_active_creator_id", lastShareCreatoId);
		if (!editor.commit()) {
			Log.d(TAG, "setLastShareCreaterId failure");
		}
	}
	
	public static String getCurrentChatId(SharedPreferences prefs) {
		return prefs.getString("current_chat_id", null);
	}
	
	public static void setCurrentChatId(SharedPreferences prefs, String id) {
		Editor editor = prefs.edit();
		editor.putString("current_chat_id", id);
		if (!editor.commit()) {
			Log.d(TAG, "setCurrentChaterId failure");
		}
	}

	public static String getSyncAt(SharedPreferences prefs) {
		return prefs.getString("sync_at", null);
	}

	public static void setSyncAt(SharedPreferences prefs, String syncAt) {
		Editor editor = prefs.edit();
		editor.putString("sync_at", syncAt);
		if (!editor.commit()) {
			Log.d(TAG, "setMsgSyncAt failure");
		}
	}
	
	public static void setAbTest(SharedPreferences prefs, String token) {
		Editor editor = prefs.edit();
		editor.putString("ab_test", token);
		if (!editor.commit()) {
			Log.d(TAG, "AB test failure");
		}
	}
	
	public static int getDeviceId(SharedPreferences prefs) {
		return prefs.getInt("device_id", 0);
	}
	
	public static void setDeviceId(SharedPreferences prefs, int token) {
		Editor editor = prefs.edit();
		editor.putInt("device_id", token);
		if (!editor.commit()) {
			Log.d(TAG, "set deviceId failure");
		}
	}
	
	/**
	 * Splits the comma-separated "at_id" value into a new list of strings; for example, "12,34"
	 * gives ["12", "34"]. An absent or empty value returns null, not an empty list. The result is
	 * copied into an ArrayList so that callers get a resizable list rather than the fixed-size
	 * view from Arrays.asList.
	 */
	public static ArrayList getAtIdList(SharedPreferences prefs) {
		String atId = prefs.getString("at_id", "");
		if (!TextUtils.isEmpty(atId)) {
			String[] ids = atId.split(",");
			List atIds = Arrays.asList(ids);
			ArrayList atIdList = new ArrayList(atIds);
			return atIdList;
		}
		
		return null;
	}
	
	/**
	 * Stores the raw comma-separated string that getAtIdList later splits.
	 */
	public static void setAtIdList(SharedPreferences prefs, String at_id) {
		Editor editor = prefs.edit();
		editor.putString("at_id", at_id);
		if (!editor.commit()) {
			Log.d(TAG, "set atIdList failure");
		}
	}
	
	public static String getChatDraft(SharedPreferences prefs) {
		return prefs.getString("chat_draft", null);
	}

	public static void setChatDraft(SharedPreferences prefs, String chatDraft) {
		Editor editor = prefs.edit();
		editor.putString("chat_draft", chatDraft);
		if (!editor.commit()) {
			Log.d(TAG, "draft failure");
		}
	}

	public static int getChatDraftMsgId(SharedPreferences prefs) {
		// Returns 0 when no draft message id has been saved.
		return prefs.getInt("chat_draft_msg_id", 0);
	}

	public static void setChatDraftMsgId(SharedPreferences prefs, int draft_msg_id) {
		Editor editor = prefs.edit();
		editor.putInt("chat_draft_msg_id", draft_msg_id);
		if (!editor.commit()) {
			Log.d(TAG, "set ChatDraftMsgId failure");
		}
	}

	public static long getTime(SharedPreferences prefs){
		// When no time has been saved, this returns the current clock, so the first read always
		// looks like "now".
		return prefs.getLong("time", System.currentTimeMillis());
	}

	public static void setTime(SharedPreferences prefs, long time) {
		Editor editor = prefs.edit();
		editor.putLong("time", time);
		if (!editor.commit()) {
			Log.d(TAG, "time failure");
		}
	}
	
	public static boolean isOpen(SharedPreferences prefs) {
		return prefs.getBoolean("is_open", false);
	}

	public static void setOpen(SharedPreferences prefs, boolean open) {
		Editor editor = prefs.edit();
		editor.putBoolean("is_open", open);
		if (!editor.commit()) {
			Log.d(TAG, "open state set failure");
		}
	}
	
	public static boolean isFirst(SharedPreferences prefs) {
		// Reads as true until setFirst(false) has been stored.
		return prefs.getBoolean("is_first", true);
	}

	public static void setFirst(SharedPreferences prefs, boolean open) {
		Editor editor = prefs.edit();
		editor.putBoolean("is_first", open);
		if (!editor.commit()) {
			Log.d(TAG, "open state set failure");
		}
	}

	public static boolean isUpdateHome(SharedPreferences prefs) {
		// Reads as true until a false value has been stored.
		return prefs.getBoolean("is_update_home", true);
	}

	public static void setUpdateHome(SharedPreferences prefs, boolean open) {
		Editor editor = prefs.edit();
		editor.putBoolean("is_update_home", open);
		if (!editor.commit()) {
			Log.d(TAG, "open state set failure");
		}
	}
	
	/**
	 * Wipes every key in these preferences, then writes is_first back as false so the first-run
	 * flag does not return to its default of true. The order matters: writing the flag before
	 * clear would erase it again.
	 */
	public static void clearAll(SharedPreferences prefs){
		prefs.edit().clear().commit();
		setFirst(prefs, false);
	}
}
