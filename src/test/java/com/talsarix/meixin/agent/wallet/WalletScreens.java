package com.talsarix.meixin.agent.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.ServerTest;
import com.talsarix.meixin.agent.activity.MainTabActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the wallet tests: the main screen's tabs and the screens the app starts. */
abstract class WalletScreens extends ServerTest {

    /** Logs in and opens the main screen on a tab (1 = Asset, 3 = Account). */
    static MainTabActivity mainTab(String mobile, int tab) {
        login(mobile, "123456");
        bindPushService();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        return main;
    }

    /** The Asset tab's pager page of the account with this title (e.g. "人民币账户"), once loaded. */
    static View assetPage(MainTabActivity main, String title) {
        View[] page = new View[1];
        waitFor(() -> {
            ViewPager pager = main.findViewById(R.id.pager);
            for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
                View p = pager.getChildAt(i);
                if (title.equals(((TextView) p.findViewById(R.id.account_title)).getText().toString())) page[0] = p;
            }
            return page[0] != null;
        });
        return page[0];
    }

    /** Waits for the next screen of this class that the app starts, skipping others. */
    static Intent started(Class<?> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (screen.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Clicks until the click starts this screen (buttons that wait for a reply do nothing before it). */
    static Intent clickUntilStarted(View button, Class<?> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            button.performClick();
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            found[0] = i != null && screen.getName().equals(i.getComponent().getClassName()) ? i : null;
            return found[0] != null;
        });
        return found[0];
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }
}
