/*
 * Checks the Chat tab's contacts page. The app's API first sets an alias for friend 4952, and the
 * test waits for the server to answer. The list then shows three fixed header rows and the friends
 * sorted by the pinyin of their display names. Touching the side index selects the first friend
 * under a letter, and the search filters the list. chatTab comes from ContactsTest, and names
 * joins the display names from a given row onward.
 */
package com.talsarix.meixin.agent.contacts;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.MXApplication;
import com.talsarix.meixin.agent.MeixinApi;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.entity.CodeMessage;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.fragment.ChatFragment;
import com.talsarix.meixin.agent.fragment.TabContactsFragment;
import com.talsarix.meixin.agent.response.FriendRequestHandler;
import com.talsarix.meixin.agent.widget.SideIndexBar;

import org.junit.Test;

public class ContactListTest extends ContactsTest {

    /** The Chat tab's contacts page: friends from the server under their A–Z headers, the index and the search. */
    @Test
    public void contactsSortByPinyinJumpByIndexAndFilter() {
        login("13800000001", "123456");
        // 美信客服 gets an alias that sorts first: the server's order is 李四, 美信客服.
        boolean[] done = {false};
        // done is an array so the anonymous handler can set it; the wait ensures the friends
        // loaded afterwards carry the alias.
        MeixinApi.getInstance().postSetFriendAlias(new RequestParams("token", UserPrefs.getToken(MXApplication.getInstance().getPreferences()),
                "friend_id", 4952, "alias", "阿美"), new FriendRequestHandler() {
            @Override
            public void onResult(CodeMessage result) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        ChatFragment chat = chatTab();
        chat.getView().findViewById(R.id.tab_contacts).performClick();
        // The contacts fragment sits in the chat fragment's child container once the tab is
        // clicked.
        TabContactsFragment contacts = (TabContactsFragment) chat.getChildFragmentManager().findFragmentById(R.id.contacts_container);
        ListView list = contacts.getView().findViewById(R.id.list_view);

        // Three header rows (friends, groups, new friends), then the friends by pinyin: 阿美 (A), 李四 (L).
        waitFor(() -> list.getAdapter().getCount() == 5);
        // Starting at index 3 skips the three header rows.
        assertEquals("阿美 李四", names(list.getAdapter(), 3));
        // The first friend row carries the section letter A.
        assertEquals("A", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.textViewSection)).getText().toString());

        SideIndexBar index = contacts.getView().findViewById(R.id.sidrindexbar);
        // y lands in the middle of slot index 12 when the bar is split into 28 equal slots, the
        // slot marked as L.
        float y = index.getHeight() * 12.5f / 28; // "L"
        index.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        // The touch selects position 4, the first friend under L.
        assertEquals(4, list.getSelectedItemPosition());

        MenuBuilder menu = new MenuBuilder(chat.getActivity());
        contacts.onCreateOptionsMenu(menu, chat.getActivity().getMenuInflater());
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("a", false);
        // With query "a" the list holds only the aliased friend and no header rows, so names from
        // 0 returns just that name.
        assertEquals("阿美", names(list.getAdapter(), 0));
    }

    /**
     * Casts every item from the given index onward to User, so from must point past any header
     * rows; names are joined by single spaces.
     */
    private static String names(ListAdapter adapter, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < adapter.getCount(); i++) {
            sb.append(sb.length() > 0 ? " " : "").append(((User) adapter.getItem(i)).getDisplayName());
        }
        return sb.toString();
    }
}
