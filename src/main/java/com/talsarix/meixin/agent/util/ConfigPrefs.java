/*
 * Lazily created, process-wide wrapper around one SharedPreferences file for string values.
 * getInstance uses double-checked locking on a volatile field and keeps only the application
 * context, so the singleton does not hold on to an activity.
 */
package com.talsarix.meixin.agent.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigPrefs {
    private static String PREFS_NAME = "ic_config";

    private Context context = null;

    private static volatile ConfigPrefs instance = null;
    private static Object LOCK = new Object();

    public static String SELECTED_IMAGES_KEY = "c_selected_images";

    protected SharedPreferences prefs = null;
    protected SharedPreferences.Editor editor = null;

    private ConfigPrefs(Context context) {
        this.context = context;

        prefs = this.context.getSharedPreferences(PREFS_NAME, 0);
        // One editor is reused for every write.
        editor = prefs.edit();
    }

    public static ConfigPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ConfigPrefs(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getString(String key) {
        // A missing key reads as an empty string, never null.
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        // commit writes synchronously, so each putString blocks the calling thread until the value
        // is stored.
        editor.commit();
    }
}
