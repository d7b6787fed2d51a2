/*
 * Lets the user pick recipients for forwarding either a single message or a list of messages, both
 * passed in through intent extras. Friends are loaded from the local FriendDao by an AsyncTask on
 * each resume, sorted by pinyin initial, listed under a fixed groups header, and narrowed by a
 * search field in the action bar. Tapping rows adds or removes users in selectedContacts and keeps
 * a strip of avatar views in step with that list. Confirming with exactly one pick forwards
 * straight to that user; with more, it first creates a group from all picked ids and forwards to
 * that group once the server returns it. Each successful forward is stored locally, and the
 * activity finishes with RESULT_OK and an intent naming the receiver.
 */
package com.talsarix.meixin.agent.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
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
import com.talsarix.meixin.agent.database.LatestMessageDao;
import com.talsarix.meixin.agent.database.MessageDao;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Group;
import com.talsarix.meixin.agent.entity.LocationBody;
import com.talsarix.meixin.agent.entity.Message2;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.GroupHandler;
import com.talsarix.meixin.agent.response.LocationHandler;
import com.talsarix.meixin.agent.response.MessageHandler;
import com.talsarix.meixin.agent.util.CharacterParser;
import com.talsarix.meixin.agent.util.LetterComparator;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.talsarix.meixin.agent.widget.SideIndexBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActForwardSelect extends BaseActivity {
	/**
	 * Header list handed to the HeaderViewListAdapter; filterContacts takes headerInfo out while a
	 * keyword is typed and puts it back when the keyword is empty, and its size is the row offset
	 * the side index bar adds.
	 */
	private ArrayList<ListView.FixedViewInfo> headerViews = new ArrayList<ListView.FixedViewInfo>();

	private ListView.FixedViewInfo headerInfo;

	/**
	 * Filled from the "msg" extra; both confirm paths check forwardMessages first, so this single
	 * message is forwarded only when no "msgs" list was passed.
	 */
	private Message2 forwardMessage;
	private ArrayList<Message2> forwardMessages;

	/**
	 * Full friend list; onPostExecute replaces it, and filterContacts builds filtered containers
	 * from its items so selection flags stay on shared instances.
	 */
	private Container<User> contacts = new Container<User>();
	/**
	 * Kept in the same order as the avatar views in selectedContainer, because removeSelected uses
	 * one index for both.
	 */
	private LinkedList<User> selectedContacts = new LinkedList<User>();

	private FriendDao contactDataSource;
	private ContactAdapter contactAdapter;
	private SideIndexBar sideIndexBar;
	private TextView dialogText;
	private ListView listView;
	private HeaderViewListAdapter headerAdapter;
	private View groupHeaderView;
	private LinearLayout selectedContainer;
	private Button confirmButton;

	private CharacterParser characterParser;
	private LetterComparator pinyinComparator;

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	private GroupDao groupDataSource;
	private GroupMemberDao contactDao;
	private MessageDao messageManager;
	private LatestMessageDao chatRecordManager;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_select_contact);

		contactDataSource = new FriendDao(database);
		groupDataSource = new GroupDao(database);
		contactDao = new GroupMemberDao(database);
		messageManager = new MessageDao(database, sessionState);
		chatRecordManager = new LatestMessageDao(database);

		imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_f_avatar).showImageForEmptyUri(R.drawable.default_f_avatar)
				.showImageOnFail(R.drawable.default_f_avatar).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// If neither extra is present, both confirm dialogs send nothing when OK is pressed.
		if (getIntent().getExtras() != null) {
			forwardMessage = (Message2) getIntent().getExtras().get("msg");
			forwardMessages = (ArrayList<Message2>) getIntent().getExtras().get("msgs");
		}

		initViews();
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_contacts, menu);
		// The SearchView is built in code and set as the action view of the menu's search item;
		// every text change refilters the list.
		SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
		MenuItem searchItem = menu.findItem(R.id.menu_search);
		MenuItemCompat.setShowAsAction(searchItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		MenuItemCompat.setActionView(searchItem, searchView);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				System.out.println("Submit:" + query);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				System.out.println("Change:" + newText);
				filterContacts(newText.toString());
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	public void onResume() {
		super.onResume();
		// Reloads on every resume, so friends added through ActAddPerson show up after returning.
		new LoadContactsTask().execute();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The holder comes from ContactAdapter; toggling its checkbox first gives the new
				// checked state that drives everything below.
				ContactAdapter.ContactViewHolder holder = (ContactAdapter.ContactViewHolder) view.getTag();
				holder.checkbox.toggle();

				boolean flag = holder.checkbox.isChecked();
				User checkedContact = (User) parent.getItemAtPosition(position);
				// Sets the flag on the matching item of the full list, so the checkmark survives
				// when the search filter changes the shown list.
				for (User contact : contacts) {
					if (checkedContact.equals(contact)) {
						contact.setSelected(flag);
					}
				}

				if (flag) {
					// The contains check stops the same user from getting a second avatar view.
					if (!selectedContacts.contains(checkedContact)) {
						addSelected(checkedContact);
					}
				} else {
					removeSelected(checkedContact);
				}

				updateConfirmButton();
				contactAdapter.notifyDataSetChanged();
			}
		});

		selectedContainer = (LinearLayout) findViewById(R.id.linearLayoutSelected);
		confirmButton = (Button) findViewById(R.id.btn_selected);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StringBuffer sb = new StringBuffer();
				// Three cases by count: none shows a toast, one forwards directly, two or more
				// create a group first.
				if (selectedContacts.size() == 0) {
					Toast.makeText(getApplicationContext(), "请先选择好友！", Toast.LENGTH_SHORT).show();
				} else if (selectedContacts.size() == 1) {
					AlertDialog dialog = new AlertDialog.Builder(ActForwardSelect.this).setTitle("确定转发给" + selectedContacts.get(0).getDisplayName())
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Each message gets its own request and its own callback; each
									// successful callback finishes the activity.
									if (forwardMessages != null) {
										for (Message2 message : forwardMessages) {
											RequestParams params = buildTokenParams();
											params.put("receiver_id", selectedContacts.get(0).getUserId());
											// receiver_type 1 is used for a single user, while the
											// group path in createGroupCallback sends 2.
											params.put("receiver_type", 1);
											params.put("message_id", message.getMsgId());
											
											// Looks up the locally stored copy in the conversation
											// the message came from: keyed by group id for group
											// messages, by user id otherwise.
											Message2 existed = null;
											if (message.isGroup()) {
												existed = messageManager.findMessage(message.getGroupId(), message.isGroup(), message.getMsgId());
											} else {
												existed = messageManager.findMessage(message.getUserId(), message.isGroup(), message.getMsgId());
											}
											// A "meta" field holding {"type":5} is added only when
											// the message has type 5 but its stored copy has some
											// other type, or when a stored copy exists at all.
											if (message.getMsgType() == 5 && existed != null && existed.getMsgType() != 5) {
												try {
													JSONObject jsonObject = new JSONObject();
													jsonObject.put("type", 5);
													params.put("meta", jsonObject.toString());
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
											apiService.forwardMessage(params, createSendCallback(false, message));
										}
									} else if (forwardMessage != null) {
										RequestParams params = buildTokenParams();
										params.put("receiver_id", selectedContacts.get(0).getUserId());
										params.put("receiver_type", 1);
										params.put("message_id", forwardMessage.getMsgId());

										Message2 existed = null;
										if (forwardMessage.isGroup()) {
											existed = messageManager.findMessage(forwardMessage.getGroupId(), forwardMessage.isGroup(), forwardMessage.getMsgId());
										} else {
											existed = messageManager.findMessage(forwardMessage.getUserId(), forwardMessage.isGroup(), forwardMessage.getMsgId());
										}
										if (forwardMessage.getMsgType() == 5 && existed != null && existed.getMsgType() != 5) {
											try {
												JSONObject jsonObject = new JSONObject();
												jsonObject.put("type", 5);
												params.put("meta", jsonObject.toString());
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										apiService.forwardMessage(params, createSendCallback(false, forwardMessage));
									}
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).create();
					dialog.show();
				} else {
					// Joins the ids with commas and drops the trailing one, e.g. ids 3, 7 and 9
					// give "3,7,9,", then "3,7,9"; at least two users are selected here, so a
					// comma always exists.
					for (User contact : selectedContacts) {
						sb.append(contact.getUserId()).append(",");
					}
					sb.deleteCharAt(sb.lastIndexOf(","));
					RequestParams params = buildTokenParams();
					params.add("member_ids", sb.toString());
					// The forward itself happens later, in createGroupCallback's onGroup, after
					// the server returns the new group.
					apiService.createGroup(params, createGroupCallback());
				}

			}
		});

		contactAdapter = new ContactAdapter(this);
		// The adapter starts with the still-empty contacts container; LoadContactsTask fills it.
		contactAdapter.setItems(contacts);

		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new LetterComparator();

		// FixedViewInfo is an inner class of ListView, so it needs a ListView instance to be
		// created.
		headerInfo = listView.new FixedViewInfo();
		groupHeaderView = LayoutInflater.from(this).inflate(R.layout.item_contacts_group, null);
		groupHeaderView.findViewById(R.id.my_groups_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the single forwardMessage is passed on to the group list; the
				// forwardMessages list is not.
				startActivity(new Intent(ActForwardSelect.this, ActGroupList.class).putExtra("msg", forwardMessage));
			}
		});
		headerInfo.view = groupHeaderView;
		headerViews.add(headerInfo);
		// Null means no footers; contactAdapter supplies the rows after the header.
		headerAdapter = new HeaderViewListAdapter(headerViews, null, contactAdapter);
		listView.setAdapter(headerAdapter);

		dialogText = (TextView) findViewById(R.id.dialog);
		sideIndexBar = (SideIndexBar) findViewById(R.id.sidrindexbar);
		sideIndexBar.setTextView(dialogText);
		// 设置右侧触摸监听
		sideIndexBar.setOnTouchingLetterChangedListener(new SideIndexBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// "*" jumps to the top, where the header is; any other letter maps to its first
				// adapter row.
				if ("*".equals(s)) {
					listView.setSelection(0);
				} else {
					int position = contactAdapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						// Converts an adapter position to a ListView position, e.g. section start
						// 4 with one header gives row 5; while a search removes the header the
						// offset is 0.
						listView.setSelection(position + headerViews.size());
					}
				}

			}
		});
	}

	private void filterContacts(String keyword) {
		Container<User> friendList = new Container<User>();
		// An empty keyword restores the full list and puts the header back into headerViews.
		if (TextUtils.isEmpty(keyword)) {
			friendList = contacts;
			if (!headerViews.contains(headerInfo)) {
				headerViews.add(headerInfo);
			}
		} else {
			friendList.clear();
			if (headerViews.contains(headerInfo)) {
				headerViews.remove(headerInfo);
			}
			for (User friendModel : contacts) {
				String name = friendModel.getDisplayName();
				// Matches by substring of the display name or by prefix of its pinyin; both checks
				// are case-sensitive.
				if (name.indexOf(keyword.toString()) != -1 || characterParser.toPinyin(name).startsWith(keyword.toString())) {
					friendList.add(friendModel);
				}
			}
		}
		// When the keyword is empty friendList is the contacts field itself, so this sorts the
		// shared full list in place.
		Collections.sort(friendList, pinyinComparator);
		contactAdapter.setItems(friendList);
		contactAdapter.notifyDataSetChanged();
	}

	// Gives each contact the first letter of its pinyin name as index section, then sorts the list
	private Container<User> sortContacts(Container<User> contacts) {
		Container<User> sourceDateList = new Container<User>();
		for (User contact : contacts) {
			String displayName = contact.getDisplayName();
			String pinyin = characterParser.toPinyin(displayName);

			// Takes the first pinyin character in upper case: e.g. "li" gives "L", while a leading
			// digit or symbol gives "#". The pinyin must be non-empty, or substring throws
			// StringIndexOutOfBoundsException.
			String sortString = pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
			if (sortString.matches("[A-Z]")) {
				contact.setSort(sortString.toUpperCase(Locale.getDefault()));
			} else {
				contact.setSort("#");
			}
			sourceDateList.add(contact);
		}
		// Sorts the passed container in place and returns the same object, so the caller's
		// contacts field ends up sorted.
		Collections.sort(contacts, pinyinComparator);
		return contacts;
	}

	private void updateConfirmButton() {
		// Shows the count, e.g. three picks give "确定(3)".
		confirmButton.setText("确定" + "(" + selectedContacts.size() + ")");
	}

	private void addSelected(final User user) {
		selectedContacts.add(user);
		View view = createSelectedView(user);
		int rootCount = selectedContainer.getChildCount();
		// Inserts before the container's last child, so the layout's final child always stays at
		// the end of the strip.
		selectedContainer.addView(view, rootCount - 1);
	}

	private void removeSelected(final User user) {
		// The same index works for both because avatar views start at child 0 and follow
		// selectedContacts' order.
		int index = selectedContacts.indexOf(user);
		selectedContacts.remove(index);
		selectedContainer.removeViewAt(index);

	}

	private View createSelectedView(final User user) {
		ImageView avatarView = new ImageView(this);
		// Fixed 70×70 size and 10 margin, in pixels rather than dp.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(70, 70);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.setMargins(10, 0, 0, 0);
		avatarView.setLayoutParams(lp);
		avatarView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping an avatar removes the pick and clears its flag in the full list, the
				// same as unchecking its row.
				removeSelected(user);
				for (User contact : contacts) {
					if (user.equals(contact)) {
						contact.setSelected(false);
					}
				}
				contactAdapter.notifyDataSetChanged();
				updateConfirmButton();
			}
		});
		imageLoader.displayImage(user.getAvatar(), avatarView, displayOptions);
		return avatarView;
	}

	private class LoadContactsTask extends AsyncTask<Void, Void, Container<User>> {

		@Override
		protected Container<User> doInBackground(Void... params) {
			// Loads the contacts on the background thread. The contacts field and the adapter keep
			// their current items until onPostExecute.
			return contactDataSource.getFriends();
		}

		@Override
		protected void onPostExecute(Container<User> result) {
			// A null or empty result leaves the previous list and adapter untouched.
			if (result != null && result.size() > 0) {
				for (User contact : result) {
					// Swaps each picked entry for the reloaded object with the same user id, so
					// the contains check and later index lookups work on the new instances.
					for (int i = 0; i < selectedContacts.size(); i++) {
						if (selectedContacts.get(i).getUserId() == contact.getUserId()) {
							selectedContacts.set(i, contact);
						}
					}
					// Restores the checkmark for users who were picked before the reload.
					contact.setSelected(selectedContacts.contains(contact));
				}
				contacts = result;
				// The field and the adapter end up holding the same sorted container.
				contactAdapter.setItems(sortContacts(contacts));
			}
		}
	}

	/**
	 * isGroup picks which result extras are set; msg is the original message, whose voice length
	 * and voice-read flag are copied onto the server's reply.
	 */
	private MessageHandler createSendCallback(final boolean isGroup, final Message2 msg) {
		return new MessageHandler() {

			@Override
			public void onMessage(Message2 message) {
				Toast.makeText(getApplicationContext(), "已发送", Toast.LENGTH_SHORT).show();

				// Marks the returned copy as outgoing, send state 1, and read before it is stored.
				message.setReceived(false);
				message.setSendState(1);
				message.setMsgReaded(true);
				if (!TextUtils.isEmpty(message.getMsgVoiceUrl())) {
					message.setMsgVoiceLength(msg.getMsgVoiceLength());
					message.setVoiceMsgReaded(msg.isVoiceMsgReaded());
					AssetFileDescriptor fileDescriptor = null;
					MediaPlayer mediaPlayer = null;
					try {
						// The sent sound plays only for messages with a voice URL. The completion
						// listener releases the player; on any exception it is released at once.
						// The descriptor is closed in finally once the player has been prepared
						// from it.
						fileDescriptor = getAssets().openFd("sound/sent_message.mp3");
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
						mediaPlayer.prepare();
						mediaPlayer.start();

						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								if (mp != null) {
									if (mp.isPlaying()) {
										mp.stop();
									}
									mp.release();
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						if (mediaPlayer != null) {
							mediaPlayer.release();
						}
					} finally {
						if (fileDescriptor != null) {
							try {
								fileDescriptor.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Stored both as the conversation's latest record and as a row in the message
				// table.
				chatRecordManager.save(message);

				messageManager.insertMessage(message);
				// For type 2 messages with a non-empty image address, nearby locations are
				// requested with a "lat,lng" string, e.g. "31.2,121.5"; createLocationCallback
				// then rewrites the stored address.
				if (message.getMsgType() == 2 && !TextUtils.isEmpty(message.getMsgImageAddress())) {
					RequestParams params = buildTokenParams();
					params.put("latlng", message.getMsgImageLat() + "," + message.getMsgImageLng());
					apiService.getNearbyLocations(params, createLocationCallback(message));
				}

				Intent intent = new Intent(ActForwardSelect.this, ActMessageList.class);
				// Group forwards return group_id; single forwards return the first picked user's
				// id and name.
				if (isGroup) {
					intent.putExtra("group_id", message.getGroupId());
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					intent.putExtra("receiver_id", selectedContacts.get(0).getUserId());
					intent.putExtra("receiver_name", selectedContacts.get(0).getDisplayName());
					setResult(Activity.RESULT_OK, intent);
					finish();
				}

				// Cleared after finish(); each callback in a multi-message forward still runs this
				// block in turn.
				forwardMessage = null;
			}

			@Override
			public void onError(ApiException error) {
				ToastHelper.showToast(getApplicationContext(), error.getCode());
			}

		};
	}

	/**
	 * onStart and onFinish bracket the request with the shared progress dialog. onGroup stores the
	 * group and each member tagged with its group id before asking to confirm the forward.
	 */
	private GroupHandler createGroupCallback() {
		return new GroupHandler() {

			@Override
			public void onFinish() {
				hideProgress();
			}

			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onGroup(final Group group) {
				groupDataSource.insertGroup(group);
				if (group.getMembers() != null && group.getMembers().size() > 0) {
					for (User contact : group.getMembers()) {
						contact.setGroupId(group.getGroupId());
						contactDao.insertGroupMember(contact);
					}
				}

				AlertDialog dialog = new AlertDialog.Builder(ActForwardSelect.this).setTitle("确定转发给" + group.getName())
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (forwardMessages != null) {
									for (Message2 message : forwardMessages) {
										RequestParams params = buildTokenParams();
										params.put("receiver_id", group.getGroupId());
										// receiver_type 2 addresses the newly created group, not a
										// single user.
										params.put("receiver_type", 2);
										params.put("message_id", message.getMsgId());
										
										Message2 existed = null;
										if (message.isGroup()) {
											existed = messageManager.findMessage(message.getGroupId(), message.isGroup(), message.getMsgId());
										} else {
											existed = messageManager.findMessage(message.getUserId(), message.isGroup(), message.getMsgId());
										}
										if (message.getMsgType() == 5 && existed != null && existed.getMsgType() != 5) {
											try {
												JSONObject jsonObject = new JSONObject();
												jsonObject.put("type", 5);
												params.put("meta", jsonObject.toString());
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										
										apiService.forwardMessage(params, createSendCallback(true, message));
									}
								} else if (forwardMessage != null) {
									RequestParams params = buildTokenParams();
									params.put("receiver_id", group.getGroupId());
									params.put("receiver_type", 2);
									params.put("message_id", forwardMessage.getMsgId());
									
									Message2 existed = null;
									if (forwardMessage.isGroup()) {
										existed = messageManager.findMessage(forwardMessage.getGroupId(), forwardMessage.isGroup(), forwardMessage.getMsgId());
									} else {
										existed = messageManager.findMessage(forwardMessage.getUserId(), forwardMessage.isGroup(), forwardMessage.getMsgId());
									}
									if (forwardMessage.getMsgType() == 5 && existed != null && existed.getMsgType() != 5) {
										try {
											JSONObject jsonObject = new JSONObject();
											jsonObject.put("type", 5);
											params.put("meta", jsonObject.toString());
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									
									apiService.forwardMessage(params, createSendCallback(true, forwardMessage));
								}

							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create();
				dialog.show();
			}

			@Override
			public void onError(ApiException error) {
				ToastHelper.showToast(getApplicationContext(), error.getCode());
			}
		};
	}

	/**
	 * Keeps the first result's address when it is non-empty, otherwise writes the literal "未知";
	 * errors write the same fallback, so the stored address is updated on every outcome.
	 */
	private LocationHandler createLocationCallback(final Message2 message) {
		return new LocationHandler() {

			@Override
			public void onLocation(Container<LocationBody> results) {
				if (results != null && results.size() > 0) {
					LocationBody result = results.get(0);
					if (result != null && !TextUtils.isEmpty(result.getAddress())) {
						message.setMsgImageAddress(result.getAddress());
					} else {
						message.setMsgImageAddress("未知");
					}
				} else {
					message.setMsgImageAddress("未知");
				}
				messageManager.updateImageAddress(message);
			}

			@Override
			public void onError(ApiException error) {
				ToastHelper.showToast(getApplicationContext(), error.getCode());
				message.setMsgImageAddress("未知");
				messageManager.updateImageAddress(message);
			}
		};
	}

	/**
	 * Creates one cancelable indeterminate dialog lazily and reuses it for later calls.
	 */
	protected ProgressDialog showProgress() {
		if (progressDialog == null) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.waiting));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			progressDialog = dialog;
		}

		progressDialog.show();
		return progressDialog;
	}

	protected void hideProgress() {
		try {
			// dismiss throws IllegalArgumentException when the dialog's window is no longer
			// attached; that case is ignored.
			progressDialog.dismiss();
		} catch (IllegalArgumentException e) {
		}
	}
}
