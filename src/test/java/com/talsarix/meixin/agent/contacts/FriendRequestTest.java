/*
 * Runs one friend request across two accounts. Wang Wu searches by phone number, opens the hit's
 * profile and sends a request with a verification message. Then account 13800000002 logs in, finds
 * the request on the requests screen with that message, and accepts it. The two halves share
 * nothing but what the server stored between the two logins.
 */
package com.talsarix.meixin.agent.contacts;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.talsarix.meixin.agent.MXApplication;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.activity.ActAddPerson;
import com.talsarix.meixin.agent.activity.ActFriendProfile;
import com.talsarix.meixin.agent.activity.ActPersonProfile;
import com.talsarix.meixin.agent.activity.ActRequester;
import com.talsarix.meixin.agent.database.FriendDao;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.entity.UserRecommend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class FriendRequestTest extends ContactsTest {

    /** Wang Wu finds 李四 (who verifies followers) by his number, asks with a message; 李四 sees it, accepts, and Wang Wu is his friend. */
    @Test
    public void searchedPersonGetsTheRequestAndAcceptsIt() {
        loginWangWu();
        ActAddPerson add = Robolectric.buildActivity(ActAddPerson.class).setup().get();
        ListView found = add.findViewById(R.id.list_view);
        ((EditText) add.findViewById(R.id.search_text)).setText("13800000002");
        add.findViewById(R.id.btn_search).performClick();
        // Requires exactly one search hit, named 李四, before clicking position 0.
        waitFor(() -> found.getCount() == 1 && "李四".equals(((UserRecommend) found.getItemAtPosition(0)).getNickName()));
        found.performItemClick(null, 0, 0);
        // The profile is built from the intent the search screen actually started, so it carries
        // the extras the app passed.
        ActPersonProfile profile = Robolectric.buildActivity(ActPersonProfile.class, started(add, ActPersonProfile.class)).setup().get();
        Button add2 = profile.findViewById(R.id.btn_send_msg);
        // The add-contacts label shows the two are not yet friends. Clicking it opens the
        // verification dialog read just below.
        waitFor(() -> profile.getString(R.string.add_contacts).equals(add2.getText().toString()));
        add2.performClick();
        AlertDialog verify = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) verify.findViewById(R.id.edit_text)).setText("我是王五");
        verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(profile::isFinishing);

        login("13800000002", "123456");
        ActRequester requests = Robolectric.buildActivity(ActRequester.class).setup().get();
        ListView list = requests.findViewById(R.id.list_view);
        waitFor(() -> list.getCount() == 1);
        User requester = (User) list.getItemAtPosition(0);
        assertEquals("Wang Wu", requester.getDisplayName());
        assertEquals("我是王五", requester.getVerifyMessage());
        // Clicks accept on a row view that the adapter builds for position 0.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_confrim).performClick();
        // Id 3 is Wang Wu. The friend row appears locally, and accepting also starts his friend
        // profile with that id.
        waitFor(() -> new FriendDao(MXApplication.getInstance().getDatabase()).getFriend(3) != null);
        assertEquals(3, started(requests, ActFriendProfile.class).getIntExtra("id", 0));
    }
}
