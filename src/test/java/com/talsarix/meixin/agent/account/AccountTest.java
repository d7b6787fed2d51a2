package com.talsarix.meixin.agent.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talsarix.meixin.agent.MXApplication;
import com.talsarix.meixin.agent.ServerTest;

import org.robolectric.Robolectric;

/** Helpers of the account tests: the server's state, typing as a user does, letting time pass. */
abstract class AccountTest extends ServerTest {

    static SharedPreferences prefs() {
        return MXApplication.getInstance().getPreferences();
    }

    /** The server's live record of a seed user (passwords as the MD5 the app sends). */
    static JsonObject serverUser(int id) {
        for (JsonElement u : server.seed().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsInt() == id) {
                return u.getAsJsonObject();
            }
        }
        throw new AssertionError("no user " + id);
    }

    /** Clicks a row of the given screen and opens the screen it starts. */
    static <T extends Activity> T open(Activity from, int row, Class<T> next) {
        from.findViewById(row).performClick();
        return Robolectric.buildActivity(next, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Types into a field, which then holds the window's focus. */
    static void type(Activity activity, int id, String text) {
        EditText edit = (EditText) activity.findViewById(id);
        edit.requestFocus();
        shadowOf(activity).setCurrentFocus(edit);
        edit.setText(text);
    }

    /** Gives a request that was wrongly sent time to come back. */
    static void pause() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
