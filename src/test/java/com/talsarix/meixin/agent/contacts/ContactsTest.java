package com.talsarix.meixin.agent.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.ServerTest;
import com.talsarix.meixin.agent.activity.ActLogin;
import com.talsarix.meixin.agent.activity.MainTabActivity;
import com.talsarix.meixin.agent.entity.Group;
import com.talsarix.meixin.agent.entity.MemberRight;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.fragment.ChatFragment;

import org.robolectric.Robolectric;

/** What the contact and group tests share: the Chat tab, started screens, list rows by name. */
abstract class ContactsTest extends ServerTest {

    /** The main screen on its Chat tab, as the signed-in user opens it. */
    static ChatFragment chatTab() {
        bindPushService();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        waitFor(() -> true);
        return (ChatFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_title_chat));
    }

    /** Logs in Wang Wu, the US user, through the login screen (United States, mobile number). */
    static void loginWangWu() {
        ActLogin us = Robolectric.buildActivity(ActLogin.class).setup().get();
        ((Spinner) us.findViewById(R.id.country_spinner)).setSelection(1);
        waitFor(() -> true);
        ((EditText) us.findViewById(R.id.loginname)).setText("4155550103");
        ((EditText) us.findViewById(R.id.pword)).setText("123456");
        us.findViewById(R.id.submit).performClick();
        waitFor(us::isFinishing);
    }

    /** Waits until an activity of this class is started (others started meanwhile are passed over). */
    static Intent started(Activity from, Class<?> to) {
        Intent[] found = {null};
        waitFor(() -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null && found[0] == null; i = shadowOf(from).getNextStartedActivity()) {
                found[0] = to.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The position of the user, group or member row with this name, or -1. */
    static int row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            String s = item instanceof User ? ((User) item).getDisplayName() : item instanceof Group ? ((Group) item).getName()
                    : item instanceof MemberRight ? ((MemberRight) item).getName() : null;
            if (name.equals(s)) {
                return i;
            }
        }
        return -1;
    }

    static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
