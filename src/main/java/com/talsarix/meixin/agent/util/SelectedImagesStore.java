/*
 * Stores a list of strings as one comma-joined ConfigPrefs value and splits it back into a list.
 */
package com.talsarix.meixin.agent.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

public class SelectedImagesStore {
	public static ArrayList<String> getSelectedImages(Context context) {
		final ArrayList<String> result = new ArrayList<String>();
        String str = ConfigPrefs.getInstance(context).getString(ConfigPrefs.SELECTED_IMAGES_KEY);
        if (!TextUtils.isEmpty(str)) {
            // Empty pieces are skipped, so the trailing comma adds no entry. An entry that itself
            // contains a comma comes back as two.
            String[] ret = str.split(",");
            for (String s: ret) {
                if (!TextUtils.isEmpty(s)) {
                    result.add(s);
                }
            }
        }
		return result;
	}
	
	public static void saveSelectedImages(Context context, ArrayList<String> list) {
		if (list == null) {
			// Putting null removes the key, so a later read returns an empty list.
			ConfigPrefs.getInstance(context).putString(ConfigPrefs.SELECTED_IMAGES_KEY, null);
		} else {
			StringBuffer ret = new StringBuffer("");
			for (String s: list) {
				// Example: ["a", "b"] is saved as "a,b,".
				ret.append(s).append(",");
			}
			ConfigPrefs.getInstance(context).putString(ConfigPrefs.SELECTED_IMAGES_KEY, ret.toString());
		}
	}
}
