/*
 * Covers MainTabActivity as a whole: its four tabs and titles, the update prompt driven by the
 * seed profile's version and must_update, the local contact and group sync after login, and the
 * logout that follows when the same account logs in elsewhere. Tests edit server.seed() in place
 * before starting the activity, and forcedUpdateCannotBeCancelled puts version back to "1" when it
 * ends. updateDialog scans every shown dialog, because other dialogs can be shown after the update
 * one.
 */
package com.talsarix.meixin.agent.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.talsarix.meixin.agent.MXApplication;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.ServerTest;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.activity.ActLogin;
import com.talsarix.meixin.agent.activity.MainTabActivity;
import com.talsarix.meixin.agent.database.FriendDao;
import com.talsarix.meixin.agent.database.GroupDao;
import com.talsarix.meixin.agent.database.GroupMemberDao;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.fragment.AssetFragment;
import com.talsarix.meixin.agent.fragment.ChatFragment;
import com.talsarix.meixin.agent.fragment.HouseFragment;
import com.talsarix.meixin.agent.fragment.OptionsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class MainTabTest extends ServerTest {

    /**
     * No login or push binding here; tests that need them do both before calling this.
     */
    private MainTabActivity startMain() {
        return Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    @Test
    public void fourTabsSwitchTitleAndFragment() {
        MainTabActivity main = startMain();
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_title_house)) instanceof HouseFragment);

        Class<?>[] fragments = {HouseFragment.class, AssetFragment.class, ChatFragment.class, OptionsFragment.class};
        int[] titles = {R.string.tab_title_house, R.string.tab_title_asset, R.string.tab_title_chat, R.string.tab_title_account};
        // Going from tab 3 down to 0 makes every switch a real change, including the last one back
        // to tab 0, which is current at start.
        for (int i = 3; i >= 0; i--) {
            tabs.setCurrentTab(i);
            waitFor(() -> true);
            // Each tab sets the title view's text to its own tab title.
            assertEquals(main.getString(titles[i]), main.titleView.getText().toString());
            // Each fragment is found under its tab title's tag.
            assertTrue(fragments[i].isInstance(main.getSupportFragmentManager().findFragmentByTag(main.getString(titles[i]))));
        }
    }

    /** The update dialog shown, whichever dialog (e.g. the permission hint) came after it. */
    private static AlertDialog updateDialog() {
        // A one-slot array lets the lambda keep the match, since a captured local must be
        // effectively final.
        AlertDialog[] shown = new AlertDialog[1];
        waitFor(() -> {
            // Every shown dialog is checked and the last one titled as an update prompt is kept,
            // so a dialog shown later does not hide it.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && "更新提示".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                    shown[0] = (AlertDialog) dialog;
                }
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    @Test
    public void forcedUpdateCannotBeCancelled() {
        // Version "2" with must_update "1" gives the forced prompt.
        server.seed().getAsJsonObject("profile").addProperty("version", "2");
        server.seed().getAsJsonObject("profile").addProperty("must_update", "1");
        startMain();
        AlertDialog dialog = updateDialog();
        // A forced prompt cannot be cancelled and has no negative button.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        server.seed().getAsJsonObject("profile").addProperty("must_update", "0");
        // Clears the dialogs recorded so far, so updateDialog cannot return the forced prompt from
        // the first start.
        ShadowDialog.reset();
        startMain();
        assertEquals(View.VISIBLE, updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        server.seed().getAsJsonObject("profile").addProperty("version", "1");
    }

    @Test
    public void syncFillsLocalContactsAndGroups() {
        login("13800000001", "123456");
        bindPushService();
        MXApplication app = MXApplication.getInstance();
        GroupMemberDao members = new GroupMemberDao(app.getDatabase());
        // User 3 is stored as a member of group 1 before the sync, to show the sync removes a
        // member the server no longer lists.
        User left = new User(); // stored by an earlier sync, no longer in the group
        left.setUserId(3);
        left.setGroupId(1);
        members.insertGroupMember(left);
        startMain();
        // After the sync, group 1 holds exactly three members and none of them is user 3.
        waitFor(() -> members.getGroupMembers(1).size() == 3 && members.getGroupMembers(1).stream().noneMatch(u -> u.getUserId() == 3));
        FriendDao friends = new FriendDao(app.getDatabase());
        // Friends 2 and 4952 and group 1 reach the local database from the server during the sync.
        assertNotNull(friends.getFriend(2));
        assertNotNull(friends.getFriend(4952));
        assertNotNull(new GroupDao(app.getDatabase()).getGroup(1));
    }

    @Test
    public void loginElsewhereKicksToLoginScreen() throws Exception {
        login("13800000001", "123456");
        bindPushService();
        MainTabActivity main = startMain();
        // Wait until the push socket has said hello, then log in as the same user elsewhere.
        waitFor(() -> server.isListening(1));
        // A plain HttpURLConnection posts the login outside the app, standing for a second device.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/v1/user/login").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The identifier is country code 86 plus the number already logged in, so the server
            // sees the same account.
            out.write("identifier=86+13800000001&password=e14fcd72fc01736928c70c08a0328de5".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());

        // The latest dialog must carry the logged-in-elsewhere message, not just any message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "您的帐号已在别的设备登录".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming finishes the main activity; the stored user is cleared by then.
        waitFor(main::isFinishing);
        assertNull(UserPrefs.getUser(main.prefs));
        Intent next;
        // Started intents are taken until the login screen's. If none matches, next ends up null
        // and assertNotNull fails.
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && !ActLogin.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
    }
}
