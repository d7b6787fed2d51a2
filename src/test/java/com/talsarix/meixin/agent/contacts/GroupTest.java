/*
 * Tests group features through their screens, each test starting with a login. The features are:
 * making a group chat from picked contacts, adding a new friend to an existing group, taking away
 * sending rights, choosing a member to mention, deleting a stored group, and opening or forwarding
 * into a group from the group list and the Chat tab. Each next screen is built from the intent the
 * previous one started, found with started. List rows are located by name with row, so the checks
 * do not rest on list order. One test reads server.seed() to confirm the server stored a
 * membership change.
 */
package com.talsarix.meixin.agent.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.talsarix.meixin.agent.MXApplication;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.activity.ActContactsSelect;
import com.talsarix.meixin.agent.activity.ActFriendProfile;
import com.talsarix.meixin.agent.activity.ActGroupJoin;
import com.talsarix.meixin.agent.activity.ActGroupList;
import com.talsarix.meixin.agent.activity.ActMessageList;
import com.talsarix.meixin.agent.activity.ActReply;
import com.talsarix.meixin.agent.activity.ActRequester;
import com.talsarix.meixin.agent.activity.ActSendRightSet;
import com.talsarix.meixin.agent.database.FriendDao;
import com.talsarix.meixin.agent.database.GroupDao;
import com.talsarix.meixin.agent.entity.Group;
import com.talsarix.meixin.agent.entity.MemberRight;
import com.talsarix.meixin.agent.entity.Message2;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.fragment.ChatFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GroupTest extends ContactsTest {

    @Test
    public void chatTabStartsAGroupChatWithPickedContacts() {
        login("13800000001", "123456");
        ChatFragment chat = chatTab();
        // Waits for friend 4952 to be stored locally before opening the picker, so the contacts it
        // loads include that friend.
        waitFor(() -> new FriendDao(MXApplication.getInstance().getDatabase()).getFriend(4952) != null);
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.menu_group_chat));

        // Kept as a controller rather than just the activity, so the screen can be paused and
        // resumed below.
        ActivityController<ActContactsSelect> screen = Robolectric.buildActivity(ActContactsSelect.class, started(chat.getActivity(), ActContactsSelect.class)).setup();
        ActContactsSelect select = screen.get();
        ListView list = select.findViewById(R.id.list_view);
        waitFor(() -> row(list, "美信客服") != -1);
        click(list, row(list, "李四"));
        click(list, row(list, "美信客服"));
        // Back on the screen the contacts load afresh: the picks stay ticked, and one can be taken back and picked again.
        Object before = list.getItemAtPosition(row(list, "李四"));
        screen.pause().resume();
        waitFor(() -> list.getItemAtPosition(row(list, "李四")) != before);
        // The reloaded User for 李四 must still be marked selected, so the picks survive the reload.
        assertTrue(((User) list.getItemAtPosition(row(list, "李四"))).isSelected());
        // The pair of clicks unselects and then reselects 美信客服, leaving both picks in place.
        click(list, row(list, "美信客服"));
        click(list, row(list, "美信客服"));
        select.findViewById(R.id.btn_selected).performClick();
        Intent opened = started(select, ActMessageList.class);
        // The name joins the signed-in user 张三 and the two picks, in that order, separated by 、.
        assertEquals("张三、李四、美信客服", opened.getStringExtra("group_name"));
        // Group 1 is the existing group that the other tests open by id, so the new group is
        // required to get a larger id.
        assertTrue(opened.getIntExtra("group_id", 0) > 1);
    }

    @Test
    public void contactAddedBackFromNewFriendsJoinsTheGroup() {
        login("13800000001", "123456");
        // Wang Wu is in 张三's address book: "new friends" offers him, and adding makes him a friend.
        ActRequester requests = Robolectric.buildActivity(ActRequester.class).setup().get();
        ListView offered = requests.findViewById(R.id.list_view);
        // Exactly one offer is expected: Wang Wu, from 张三's address book.
        waitFor(() -> offered.getCount() == 1);
        offered.getAdapter().getView(0, null, offered).findViewById(R.id.btn_confrim).performClick();
        // Builds the friend profile that accepting started. The wait below then looks for user 3,
        // Wang Wu, in the friend table.
        Robolectric.buildActivity(ActFriendProfile.class, started(requests, ActFriendProfile.class)).setup();
        waitFor(() -> new FriendDao(MXApplication.getInstance().getDatabase()).getFriend(3) != null);

        ActGroupJoin join = Robolectric.buildActivity(ActGroupJoin.class,
                new Intent().putExtra("group_id", 1).putExtra("group_name", "美信投资交流群")).setup().get();
        ListView list = join.findViewById(R.id.list_view);
        // Wang Wu is expected among the candidates for group 1 now that he is a friend.
        waitFor(() -> row(list, "Wang Wu") != -1);
        click(list, row(list, "Wang Wu"));
        join.findViewById(R.id.btn_selected).performClick();
        assertEquals(1, started(join, ActMessageList.class).getIntExtra("group_id", 0));
        // Reads the server's own state: the first group's members array must now contain user id
        // 3.
        assertTrue(server.seed().getAsJsonArray("groups").get(0).getAsJsonObject().getAsJsonArray("members").contains(new JsonPrimitive(3)));
    }

    @Test
    public void memberWhoseRightIsRevokedCannotSend() {
        login("13800000001", "123456");
        // The rights screen for group 1 lists its members with their permission to send.
        ActSendRightSet rights = Robolectric.buildActivity(ActSendRightSet.class, new Intent().putExtra("group_id", 1)).setup().get();
        ListView list = rights.findViewById(R.id.list_view);
        waitFor(() -> row(list, "李四") != -1);
        // The row button for 李四 turns off his right alone; the next assertion checks that 美信客服
        // keeps the right.
        list.getAdapter().getView(row(list, "李四"), null, list).findViewById(R.id.btn_confrim).performClick();
        // Both row calls look up the position afresh on each check, so a list refilled with new
        // objects never leaves a stale position.
        waitFor(() -> row(list, "李四") != -1 && !((MemberRight) list.getItemAtPosition(row(list, "李四"))).isCanSendMsg());
        assertTrue(((MemberRight) list.getItemAtPosition(row(list, "美信客服"))).isCanSendMsg());
        // After that row change, the menu takes the right from all members at once.
        rights.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        waitFor(() -> row(list, "美信客服") != -1 && !((MemberRight) list.getItemAtPosition(row(list, "美信客服"))).isCanSendMsg());

        // Now signed in as 李四, whose right was taken away. bindPushService is called before
        // opening the group chat, as chatTab also does.
        login("13800000002", "123456");
        bindPushService();
        ActMessageList chat = Robolectric.buildActivity(ActMessageList.class,
                new Intent().putExtra("group_id", 1).putExtra("group_name", "美信投资交流群")).setup().get();
        ((EditText) chat.findViewById(R.id.input)).setText("大家好");
        chat.findViewById(R.id.btn_send).performClick();
        // The send is refused: the latest toast must equal the app's string toast_f_3053.
        waitFor(() -> chat.getString(R.string.toast_f_3053).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void mentionPicksAnotherMember() {
        login("13800000001", "123456");
        // The mention picker for group 1.
        ActReply reply = Robolectric.buildActivity(ActReply.class, new Intent().putExtra("group_id", 1)).setup().get();
        ListView list = reply.findViewById(R.id.list_view);
        waitFor(() -> row(list, "李四") != -1);
        // The signed-in user 张三 is not offered, so a member cannot mention themselves.
        assertEquals(-1, row(list, "张三"));
        click(list, row(list, "李四"));
        // Picking a row ends the screen with RESULT_OK and the chosen User in the "user" extra.
        // User id 2 is 李四.
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        assertEquals(2, ((User) shadowOf(reply).getResultIntent().getSerializableExtra("user")).getUserId());
    }

    /** Wang Wu, in no group on the server, deletes the one group stored on his phone: the list empties. */
    @Test
    public void deletingTheLastStoredGroupEmptiesTheList() {
        loginWangWu();
        // The group is written straight into the local table and marked saved, so the list has a
        // row to show although the server has no group for Wang Wu.
        Group left = new Group();
        left.setGroupId(1);
        left.setName("美信投资交流群");
        left.setSaved(true);
        new GroupDao(MXApplication.getInstance().getDatabase()).insertGroup(left);

        ActGroupList groups = Robolectric.buildActivity(ActGroupList.class).setup().get();
        ListView list = groups.findViewById(R.id.list_view);
        waitFor(() -> row(list, "美信投资交流群") != -1);
        // A long click on the group row opens an item dialog, and its first item is chosen.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row(list, "美信投资交流群"), 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        // Nothing remains: the local row is gone, and the server lists no group for Wang Wu.
        assertEquals(0, list.getCount());
    }

    @Test
    public void groupListOpensAndForwardsIntoAGroupThenTheChatTabListsIt() {
        login("13800000001", "123456");
        ActGroupList groups = Robolectric.buildActivity(ActGroupList.class).setup().get();
        ListView list = groups.findViewById(R.id.list_view);
        waitFor(() -> row(list, "美信投资交流群") != -1);
        // A plain tap on a group opens its message list with group_id 1.
        click(list, row(list, "美信投资交流群"));
        assertEquals(1, started(groups, ActMessageList.class).getIntExtra("group_id", 0));

        // The message to forward is message id 1 from user 4952 with type 1. Passing it as the
        // "msg" extra makes a tap on a group ask for confirmation before opening it.
        Message2 welcome = new Message2();
        welcome.setMsgId(1);
        welcome.setUserId(4952);
        welcome.setMsgType(1);
        ActGroupList forward = Robolectric.buildActivity(ActGroupList.class, new Intent().putExtra("msg", welcome)).setup().get();
        ListView targets = forward.findViewById(R.id.list_view);
        waitFor(() -> row(targets, "美信投资交流群") != -1);
        click(targets, row(targets, "美信投资交流群"));
        // Confirming the forward dialog opens the chosen group's message list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, started(forward, ActMessageList.class).getIntExtra("group_id", 0));

        // A new Chat tab, whose recent list must now start with the group.
        ChatFragment chat = chatTab();
        ListView latest = chat.getView().findViewById(R.id.list_view);
        waitFor(() -> latest.getCount() > 0);
        View row = latest.getAdapter().getView(0, null, latest);
        assertEquals("美信投资交流群", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The preview shows the welcome text, although the message object sent from the test
        // carried only an id, a sender and a type.
        assertEquals("欢迎使用美信，有问题请随时联系我", ((TextView) row.findViewById(R.id.chat)).getText().toString());
        // Tapping the row reopens the group and passes both its id and its name.
        click(latest, 0);
        Intent open = started(chat.getActivity(), ActMessageList.class);
        assertEquals(1, open.getIntExtra("group_id", 0));
        assertEquals("美信投资交流群", open.getStringExtra("group_name"));
    }
}
