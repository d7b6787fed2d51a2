/*
 * Drives the collections flow against the test server. The helper collect posts two collections
 * for the logged-in user straight over HTTP: a plain text, and a stored message. The test then
 * opens the collections list from the main screen's tab. It deletes one row by long press, opens
 * the remaining one in the detail screen and deletes it there. Each deletion passes a confirmation
 * dialog that confirm accepts. Login must run before collect, because collect reads the token the
 * app stored at login.
 */
package com.talsarix.meixin.agent.attach;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.talsarix.meixin.agent.MXApplication;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.ServerTest;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.activity.ActCollectionDetail;
import com.talsarix.meixin.agent.activity.ActCollectionList;
import com.talsarix.meixin.agent.activity.MainTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** My collections, from the Account tab: the list, delete by long press, one opened and deleted; a collected message shows its sender. */
public class CollectionsTest extends ServerTest {

    /** Collects a text, or with "#id" the message of that id. */
    private static void collect(String text) throws Exception {
        // The token is the one the app saved at login, so collect only works after login; it is
        // concatenated into the form body without URL-encoding.
        String token = UserPrefs.getToken(MXApplication.getInstance().getPreferences());
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/v1/collection/create").openConnection();
        c.setDoOutput(true);
        // A leading "#" switches the form field: "#1" sends message_id=1 and collects that stored
        // message, while any other text goes URL-encoded as the text field. No method is set, and
        // HttpURLConnection sends a request that has output as a POST.
        c.getOutputStream().write(("token=" + token + (text.startsWith("#") ? "&message_id=" + text.substring(1) : "&text=" + URLEncoder.encode(text, "UTF-8"))).getBytes("UTF-8"));
        // Reading the response code sends the request, so any status other than 200 fails the test
        // here rather than later in the list count.
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Clicks the positive button of the most recently shown alert dialog, so it must run right
     * after the action that opens the confirmation.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void collectionsAreListedDeletedByLongPressAndOpened() throws Exception {
        login("13800000001", "123456");
        collect("第一条收藏");
        collect("#1"); // 美信客服's welcome message
        bindPushService();

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        waitFor(() -> main.findViewById(R.id.collection_layout) != null);
        main.findViewById(R.id.collection_layout).performClick();
        // Under Robolectric the click only records the started intent, so the list screen is then
        // built from that intent by hand.
        Intent listIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActCollectionList.class.getName(), listIntent.getComponent().getClassName());

        ActCollectionList list = Robolectric.buildActivity(ActCollectionList.class, listIntent).setup().get();
        // The list lives in the activity's first fragment and its adapter fills from the server,
        // so the count is awaited rather than read at once.
        ListFragment tab = (ListFragment) list.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> tab.getListAdapter().getCount() == 2);
        ListView rows = tab.getListView();
        // The second collect call, the message one, is expected at row 0, and its row shows the
        // sender's name.
        waitFor(() -> "美信客服".equals(((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.member_name)).getText().toString()));
        // The listener is called directly with a null view at position 1, the plain-text
        // collection.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
        confirm();
        waitFor(() -> tab.getListAdapter().getCount() == 1);

        // With one row left, position 0 is the message collection, whose detail shows the message
        // text and the sender name.
        rows.performItemClick(null, 0, 0);
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(ActCollectionDetail.class.getName(), detailIntent.getComponent().getClassName());
        ActCollectionDetail detail = Robolectric.buildActivity(ActCollectionDetail.class, detailIntent).setup().get();
        assertEquals("欢迎使用美信，有问题请随时联系我", ((TextView) detail.findViewById(R.id.text)).getText().toString());
        assertEquals("美信客服", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        detail.findViewById(R.id.delete_btn).performClick();
        confirm();
        // A confirmed delete from the detail screen finishes that activity.
        waitFor(detail::isFinishing);
    }
}
