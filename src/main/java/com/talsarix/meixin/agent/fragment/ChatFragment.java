/*
 * Builds the chats tab on the local database. onCreate makes four DAOs on the database and userId
 * inherited from TokenFragment, onCreateView wires the list and two tab labels, and both onResume
 * and onRefresh call loadData. loadData reverses the latest-message rows for the adapter and sums
 * unread counts into UserPrefs before asking MainTabActivity to refresh tab 3.
 */
package com.talsarix.meixin.agent.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.activity.ActContactsSelect;
import com.talsarix.meixin.agent.activity.ActMessageList;
import com.talsarix.meixin.agent.activity.MainTabActivity;
import com.talsarix.meixin.agent.adapter.LatestChatAdapter;
import com.talsarix.meixin.agent.database.FriendDao;
import com.talsarix.meixin.agent.database.GroupDao;
import com.talsarix.meixin.agent.database.LatestMessageDao;
import com.talsarix.meixin.agent.database.MessageDao;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Message2;

import java.util.Collections;

/**
 * Tab 3: the recent conversations, one row per chat from the latest-message table with the newest
 * on top, and on a second page the contacts (TabContactsFragment). A row opens its chat; the menu
 * starts a group chat by picking contacts. Each load also recounts the unread messages for the
 * tab's badge.
 */
public class ChatFragment extends TokenFragment {

    private LatestMessageDao latestDao;
    private MessageDao messageDao;
    private FriendDao friendDao;
    private GroupDao groupDao;
    private LatestChatAdapter adapter;
    private ListView listView;
    private TextView latestTab;
    private TextView contactsTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is never invoked, so the group chat
        // menu item would not appear.
        setHasOptionsMenu(true);
        // Built once per fragment instance, before any view exists, because both loadData and the
        // row click handler read them.
        latestDao = new LatestMessageDao(database);
        messageDao = new MessageDao(database, userId);
        friendDao = new FriendDao(database);
        groupDao = new GroupDao(database);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        listView = (ListView) view.findViewById(R.id.list_view);
        // Created with the view, so a recreated view gets a fresh adapter that the next onResume
        // refills through loadData.
        adapter = new LatestChatAdapter(getActivity(), userId, database);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight to the adapter item because no header views are added to
                // this list.
                Message2 message = adapter.getItem(position);
                Intent intent = new Intent(getActivity(), ActMessageList.class);
                // Group rows send group_id and group_name, and single rows send receiver_id and
                // receiver_name. The names are looked up in GroupDao or FriendDao at click time,
                // so a rename made since the last load is picked up.
                if (message.isGroup()) {
                    intent.putExtra("group_id", message.getGroupId());
                    intent.putExtra("group_name", groupDao.getGroupName(message.getGroupId()));
                } else {
                    intent.putExtra("receiver_id", message.getUserId());
                    intent.putExtra("receiver_name", friendDao.getFriendName(message.getUserId()));
                }
                startActivity(intent);
            }
        });

        latestTab = (TextView) view.findViewById(R.id.tab_latest);
        contactsTab = (TextView) view.findViewById(R.id.tab_contacts);
        latestTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContacts(false);
            }
        });
        contactsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContacts(true);
            }
        });
        return view;
    }

    /**
     * The contacts page is added the first time it is shown and then only hidden, so its search
     * menu shows on that page alone.
     */
    private void showContacts(boolean show) {
        // Looked up by container id instead of kept in a field, so after the child manager
        // restores state the existing page is found and no second one is added.
        Fragment contacts = getChildFragmentManager().findFragmentById(R.id.contacts_container);
        // When the page was never added and show is false there is nothing to hide, so only the
        // visibility and colour updates below run.
        if (contacts == null && show) {
            // commitNow applies the add at once, so the next findFragmentById sees it. Later
            // switches hide and show it instead of removing it, which keeps its state.
            getChildFragmentManager().beginTransaction().add(R.id.contacts_container, new TabContactsFragment()).commitNow();
        } else if (contacts != null) {
            if (show) {
                getChildFragmentManager().beginTransaction().show(contacts).commitNow();
            } else {
                getChildFragmentManager().beginTransaction().hide(contacts).commitNow();
            }
        }
        // GONE rather than INVISIBLE, so the list takes no space while the contacts page is
        // showing.
        listView.setVisibility(show ? View.GONE : View.VISIBLE);
        // The active tab label turns green and the other dark grey.
        latestTab.setTextColor(getResources().getColor(show ? R.color.dark_grey : R.color.green));
        contactsTab.setTextColor(getResources().getColor(show ? R.color.green : R.color.dark_grey));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means returning from a chat refreshes both the row order and
        // the unread badge.
        loadData();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void loadData() {
        // Reversed in place before it reaches the adapter, so rows A, B, C from loadAll are shown
        // as C, B, A.
        Container<Message2> latest = latestDao.loadAll();
        Collections.reverse(latest);
        adapter.setData(latest);

        // The total is recounted from zero on each load, one countUnread call per row: a group
        // with 3 unread and a friend with 2 give 5.
        int unread = 0;
        for (Message2 message : latest) {
            // Group rows are counted by group id and single rows by user id, and the isGroup flag
            // tells countUnread which kind of id it receives.
            unread += messageDao.countUnread(message.isGroup() ? message.getGroupId() : message.getUserId(), message.isGroup());
        }
        // Saved before refreshTab is called, so anything the tab reads from prefs already holds
        // this total.
        UserPrefs.setNewMsgCount(prefs, unread);
        // The instanceof test is false when the host is another activity or getActivity returns
        // null, so the tab refresh is simply skipped.
        if (getActivity() instanceof MainTabActivity) {
            ((MainTabActivity) getActivity()).refreshTab(3, false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_chat, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the group chat item is handled here; every other item falls through to
        // TokenFragment.
        if (item.getItemId() == R.id.menu_group_chat) {
            startActivity(new Intent(getActivity(), ActContactsSelect.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
