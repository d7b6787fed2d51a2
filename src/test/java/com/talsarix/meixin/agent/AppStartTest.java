package com.talsarix.meixin.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.activity.LauncherActivity;
import com.talsarix.meixin.agent.activity.MainTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start: LauncherActivity from the manifest, then the main screen. Run alone (README),
 * it prints what the main screen shows.
 */
public class AppStartTest extends ServerTest {

    @Test
    public void launcherOpensMainScreenWithLaunchBundle() {
        Bundle launch = new Bundle();
        launch.putString("type", "POST");
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("launchBundle", launch);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();

        waitFor(launcher::isFinishing);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getBundleExtra("launchBundle"));

        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, next).setup();
        StringBuilder shown = new StringBuilder();
        collectText(main.get().getWindow().getDecorView(), shown);
        System.out.println("Main screen shows: " + shown);

        // The device was registered on the first start, so analytics events carry its id.
        waitFor(() -> UserPrefs.getDeviceId(MXApplication.getInstance().getPreferences()) != 0);
    }

    @Test
    public void applicationOpensThePerUserDatabase() {
        MXApplication app = MXApplication.getInstance();
        assertTrue(app.getDatabase().isOpen());
        assertTrue(app.getDatabase().getPath().endsWith("0_meixin.db"));
    }

    private static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
