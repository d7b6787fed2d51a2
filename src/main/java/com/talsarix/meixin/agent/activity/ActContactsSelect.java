/*
 * Lets the user pick friends from the local friend store, then either opens a one-to-one chat or
 * asks the API to create a group chat. Each resume reloads friends in a background task, tags each
 * with an uppercase pinyin initial, sorts them, and shows them through a ContactAdapter. That
 * adapter is wrapped in a HeaderViewListAdapter whose single header links to the group list. Picks
 * live in selectedContacts, whose order matches the avatar views in selectedLayout, so the list
 * flags, the avatar strip and the confirm count are updated together. A search view filters by
 * substring or pinyin prefix, and the side index bar jumps to a letter's first contact.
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
import android.view.LayoutInflater;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.adapter.ContactAdapter;
import com.talsarix.meixin.agent.database.FriendDao;
import com.talsarix.meixin.agent.database.GroupDao;
import com.talsarix.meixin.agent.database.GroupMemberDao;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Group;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.GroupHandler;
import com.talsarix.meixin.agent.util.CharacterParser;
import com.talsarix.meixin.agent.util.LetterComparator;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.talsarix.meixin.agent.widget.SideIndexBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;

public class ActContactsSelect extends BaseActivity {
	private ListView listView;
	/**
	 * The one header row, which opens the group list; filterContacts takes it out of headerViews
	 * while a query is active and puts it back when the query is empty.
	 */
	private ListView.FixedViewInfo headerView;
	private Button confirmButton;
	private ContactAdapter contactsAdapter;
	private CharacterParser pinyinHelper;// 汉字转拼音
	private LetterComparator nameComparator;
	private ProgressDialog progressDialog;
	private LinearLayout selectedLayout;
	private FriendDao contactDao;
	private GroupDao groupDao;
	private GroupMemberDao memberDao;
	/**
	 * Zero unless the intent extras carry "id"; when non-zero it is appended to the member id list
	 * sent to createGroup.
	 */
	private int groupId;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	/**
	 * Backing list for the HeaderViewListAdapter; its size is the offset added to adapter
	 * positions when the index bar jumps.
	 */
	private ArrayList<ListView.FixedViewInfo> headerViews = new ArrayList<ListView.FixedViewInfo>();
	/**
	 * The full friend list, replaced by LoadContactsTask on each resume; filtering and selection
	 * syncing always start from it.
	 */
	private Container<User> contacts = new Container<User>();
	/**
	 * Entry i here pairs with avatar child i of selectedLayout, which removeSelected depends on
	 * when it removes by index.
	 */
	private LinkedList<User> selectedContacts = new LinkedList<User>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_select_contact);
		contactDao = new FriendDao(database);
		groupDao = new GroupDao(database);
		memberDao = new GroupMemberDao(database);
		imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_f_avatar)
				.showImageForEmptyUri(R.drawable.default_f_avatar)
				.showImageOnFail(R.drawable.default_f_avatar).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		if (getIntent().getExtras() != null) {
			groupId = getIntent().getExtras().getInt("id");
		}
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_contacts, menu);
		SearchView searchView = new SearchView(getSupportActionBar()
				.getThemedContext());
		MenuItem searchMenu = menu.findItem(R.id.menu_search);
		MenuItemCompat.setShowAsAction(searchMenu,
				MenuItemCompat.SHOW_AS_ACTION_IF_ROOM
						| MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		MenuItemCompat.setActionView(searchMenu, searchView);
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
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_add:
			startActivity(new Intent(this, ActAddPerson.class));
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);

	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The checkbox is toggled first and then read, so its new state decides whether
				// this contact is now picked.
				ContactAdapter.ContactViewHolder vh = (ContactAdapter.ContactViewHolder) view.getTag();
				vh.checkbox.toggle();
				boolean checked = vh.checkbox.isChecked();
				User contact = (User) parent.getItemAtPosition(position);
				// Flags are set on every entry of contacts that equals the clicked user, so rows
				// drawn from a sorted or filtered container of the same users show the change
				// after notifyDataSetChanged.
				for (User user : contacts) {
					if (contact.equals(user)) {
						user.setSelected(checked);
					}
				}
				if (checked) {
					// The contains check stops a second add of the same contact, which would break
					// the index pairing with the avatar strip.
					if (!selectedContacts.contains(contact)) {
						addSelected(contact);
					}
				} else {
					removeSelected(contact);
				}
				updateConfirmText();
				contactsAdapter.notifyDataSetChanged();
			}
		});
		selectedLayout = (LinearLayout) findViewById(R.id.linearLayoutSelected);
		confirmButton = (Button) findViewById(R.id.btn_selected);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StringBuffer chatTitle = new StringBuffer();
				// No pick shows a toast, one pick opens a direct chat, and two or more create a
				// group.
				if(selectedContacts.size() == 0){
					Toast.makeText(getApplicationContext(), "请先选择好友！", Toast.LENGTH_SHORT).show();
					}else if (selectedContacts.size() == 1) {
					Intent intent = new Intent(ActContactsSelect.this,
							ActMessageList.class);
					intent.putExtra("receiver_id", selectedContacts.get(0)
							.getUserId());
					intent.putExtra("receiver_name", selectedContacts.get(0)
							.getDisplayName());
					startActivity(intent);
					finish();
				} else {
					// For picks 5 and 9 this builds "5,9,"; with groupId 3 the result is "5,9,3",
					// otherwise the trailing comma is dropped to give "5,9".
					for (User u : selectedContacts) {
						chatTitle.append(u.getUserId()).append(",");
					}
					if (groupId != 0) {
						chatTitle.append(String.valueOf(groupId));
					}else{
						//remove the last ","
						chatTitle.deleteCharAt(chatTitle.lastIndexOf(","));
					}
					// The id list goes out as member_ids; createGroupCallback stores the returned
					// group and opens its chat.
					RequestParams params = buildTokenParams();
					params.add("member_ids", chatTitle.toString());
					apiService.createGroup(params, createGroupCallback());
				}
			}
		});
		contactsAdapter = new ContactAdapter(this);
		contactsAdapter.setItems(contacts);
		pinyinHelper = CharacterParser.getInstance();
		nameComparator = new LetterComparator();
		// FixedViewInfo is an inner class of ListView, so it is created through the listView
		// instance.
		headerView = listView.new FixedViewInfo();
		View headerNew = LayoutInflater.from(this).inflate(
				R.layout.item_contacts_group, null);
		headerNew.findViewById(R.id.my_groups_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(ActContactsSelect.this,
								ActGroupList.class));
					}
				});
		headerView.view = headerNew;
		headerViews.add(headerView);
		// No footers are passed, only the header list and the contact adapter.
		HeaderViewListAdapter headerViewListAdapter = new HeaderViewListAdapter(
				headerViews, null, contactsAdapter);
		listView.setAdapter(headerViewListAdapter);

		TextView dialogText = (TextView) findViewById(R.id.dialog);
		SideIndexBar indexBar = (SideIndexBar) findViewById(R.id.sidrindexbar);
		indexBar.setTextView(dialogText);
		indexBar.setOnTouchingLetterChangedListener(new SideIndexBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if ("*".equals(s)) {
					// "*" jumps to row 0, the top of the list.
					listView.setSelection(0);
				} else {
					int position = contactsAdapter.getPositionForSection(s
							.charAt(0));
					if (position != -1) {
						// Adapter positions do not count header rows, so headerViews.size() is
						// added; e.g. the first "C" contact at adapter position 4 with one header
						// becomes list row 5.
						listView.setSelection(position + headerViews.size());
					}

				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here means friends added through ActAddPerson appear on return, and existing
		// picks are re-matched in showContacts.
		new LoadContactsTask().execute();
	}

	/**
	 * An empty query restores the full list and the header; otherwise it keeps users whose display
	 * name contains the query or whose pinyin starts with it, e.g. "zh" matches a name whose
	 * pinyin begins "zh" even with no Latin letters in it.
	 */
	private void filterContacts(String filter) {
		Container<User> filteredList = new Container<User>();
		if (TextUtils.isEmpty(filter)) {
			filteredList = contacts;
			if (!headerViews.contains(headerView)) {
				headerViews.add(headerView);
			}
		} else {
			filteredList.clear();
			if (headerViews.contains(headerView)) {
				headerViews.remove(headerView);
			}
			for (User sortModel : contacts) {
				String name = sortModel.getDisplayName();
				if (name.indexOf(filter.toString()) != -1
						|| pinyinHelper.toPinyin(name).startsWith(
								filter.toString())) {
					filteredList.add(sortModel);
				}
			}
		}
		// In the empty-query case filteredList is contacts itself, so this sorts contacts in
		// place.
		Collections.sort(filteredList, nameComparator);
		contactsAdapter.setItems(filteredList);
		contactsAdapter.notifyDataSetChanged();
	}

	/**
	 * The sort key is the first pinyin letter uppercased, e.g. pinyin "li" gives "L"; anything
	 * outside A–Z, such as a leading digit, gets "#"; the keys are written onto the same User
	 * objects.
	 */
	private Container<User> sortByInitial(Container<User> users) {
		Container<User> sorted = new Container<User>();
		for (User u : users) {
			String name = u.getDisplayName();
			String pinyin = pinyinHelper.toPinyin(name);
			String sortString = pinyin.substring(0, 1).toUpperCase(
					Locale.getDefault());
			if (sortString.matches("[A-Z]")) {
				u.setSort(sortString.toUpperCase(Locale.getDefault()));
			} else {
				u.setSort("#");
			}
			sorted.add(u);
		}

		// 根据a-z进行排序源数据
		Collections.sort(sorted, nameComparator);
		return sorted;
	}

	private class LoadContactsTask extends
			AsyncTask<Void,Object,Container<User>> {
		@Override
		protected Container<User> doInBackground(
				Void... nothing) {
			// The field is reassigned here as well as returned, so showContacts reads the same
			// users through both contacts and result.
			contacts = contactDao.getFriends();
			return contacts;
		}

		@Override
		protected void onPostExecute(Container<User> result) {
			showContacts(result);
		}

		protected void showContacts(Container<User> result) {
			if (result != null && result.size() > 0) {
				// Each selected entry with the same user id is swapped for the freshly loaded
				// user, so the contains check and later equals lookups refer to the loaded
				// objects.
				for (User user : contacts) {
					for (int i = 0; i < selectedContacts.size(); i++) {
						if (selectedContacts.get(i).getUserId() == user.getUserId()) {
							selectedContacts.set(i, user);
						}
					}
					user.setSelected(selectedContacts.contains(user));
				}
				// Only a non-empty load replaces the adapter's items; an empty one leaves the
				// previous rows showing.
				contactsAdapter.setItems(sortByInitial(contacts));
			}
		}
	}

	private void updateConfirmText() {
		// E.g. three picks show "确定(3)".
		confirmButton.setText("确定(" + selectedContacts.size() + ")");
	}

	private void addSelected(final User contact) {
		selectedContacts.add(contact);
		ImageView avatar = createSelectedAvatar(contact);
		// Inserting at childCount - 1 keeps the layout's last child at the end; with two avatars
		// plus that child, the new avatar goes to index 2.
		selectedLayout.addView(avatar, selectedLayout.getChildCount() - 1);
	}

	private void removeSelected(User contact) {
		// Removing by the same index from both keeps the list and the avatar strip paired.
		int pos = selectedContacts.indexOf(contact);
		selectedContacts.remove(pos);
		selectedLayout.removeViewAt(pos);
	}

	private ImageView createSelectedAvatar(final User contact) {
		// The size and left margin are in pixels, since LinearLayout.LayoutParams and setMargins
		// take raw pixels.
		ImageView avatar = new ImageView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				70, 70);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.setMargins(10, 0, 0, 0);
		avatar.setLayoutParams(layoutParams);

		// Tapping an avatar deselects its contact, matching what unchecking the row does.
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeSelected(contact);
				for (User user : contacts) {
					if (contact.equals(user)) {
						user.setSelected(false);
					}
				}
				contactsAdapter.notifyDataSetChanged();
				updateConfirmText();
			}
		});
		imageLoader.displayImage(contact.getAvatar(), avatar, displayOptions);
		return avatar;
	}

	private GroupHandler createGroupCallback() {
		return new GroupHandler() {

			@Override
			public void onFinish() {
				dismissProgressDialog();
			}

			@Override
			public void onStart() {
				showProgressDialog();
			}

			@Override
			public void onGroup(Group response) {
				try {
					// Members are stored only when the group insert reports success, but the chat
					// opens either way; only a thrown exception shows the failure toast instead.
					if (groupDao.insertGroup(response)) {
						if (response.getMembers() != null
								&& response.getMembers().size() > 0) {
							for (User user : response.getMembers()) {
								user.setGroupId(response.getGroupId());
								memberDao.insertGroupMember(user);
							}
						}
					}
					Intent intent = new Intent(ActContactsSelect.this,
							ActMessageList.class);
					intent.putExtra("group_id", response.getGroupId());
					intent.putExtra("group_name", response.getName());
					startActivity(intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "创建群组失败！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(ApiException e) {
				// The API error code is handed to ToastHelper to pick the message.
				ToastHelper.showToast(getApplicationContext(), e.getCode());
			}
		};
	}

	/**
	 * The dialog is built once and reused for later requests.
	 */
	protected ProgressDialog showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.waiting));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
		}
		progressDialog.show();

		return progressDialog;
	}

	protected void dismissProgressDialog() {
		// An IllegalArgumentException from dismiss is swallowed so the request's onFinish
		// completes.
		try {
			progressDialog.dismiss();
		} catch (IllegalArgumentException e) {
		}
	}
}
