/*
 * Shows the user's friends grouped by the first letter of each name's pinyin, below three fixed
 * header rows: a friends label, a groups entry and a pending-requests entry with a count badge.
 * loadData reads friends from the local FriendDao and calls apiClient.getFriendList only when that
 * table is empty. The network callback then inserts or updates each returned friend and shows the
 * sorted list. The header rows live in modelViews and are wrapped together with contactsAdapter by
 * a HeaderViewListAdapter, so the side index bar adds modelViews.size() to adapter positions.
 * Typing in the search box calls filterContacts, which hides the headers and narrows the list by
 * name or pinyin.
 */
package com.talsarix.meixin.agent.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.activity.ActAddPerson;
import com.talsarix.meixin.agent.activity.ActFriendProfile;
import com.talsarix.meixin.agent.activity.ActGroupList;
import com.talsarix.meixin.agent.activity.ActRequester;
import com.talsarix.meixin.agent.adapter.UserListAdapter2;
import com.talsarix.meixin.agent.database.FriendDao;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.UsersResponseHandler;
import com.talsarix.meixin.agent.util.CharacterParser;
import com.talsarix.meixin.agent.util.LetterComparator;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.talsarix.meixin.agent.widget.SideIndexBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

public class TabContactsFragment extends BaseFragment{

    private FriendDao contactDao;
    private UserListAdapter2 contactsAdapter;
    private Container<User> contacts = new Container<User>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // database is set by BaseFragment.onCreate, so the DAO can only be built after
        // super.onCreate.
        contactDao = new FriendDao(database);
    }

    private ListView listView;
    private View rootView;
    private TextView dialogText;
    private SideIndexBar sideIndexBar;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
        }

        listView = (ListView) rootView.findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                User user = (User) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), ActFriendProfile.class);
                intent.putExtra("id", user.getUserId());
                startActivity(intent);
            }
        });

        contactsAdapter = new UserListAdapter2(getActivity());
        contactsAdapter.setData(contacts);

        pinyinHelper = CharacterParser.getInstance();
        contactComparator = new LetterComparator();

        // onCreateView can run again with the cached rootView. Clearing keeps the three header
        // infos from being added a second time.
        modelViews.clear();

        friendsHeader = LayoutInflater.from(getActivity()).inflate(R.layout.item_user_list, null);
        TextView txtCategory = (TextView) friendsHeader.findViewById(R.id.textViewSection);
        txtCategory.setVisibility(View.VISIBLE);
        txtCategory.setText("好友");
        // FixedViewInfo is an inner class of ListView, so it must be created through a ListView
        // instance. Only the section TextView, made visible and labelled 好友 (friends), becomes the
        // header row.
        friendsInfo = listView.new FixedViewInfo();
        friendsInfo.view = txtCategory;
        modelViews.add(friendsInfo);

        groupsInfo = listView.new FixedViewInfo();
        groupsHeader = LayoutInflater.from(getActivity()).inflate(R.layout.item_contacts_group, null);
        groupsHeader.findViewById(R.id.my_groups_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ActGroupList.class));
            }
        });
        groupsInfo.view = groupsHeader;
        modelViews.add(groupsInfo);

        requesterInfo = listView.new FixedViewInfo();
        requesterHeader = LayoutInflater.from(getActivity()).inflate(R.layout.item_contacts_requester, null);
        requesterCountText = (TextView) requesterHeader.findViewById(R.id.requester_count);
        requesterHeader.findViewById(R.id.requester_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addRequesterCount(preferences, 0) runs before ActRequester opens. The badge is
                // re-read from preferences by loadData in onResume on return.
                UserPrefs.addRequesterCount(preferences, 0);
                startActivity(new Intent(getActivity(), ActRequester.class));
            }
        });
        requesterInfo.view = requesterHeader;
        modelViews.add(requesterInfo);

        // No footers are passed. Positions 0 to modelViews.size()-1 are header rows, and contacts
        // follow.
        headerAdapter = new HeaderViewListAdapter(modelViews, null, contactsAdapter);
        listView.setAdapter(headerAdapter);

        dialogText = (TextView) rootView.findViewById(R.id.dialog);
        sideIndexBar = (SideIndexBar) rootView.findViewById(R.id.sidrindexbar);

        sideIndexBar.setTextView(dialogText);
        sideIndexBar.setOnTouchingLetterChangedListener(new SideIndexBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // "*" jumps to the top of the list. For any other letter, the adapter position of
                // the first contact in that section is shifted past the headers. Example: with 3
                // headers, adapter position 4 becomes list position 7. A result of -1 means no
                // contact has that letter, and the selection is left unchanged.
                if ("*".equals(s)) {
                    listView.setSelection(0);
                } else {
                    int position = contactsAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        listView.setSelection(position + modelViews.size());
                    }
                }
            }
        });

        // The cached root view may still be attached to a previous parent
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private CharacterParser pinyinHelper;
    private LetterComparator contactComparator;
    private HeaderViewListAdapter headerAdapter;
    private ArrayList<ListView.FixedViewInfo> modelViews = new ArrayList<>();

    private View groupsHeader;
    private ListView.FixedViewInfo groupsInfo;
    private View requesterHeader;
    private ListView.FixedViewInfo requesterInfo;
    private TextView requesterCountText;

    private View friendsHeader;
    private ListView.FixedViewInfo friendsInfo;

    private ListView.FixedViewInfo agentInfo;
    private ListView.FixedViewInfo inviteInfo;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen. On first display it follows the call from
        // onActivityCreated, so the data is read twice.
        loadData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // requesterCountText already exists here because onCreateView runs before
        // onActivityCreated.
        loadData();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void loadData() {
        int requesterCount = UserPrefs.getRequesterCount(preferences);
        // A count of 0 hides the badge; any other value is shown as its number.
        if (requesterCount != 0) {
            requesterCountText.setVisibility(View.VISIBLE);
            requesterCountText.setText(String.valueOf(requesterCount));
        } else {
            requesterCountText.setVisibility(View.GONE);
        }

        // The local friend table is used when it has rows. Only a null or empty result falls back
        // to the network request.
        this.contacts = contactDao.getFriends();
        if (contacts != null && contacts.size() > 0) {
            contactsAdapter.setData(sortByInitial(contacts));
        } else {
            apiClient.getFriendList(createParams(), createContactsCallback());
        }
    }

    private UsersResponseHandler createContactsCallback() {
        return new UsersResponseHandler() {
            @Override
            public void handleUsers(Container<User> users) {
                // A null response becomes an empty container, and an empty one returns before
                // touching the DAO or adapter, so the adapter keeps showing its previous data.
                TabContactsFragment.this.contacts = users != null ? users : new Container<User>();
                if (contacts == null || contacts.size() == 0)
                    return;
                Iterator<User> iterator = contacts.iterator();
                while (iterator.hasNext()) {
                    User user = iterator.next();
                    // Upserts by user id: an existing row is updated and a new id is inserted, so
                    // repeated fetches do not duplicate friends.
                    if (contactDao.getFriend(user.getUserId()) != null) {
                        contactDao.updateFriend(user);
                    } else {
                        contactDao.insertFriend(user);
                    }
                }
                contactsAdapter.setData(sortByInitial(TabContactsFragment.this.contacts));
            }

            @Override
            public void handleError(ApiException error) {
                ToastHelper.showToast(getActivity(), error.getCode());
            }
        };
    }

    /**
     * An empty keyword restores the header rows and shows all contacts. The invite and agent rows
     * come back only when they are set and the stored role is "AGENT", and the invite row also
     * needs a superior id of 0. Any other keyword removes every header row and keeps users whose
     * display name contains the keyword or whose pinyin starts with it. Example: the keyword "li"
     * keeps a name whose pinyin begins with "li".
     */
    private void filterContacts(String keyword) {
        Container<User> filteredContact = new Container<>();
        if (TextUtils.isEmpty(keyword)) {
            // Here filteredContact is the same container as contacts, so the sort below reorders
            // contacts itself.
            filteredContact = contacts;
            if (inviteInfo != null && !modelViews.contains(inviteInfo)
                    && UserPrefs.getRole(preferences).equals("AGENT") &&
                    UserPrefs.getSuperiorId(preferences) == 0) {
                modelViews.add(inviteInfo);
            }
            if (agentInfo != null && !modelViews.contains(agentInfo)
                    && UserPrefs.getRole(preferences).equals("AGENT")) {
                modelViews.add(agentInfo);
            }
            if (!modelViews.contains(friendsInfo)) {
                // Rows are appended in the order invite, agent, friends, groups, requests, so
                // restoring keeps the friends/groups/requests order built in onCreateView.
                modelViews.add(friendsInfo);
            }
            if (!modelViews.contains(groupsInfo)) {
                modelViews.add(groupsInfo);
            }
            if (!modelViews.contains(requesterInfo)) {
                modelViews.add(requesterInfo);
            }
        } else {
            filteredContact.clear();
            if (modelViews.contains(inviteInfo)) {
                modelViews.remove(inviteInfo);
            }
            if (modelViews.contains(agentInfo)) {
                modelViews.remove(agentInfo);
            }
            if (modelViews.contains(friendsInfo)) {
                modelViews.remove(friendsInfo);
            }
            if (modelViews.contains(groupsInfo)) {
                modelViews.remove(groupsInfo);
            }
            if (modelViews.contains(requesterInfo)) {
                modelViews.remove(requesterInfo);
            }
            for (User user : contacts) {
                String name = user.getDisplayName();
                if (name.indexOf(keyword) != -1 || pinyinHelper.toPinyin(name).startsWith(keyword)) {
                    filteredContact.add(user);
                }
            }
        }

        // Results are ordered with the same LetterComparator that sortByInitial uses.
        Collections.sort(filteredContact, contactComparator);
        contactsAdapter.setData(filteredContact);
        contactsAdapter.notifyDataSetChanged();
    }

    /**
     * Sets each user's sort letter to the first pinyin character uppercased when it is A–Z, and to
     * "#" otherwise. The passed container is then sorted in place and returned. Example: a name
     * whose pinyin starts with "w" gets "W".
     */
    private Container<User> sortByInitial(Container<User> contacts) {
        Container<User> sortedContacts = new Container<>();
        for(User user : contacts) {
            String name = user.getDisplayName();
            String initial = pinyinHelper.toPinyin(name).substring(0, 1).toUpperCase(Locale.getDefault());
            if (initial.matches("[A-Z]")) {
                user.setSort(initial.toUpperCase(Locale.getDefault()));
            } else {
                user.setSort("#");
            }
            sortedContacts.add(user);
        }

        // Sets the legacy merge sort system property, which applies to the whole process and not
        // just this sort.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(contacts, contactComparator);
        return contacts;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_contacts, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        // The search action shows in the bar when there is room and collapses its action view
        // until it is expanded.
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(searchItem, searchView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                System.out.println("Submit:" + s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                System.out.println("Change:" + s);
                filterContacts(s);
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add:
                startActivity(new Intent(getActivity(), ActAddPerson.class));
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
