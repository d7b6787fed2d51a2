/*
 * Shows the members of one group, taken from the "group_id" extra and fetched with
 * getGroupProfile, as a letter-indexed list that the user can search, and returns the tapped
 * member to the caller. onCreate builds the views before it sends the request, because the
 * GroupHandler from createCallback writes into the adapter and the list view when the reply
 * arrives. That handler stores the members in the contacts field, gives each one a sort key, sorts
 * them and sets the click handler that ends the screen with RESULT_OK. The search box and the side
 * index bar both work on that stored list and on the same adapter.
 */
package com.talsarix.meixin.agent.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.adapter.UserListAdapter2;
import com.talsarix.meixin.agent.database.FriendDao;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Group;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.GroupHandler;
import com.talsarix.meixin.agent.util.CharacterParser;
import com.talsarix.meixin.agent.util.LetterComparator;
import com.talsarix.meixin.agent.util.PinyinHelper;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.talsarix.meixin.agent.widget.SideIndexBar;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

/**好友搜索列表**/
public class ActReply extends BaseActivity {

    private CharacterParser pinyinUtil;
    private UserListAdapter2 adapter;
    private ListView listView;
    private TextView dialogText;
    private SideIndexBar sideIndexBar;
    /**
     * Full, unfiltered member list. It starts empty, so a search made before the group loads
     * matches nothing; onGroup replaces it.
     */
    private Container<User> contacts = new Container<User>();
    private FriendDao contactDao;
    /**
     * Read from the "group_id" extra and sent back as the request parameter of the same name.
     */
    private int groupId;
    private LetterComparator comparator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_contacts);
        contactDao = new FriendDao(database);
        initViews();

        // Without extras no group is requested and the list stays empty.
        if(getIntent().getExtras() != null){
            groupId = getIntent().getExtras().getInt("group_id");
            RequestParams params = buildTokenParams();
            params.put("group_id", groupId);
            apiService.getGroupProfile(params, createCallback());
        }
    }

    private void initViews() {

        listView = (ListView) findViewById(R.id.list_view);
        pinyinUtil = CharacterParser.getInstance();
        comparator = new LetterComparator();
        adapter = new UserListAdapter2(this);
        listView.setAdapter(adapter);

        dialogText = (TextView) findViewById(R.id.dialog);
        sideIndexBar = (SideIndexBar) findViewById(R.id.sidrindexbar);
        sideIndexBar.setTextView(dialogText);
        sideIndexBar.setOnTouchingLetterChangedListener(new SideIndexBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {

                // The "*" entry jumps to the top. Any other entry looks up the first row whose
                // section is its first character; -1 means no row has that section, so the list
                // stays where it is.
                if("*".equals(s)){
                    listView.setSelection(0);
                }else{
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if(position != -1){
                        listView.setSelection(position);
                    }
                }
            }
        });
    }

    private GroupHandler createCallback(){
        return new GroupHandler() {
            @Override
            public void onGroup(Group group) {
                // A null member list is kept as an empty container, so filterContacts never
                // iterates over null.
                contacts = group.getMembers() != null ? group.getMembers() : new Container<User>();
                if(group.getMembers() != null && group.getMembers().size() > 0){
                    // Each member gets the group id and a sort key built from the name that
                    // displayName picks, before the list is sectioned and sorted.
                    for(User m: group.getMembers()){
                        m.setGroupId(group.getGroupId());
                        m.setSort(toSectionPinyin(displayName(m)));
                    }
                    adapter.setData(assignSectionLetters(group.getMembers()));
                }
                // Passing false lets bindContactResult take out members matching sessionState and
                // show what is left.
                bindContactResult(group,false);
            }

            @Override
            public void onError(ApiException e) {
                // Errors only show a toast chosen by the error code; the list keeps its previous
                // contents.
                ToastHelper.showToast(getApplicationContext(),e.getCode());
            }
        };
    }

    private void filterContacts(String keyword) {
        Container<User> contacts2 = new Container<User>();
        // A null or empty keyword shows the whole list. In that case contacts2 is the same object
        // as contacts, so the sort below reorders the stored list itself.
        if("".equals(keyword) || null == keyword){
            contacts2 = contacts;
        }else{
            contacts2.clear();
            for(User user : contacts){
                String name = user.getDisplayName();

                // A member matches when the keyword occurs anywhere in the display name or starts
                // its pinyin, and both tests are case-sensitive. For keyword "zh", a name whose
                // pinyin is "zhangsan" matches even if the name itself holds no "zh".
                if(name.indexOf(keyword) != -1 || pinyinUtil.toPinyin(name).startsWith(keyword)){
                    contacts2.add(user);
                }
            }
        }
        Collections.sort(contacts2,comparator);
        adapter.setData(contacts2);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets each user's sort key to the upper-cased first letter of the pinyin of its display name,
     * or to "#" when that letter is not A to Z. It then sorts the given container in place with
     * LetterComparator and returns it. A pinyin of "li" gives "L", and one starting with "3" gives
     * "#". toPinyin must return at least one character, or substring throws.
     */
    private Container<User> assignSectionLetters(Container<User> contacts){
        Container<User> contacts2 = new Container<User>();
        for(User user : contacts){
            String name = user.getDisplayName();
            String firstChar = pinyinUtil.toPinyin(name).substring(0, 1).toUpperCase(Locale.getDefault()) ;
            if(firstChar.matches("[A-Z]")){
                user.setSort(firstChar.toUpperCase(Locale.getDefault()));
            }else{
                user.setSort("#");
            }
            contacts2.add(user);
        }
        // The property is global to the process and stays set after this method returns.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(contacts,comparator);
        return contacts;
    }

    private void bindContactResult(Group group, boolean isSearching) {

        // Choosing a member puts it in the "user" extra, sets RESULT_OK and closes the screen.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User user = (User)parent.getItemAtPosition(position);
                Intent intent = new Intent(ActReply.this,ActMessageList.class);
                intent.putExtra("user",user);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        // Only for a non-search result: members whose user id equals sessionState are removed
        // through Iterator.remove, so the container is not changed behind the running iterator.
        if(!isSearching && group.getMembers() != null && group.getMembers().size() > 0){
            Container<User> users = group.getMembers();
            for(Iterator<User> it = group.getMembers().iterator();it.hasNext();){
                User u = it.next();
                if(u.getUserId() == sessionState){
                    it.remove();
                }
            }
            adapter.setData(users);
        }
    }

    /**
     * Picks the first non-empty value of alias, nickname, register name, mobile and email, in that
     * order, and falls back to a fixed placeholder when all are empty. With an empty alias and the
     * nickname "Lee", the result is "Lee".
     */
    private String displayName(User contact) {
        String displayName = "无名氏";
        if(!TextUtils.isEmpty(contact.getAlias())){
            displayName = contact.getAlias();
        }else if(!TextUtils.isEmpty(contact.getNickName())){
            displayName = contact.getNickName();
        }else if(!TextUtils.isEmpty(contact.getRegisterName())){
            displayName = contact.getRegisterName();
        }else if(!TextUtils.isEmpty(contact.getMobile())){
            displayName = contact.getMobile();
        }else if(!TextUtils.isEmpty(contact.getEmail())){
            displayName = contact.getEmail();
        }
        return displayName;
    }

    /**
     * Expects a non-empty string; an empty one makes charAt throw.
     */
    private boolean startsWithDigit(String s) {
        return Character.isDigit(s.charAt(0));
    }

    /**
     * Writes one "KEY pinyin" pair per token, separated by spaces, and trims the trailing space. A
     * type 1 token is uppercased, or becomes "#" if it starts with a digit. A type 2 token is kept
     * as is, and any other type becomes "#". A type 1 token with text "wang" and pinyin "X"
     * gives "WANG X".
     */
    private String toSectionPinyin(String input) {
        StringBuilder sb = new StringBuilder();
        for(PinyinHelper.PinyinToken token : PinyinHelper.getInstance().toTokens(input)) {
            String s;
            switch(token.type) {
                case 1:
                    s = startsWithDigit(token.text) ? "#" : token.text.toUpperCase(Locale.getDefault());
                    break;
                case 2:
                    s = token.text;
                    break;
                default:
                    s = "#";
            }
            sb.append(s).append(" ").append(token.source).append(" ");
        }
        return sb.toString().trim();
    }

    @Override
    @TargetApi(11)
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // Shows the search item in the action bar only when there is room, and lets its field
        // collapse back into the icon.
        MenuItemCompat.setShowAsAction(searchMenuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(searchMenuItem, searchView);
        // Each keystroke refilters through filterContacts. Both callbacks return false, which
        // leaves SearchView's default handling in place, so submitting does not change the filter.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                System.out.println("Submit:" + query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                System.out.println("Change:" + newText);
                filterContacts(newText);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            // The home (up) button closes the screen, and the event still goes on to super.
            case android.R.id.home:
                this.finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs this onResume call paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
