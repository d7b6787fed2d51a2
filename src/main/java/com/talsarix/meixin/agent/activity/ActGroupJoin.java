/*
 * Lets the user tick friends from the local contact list and add them as members of a group whose
 * id and name arrive as intent extras. Each onResume reloads friends from FriendDao on a
 * background task, tags them with a pinyin section letter and sorts them for the indexed list; the
 * search box refilters what the adapter shows. Ticking a row or tapping a selected avatar keeps
 * selectedList, the avatar strip and each User's selected flag in step. The submit button sends
 * the ticked ids to the server and, on success, opens the group's message list.
 */
package com.talsarix.meixin.agent.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.adapter.ContactAdapter;
import com.talsarix.meixin.agent.database.FriendDao;
import com.talsarix.meixin.agent.entity.CodeMessage;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.FriendRequestHandler;
import com.talsarix.meixin.agent.util.CharacterParser;
import com.talsarix.meixin.agent.util.LetterComparator;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.talsarix.meixin.agent.widget.SideIndexBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;

/**
 * 群邀请成员
 */
public class ActGroupJoin extends BaseActivity {

    private SideIndexBar sideIndexBar;
    private ListView listView;

    /**
     * Ticked contacts in tick order; entry i here is the avatar view at index i of
     * selectedContainer, which addSelected and removeSelected rely on.
     */
    private LinkedList<User> selectedList = new LinkedList<User>();
    /**
     * Full friend list from the last load; filtering only changes what the adapter shows, so
     * selection flags set here survive a search.
     */
    private Container<User> contactList = new Container<User>();

    private LinearLayout selectedContainer;
    private Button submitButton;

    private HeaderViewListAdapter headerAdapter;
    private ContactAdapter contactAdapter;
    private LetterComparator contactComparator;
    private CharacterParser pinyinHelper;
    private TextView dialogTextView;
    private FriendDao contactDao;
    private ProgressDialog progressDialog;

    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    /**
     * Stay 0 and null when the intent carries no extras.
     */
    private int groupId;
    private String groupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_contact);

        if (getIntent().getExtras() != null) {
            groupId = getIntent().getExtras().getInt("group_id");
            groupName = getIntent().getExtras().getString("group_name");
        }

        contactDao = new FriendDao(database);

        // The shared loader is used with options that fall back to the default avatar while
        // loading, on an empty URI or on failure, cache in memory and on disk, and decode as
        // RGB_565, which takes half the memory of ARGB_8888.
        imageLoader = ImageLoader.getInstance();
        // 头像显示配置
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_f_avatar)
                .showImageForEmptyUri(R.drawable.default_f_avatar)
                .showImageOnFail(R.drawable.default_f_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen; the add item opens ActAddPerson without closing this one, and
        // new friends appear because onResume reloads the list.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_add:
                Intent intent = new Intent(this, ActAddPerson.class);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contacts, menu);
        // The SearchView is built with the action bar's themed context so it matches the bar, and
        // is set as a collapsible action view on the search item.
        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(searchItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM
                | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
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
        return super.onCreateOptionsMenu(menu);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row's tag holds its ContactViewHolder, so the click flips the row's checkbox
                // directly and reads the new state back from it.
                ContactAdapter.ContactViewHolder holder = (ContactAdapter.ContactViewHolder) view
                        .getTag();
                holder.checkbox.toggle();
                boolean checked = holder.checkbox.isChecked();
                User contact = (User) adapterView.getItemAtPosition(i);
                // The flag is set on every entry equal to the clicked one, so it persists in
                // contactList when the adapter is later given a filtered or reloaded list.
                for (User item : contactList) {
                    if (contact.equals(item)) {
                        item.setSelected(checked);
                    }
                }
                if (checked) {
                    // The contains check stops a contact from getting a second avatar.
                    if (!selectedList.contains(contact)) addSelected(contact);
                } else {
                    removeSelected(contact);
                }
                updateSubmitButton();
                contactAdapter.notifyDataSetChanged();
            }
        });
        selectedContainer = (LinearLayout) findViewById(R.id.linearLayoutSelected);
        submitButton = (Button) findViewById(R.id.btn_selected);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing selected no request is made; this also keeps lastIndexOf below from
                // returning -1.
                if (selectedList.isEmpty()) {
                    return;
                }
                // Ids are joined with commas and the trailing comma is dropped, e.g. ids 3 and 7
                // give "3,7," and then "3,7".
                StringBuffer sb = new StringBuffer();
                for (User user : selectedList) {
                    sb.append(user.getUserId()).append(",");
                }
                sb.deleteCharAt(sb.lastIndexOf(","));
                RequestParams params = buildTokenParams();
                params.put("group_id", groupId);
                params.add("member_ids", sb.toString());
                // The response goes to createSelectListener, which shows a progress dialog for the
                // duration of the request.
                apiService.addGroupMembers(params, createSelectListener());
            }
        });
        contactAdapter = new ContactAdapter(this);
        contactAdapter.setItems(contactList);
        pinyinHelper = CharacterParser.getInstance();
        contactComparator = new LetterComparator();
        ArrayList<ListView.FixedViewInfo> headerList = new ArrayList<ListView.FixedViewInfo>();
        // The header adapter wraps ContactAdapter with an empty header list and no footers, so
        // list positions match adapter positions and getItemAtPosition returns Users.
        headerAdapter = new HeaderViewListAdapter(headerList, null, contactAdapter);
        listView.setAdapter(headerAdapter);

        dialogTextView = (TextView) findViewById(R.id.dialog);
        sideIndexBar = (SideIndexBar) findViewById(R.id.sidrindexbar);
        // The bar shows the touched letter in dialogTextView while the finger moves.
        sideIndexBar.setTextView(dialogTextView);

        sideIndexBar.setOnTouchingLetterChangedListener(new SideIndexBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // "*" jumps to the top; any other letter jumps to the first row of that section,
                // and a letter with no contacts (-1) leaves the list where it is.
                if ("*".equals(s)) {
                    listView.setSelection(0);
                } else {
                    int position = contactAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        listView.setSelection(position);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up friends added in ActAddPerson, and onContactsLoaded
        // keeps earlier ticks.
        new LoadContactsTask().execute();
    }

    private void filterContacts(String s) {
        Container<User> finalList = new Container<User>();
        // An empty query shows the full list, sorted in place; otherwise a row matches when the
        // query appears anywhere in the display name or is a prefix of its pinyin, e.g. "zh"
        // matches a name whose pinyin starts with "zh". Matching is case-sensitive.
        if (TextUtils.isEmpty(s)) {
            finalList = contactList;
        } else {
            finalList.clear();
            for (User item : contactList) {
                String userName = item.getDisplayName();
                if (userName.indexOf(s.toString()) != -1
                        || pinyinHelper.toPinyin(userName).startsWith(s.toString())) {
                    finalList.add(item);
                }
            }
        }
        Collections.sort(finalList, contactComparator);
        contactAdapter.setItems(finalList);
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * Sets each User's sort key to the upper-cased first letter of its pinyin, or "#" when that
     * character is outside A to Z, then sorts the passed list with LetterComparator and returns
     * it; the side bar's section lookup uses these keys.
     */
    private Container<User> assignSectionLetters(Container<User> contactList) {
        Container<User> list = new Container<User>();
        for (User item : contactList) {
            String displayName = item.getDisplayName();
            String letter = pinyinHelper.toPinyin(displayName).substring(0, 1)
                    .toUpperCase(Locale.getDefault());
            if (letter.matches("[A-Z]")) {
                item.setSort(letter.toUpperCase(Locale.getDefault()));
            } else {
                item.setSort("#");
            }
            list.add(item);
        }
        Collections.sort(contactList, contactComparator);
        return contactList;
    }

    private void updateSubmitButton() {
        // The label shows the count, e.g. two ticks give "确定(2)".
        submitButton.setText("确定(" + selectedList.size() + ")");
    }

    private void addSelected(final User contact) {
        selectedList.add(contact);
        View view = createSelectedAvatar(contact);
        // Avatars go before the container's last child so that child stays at the end, and avatar
        // i lines up with selectedList index i.
        selectedContainer.addView(view, selectedContainer.getChildCount() - 1);
    }

    private void removeSelected(final User contact) {
        // The same index removes both the list entry and its avatar, keeping the two aligned.
        int position = selectedList.indexOf(contact);
        selectedList.remove(position);
        selectedContainer.removeViewAt(position);
    }

    private View createSelectedAvatar(final User contact) {
        ImageView avatar = new ImageView(this);
        // Size and margin are in pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(60, 60);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMargins(10, 0, 0, 0);
        avatar.setLayoutParams(params);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping an avatar unticks the contact: it leaves the selection, its flags in
                // contactList are cleared, and the list and button count refresh.
                removeSelected(contact);
                for (User user : contactList) {
                    if (contact.equals(user)) {
                        user.setSelected(false);
                    }
                }
                contactAdapter.notifyDataSetChanged();
                updateSubmitButton();
            }
        });
        imageLoader.displayImage(contact.getAvatar(), avatar, imageOptions);
        return avatar;
    }

    private class LoadContactsTask extends AsyncTask<Void, Integer, Container<User>> {
        @Override
        protected Container<User> doInBackground(Void... params) {
            // The field is replaced on the worker thread; a DAO failure is printed and yields
            // null, which onContactsLoaded treats like an empty list.
            Container<User> result = null;
            try {
                contactList = contactDao.getFriends();
                result = contactList;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Container<User> result) {
            onContactsLoaded(result);
        }

        protected void onContactsLoaded(Container<User> contactList) {
            if (contactList != null && contactList.size() > 0) {
                for (User item : contactList) {
                    // Selected entries are swapped for the reloaded User with the same id, so
                    // selectedList and contactList hold the same objects when contains sets each
                    // flag.
                    for (int i = 0; i < selectedList.size(); i++) {
                        if (selectedList.get(i).getUserId() == item.getUserId()) {
                            selectedList.set(i, item);
                        }
                    }
                    item.setSelected(selectedList.contains(item));
                }
                // The adapter is given the activity's field rather than the parameter; after
                // doInBackground succeeds both name the same list.
                contactAdapter.setItems(assignSectionLetters(ActGroupJoin.this.contactList));
                contactAdapter.notifyDataSetChanged();
            } else {
                // Toast reads "you have no contacts yet".
                Toast.makeText(getApplicationContext(), "您还没有联系人", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private FriendRequestHandler createSelectListener() {
        return new FriendRequestHandler() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onFinish() {
                dismissProgress();
            }

            @Override
            public void onResult(CodeMessage message) {
                // On success the server's code is shown and the group's message list is opened;
                // this screen stays on the back stack.
                ToastHelper.showToast(getApplicationContext(), message.getCode());
                Intent intent = new Intent(ActGroupJoin.this, ActMessageList.class);
                intent.putExtra("group_id", groupId);
                intent.putExtra("group_name", groupName);
                startActivity(intent);
            }

            @Override
            public void onError(ApiException error) {
                ToastHelper.showToast(getApplicationContext(), error.getCode());
            }
        };
    }

    protected ProgressDialog showProgress() {
        // One dialog is created lazily and reused for later requests.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.waiting));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
        return progressDialog;
    }

    protected void dismissProgress() {
        // Dismissing can throw IllegalArgumentException when the dialog's window is no longer
        // attached; that case is ignored.
        try {
            progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            // ignore
        }
    }

}
