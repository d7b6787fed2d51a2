/*
 * Drives the House tab of the main screen through Robolectric, against the server that ServerTest
 * provides, after logging in a seeded user. openHouseTab binds the push service, builds
 * MainTabActivity and waits for the project name, so every test starts from a loaded project. text
 * reads a TextView by id. The like and reply tests end by building a fresh activity, which shows
 * the change was stored by the server and not only in the views the click touched.
 */
package com.talsarix.meixin.agent.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talsarix.meixin.agent.MXApplication;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.ServerTest;
import com.talsarix.meixin.agent.activity.ActMessageList;
import com.talsarix.meixin.agent.activity.ActRealtyCommentList;
import com.talsarix.meixin.agent.activity.MainTabActivity;
import com.talsarix.meixin.agent.database.FriendDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The House tab (tab 1 of the main screen): the realty project, its like, its agents and its
 * comments, against the replacement server.
 */
public class HouseTabTest extends ServerTest {

    /**
     * The wait on the seeded project name matters because the price, plans, facilities and agent
     * assertions only hold once the project reply has been applied.
     */
    private MainTabActivity openHouseTab() {
        bindPushService();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        waitFor(() -> "尔湾新城公寓".equals(text(main, R.id.project_name)));
        return main;
    }

    /**
     * Returns null when no view with this id is in the current layout, so waitFor conditions can
     * poll before the view exists without throwing; a non-TextView view with this id would throw
     * ClassCastException.
     */
    private static String text(android.app.Activity activity, int id) {
        View view = activity.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    @Test
    public void showsProjectAndLikesIt() {
        login("13800000001", "123456");
        MainTabActivity main = openHouseTab();
        // These three values come straight from the seeded project, so they are read without
        // waiting once openHouseTab has returned.
        assertEquals("5200美元/平米", text(main, R.id.price));
        assertEquals("两居 52万美元起", text(main, R.id.plans));
        assertEquals("泳池、健身房、停车场", text(main, R.id.facilities));
        // The comment preview shows the newest comment.
        waitFor(() -> text(main, R.id.say) != null && !text(main, R.id.say).isEmpty());

        // The like count starts at 0 for user 1, so one click must bring it to exactly 1.
        ToggleButton like = main.findViewById(R.id.like_btn);
        settle(); // whether the user likes it is asked after the project has loaded
        assertEquals("0", text(main, R.id.like_count));
        like.performClick();
        // Both the checked state and the count must change, so a toggle that flips without the
        // server's new count fails the wait.
        waitFor(() -> like.isChecked() && "1".equals(text(main, R.id.like_count)));
        // The like is the server's: the tab shown again asks it and finds it.
        MainTabActivity again = openHouseTab();
        waitFor(() -> ((ToggleButton) again.findViewById(R.id.like_btn)).isChecked());
        assertEquals("1", text(again, R.id.like_count));
    }

    @Test
    public void commentsOpenFromTheTabAndTakeReplies() {
        login("13800000002", "123456");
        MainTabActivity main = openHouseTab();
        // The test only captures the intent here and then builds the comment list itself from that
        // same intent, so the list gets exactly the extras the tab set.
        main.findViewById(R.id.more).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActRealtyCommentList.class.getName(), intent.getComponent().getClassName());

        ActRealtyCommentList list = Robolectric.buildActivity(ActRealtyCommentList.class, intent).setup().get();
        ListView listView = list.findViewById(R.id.list_view);
        // One seeded comment, so the list starts with a single row at position 0.
        waitFor(() -> listView.getAdapter().getCount() == 1);
        // Long press on 张三's comment offers a reply; an empty one is refused and nothing is sent.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is pressed with the edit text still empty.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "回复内容不能为空".equals(ShadowToast.getTextOfLatestToast()));

        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0);
        // A second long press shows a new dialog, so the reference is fetched again from
        // ShadowAlertDialog before typing into it.
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("同意");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The count going from 1 to 2 means the reply was added as a row of its own.
        waitFor(() -> listView.getAdapter().getCount() == 2);

        // The reply is stored on the server: a fresh list shows it first.
        ActRealtyCommentList fresh = Robolectric.buildActivity(ActRealtyCommentList.class, intent).setup().get();
        ListView freshView = fresh.findViewById(R.id.list_view);
        waitFor(() -> freshView.getAdapter().getCount() == 2);
        // A null convertView makes the adapter bind row 0 from scratch. The expected text is the
        // reply prefix, the commented user's name and the typed reply.
        View row = freshView.getAdapter().getView(0, null, freshView);
        assertEquals("回复 张三：同意", ((TextView) row.findViewById(R.id.comment)).getText().toString());
    }

    @Test
    public void agentConsultOpensChatWithThatAgent() {
        login("13800000001", "123456");
        MainTabActivity main = openHouseTab();
        GridView agents = main.findViewById(R.id.agent_list);
        // The adapter is null until the agents reply arrives, hence the null check before the
        // count of one seeded agent.
        waitFor(() -> agents.getAdapter() != null && agents.getAdapter().getCount() == 1);
        agents.performItemClick(null, 0, 0);
        // A one-slot array lets the lambda keep the intent it found, since a local captured by a
        // lambda must be effectively final.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            // Each poll takes one started intent and keeps only the chat screen's, so other
            // activities started in between do not end the wait.
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && ActMessageList.class.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        Intent chat = started[0];
        // Receiver id and name come from the clicked agent; the FriendDao lookup shows the consult
        // also stored that agent locally.
        assertEquals(4952, chat.getIntExtra("receiver_id", 0));
        assertEquals("美信客服", chat.getStringExtra("receiver_name"));
        assertNotNull(new FriendDao(MXApplication.getInstance().getDatabase()).getFriend(4952));
    }
}
