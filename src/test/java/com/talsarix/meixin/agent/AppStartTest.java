package com.talsarix.meixin.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.activity.ActPostDetail;
import com.talsarix.meixin.agent.activity.ActProductDetail;
import com.talsarix.meixin.agent.activity.LauncherActivity;
import com.talsarix.meixin.agent.activity.MainTabActivity;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;

/**
 * The app's start: LauncherActivity, then the main screen, here opened by a clicked push notice.
 * Run alone (README), it prints what the main screen shows.
 */
public class AppStartTest extends ServerTest {

    @Test
    public void clickedNoticeOpensTheAppAtItsProductOrPost() {
        ActProductDetail product = Robolectric.buildActivity(ActProductDetail.class, clickNotice("CROWDFUNDING", "2")).setup().get();
        waitFor(() -> "悉尼公寓众筹".equals(((TextView) product.findViewById(R.id.name)).getText().toString()));

        ActPostDetail post = Robolectric.buildActivity(ActPostDetail.class, clickNotice("POST", "3")).setup().get();
        ShadowWebView page = shadowOf((WebView) post.findViewById(R.id.webview));
        waitFor(() -> page.getLastLoadedUrl() != null);
        assertEquals(server.baseUrl() + "/m/post/3", page.getLastLoadedUrl());

        // The device was registered on the first start, so analytics events carry its id.
        waitFor(() -> UserPrefs.getDeviceId(MXApplication.getInstance().getPreferences()) != 0);
    }

    /**
     * Plays the push service: hands the app's click handler a notice with these extra fields, runs
     * the launcher it starts and the main screen after it, and returns what the main screen starts.
     */
    private static Intent clickNotice(String type, String id) {
        UMessage notice = new UMessage();
        notice.extra = new HashMap<>();
        notice.extra.put("type", type);
        notice.extra.put("id", id);
        MXApplication app = MXApplication.getInstance();
        app.getPushAgent().getNotificationClickHandler().launchApp(app, notice);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        waitFor(launcher::isFinishing);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, next).setup();
        StringBuilder shown = new StringBuilder();
        collectText(main.get().getWindow().getDecorView(), shown);
        System.out.println("Main screen shows: " + shown);
        return shadowOf(main.get()).getNextStartedActivity();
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
