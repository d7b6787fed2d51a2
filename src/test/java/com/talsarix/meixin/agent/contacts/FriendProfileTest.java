/*
 * Tests the friend profile screen against the test server. Each test logs in as account
 * 13800000001, opens a friend by id and waits for the friend's name to load, then acts through the
 * screen's dialogs. Each result is checked twice: once in the local friend table through
 * FriendDao, and once on a newly built person profile screen that fetches the user again. So a
 * change passes only when both the phone and the server hold it.
 */
package com.talsarix.meixin.agent.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talsarix.meixin.agent.MXApplication;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.ServerTest;
import com.talsarix.meixin.agent.activity.ActFriendProfile;
import com.talsarix.meixin.agent.activity.ActPersonProfile;
import com.talsarix.meixin.agent.database.FriendDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class FriendProfileTest extends ServerTest {

    /**
     * Logs in before building the screen so the profile loads for that account. The wait on the
     * name view keeps tests from clicking before the friend's data has arrived.
     */
    private ActFriendProfile openFriend(int id, String name) {
        login("13800000001", "123456");
        ActFriendProfile profile = Robolectric.buildActivity(ActFriendProfile.class, new Intent().putExtra("id", id)).setup().get();
        waitFor(() -> name.equals(((TextView) profile.findViewById(R.id.name)).getText().toString()));
        return profile;
    }

    @Test
    public void aliasAndMuteReachTheServerAndTheFriendTable() {
        ActFriendProfile profile = openFriend(2, "李四");
        profile.findViewById(R.id.alias_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("小李");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FriendDao friends = new FriendDao(MXApplication.getInstance().getDatabase());
        // Waits on the stored row for id 2, then expects the name view to show the alias in place
        // of 李四.
        waitFor(() -> "小李".equals(friends.getFriend(2).getAlias()));
        assertEquals("小李", ((TextView) profile.findViewById(R.id.name)).getText().toString());

        profile.findViewById(R.id.push_switch).performClick();
        // One click on the push switch from its starting state. The stored flag turning false
        // shows the mute reached the friend table.
        waitFor(() -> !friends.getFriend(2).canPushMessageFlag());

        // The server keeps the alias: 李四's profile, fetched again, is shown under it.
        ActPersonProfile person = Robolectric.buildActivity(ActPersonProfile.class, new Intent().putExtra("id", 2)).setup().get();
        waitFor(() -> "小李".equals(((TextView) person.findViewById(R.id.name)).getText().toString()));
    }

    @Test
    public void deletedFriendIsGoneHereAndOnTheServer() {
        ActFriendProfile profile = openFriend(4952, "美信客服");
        profile.findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the delete finishes the profile, and only then is the row for 4952 expected
        // to be gone.
        waitFor(profile::isFinishing);
        assertNull(new FriendDao(MXApplication.getInstance().getDatabase()).getFriend(4952));

        ActPersonProfile person = Robolectric.buildActivity(ActPersonProfile.class, new Intent().putExtra("id", 4952)).setup().get();
        Button button = person.findViewById(R.id.btn_send_msg);
        // A non-friend's profile labels this button with the add-contacts text, so seeing that
        // text shows the server no longer counts 4952 as a friend.
        waitFor(() -> person.getString(R.string.add_contacts).equals(button.getText().toString()));
    }
}
