/*
 * Shows a list of cards passed in through the "cards" intent extra and lets the user open a card
 * or delete it. A tap opens the card's bank-branch value in ActWeb. A card can be deleted by a
 * long press with a confirmation dialog, or through the adapter's delete callback. Both delete
 * paths call apiService.deleteCard, then remove the card from cardList and refresh the adapter
 * inside onResult. The options item flips manageMode and passes it to the adapter. The home and
 * back keys report RESULT_OK and finish.
 */
package com.talsarix.meixin.agent.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.adapter.CardManageAdapter;
import com.talsarix.meixin.agent.response.FriendRequestHandler;
import com.talsarix.meixin.agent.entity.AbroadCard;
import com.talsarix.meixin.agent.entity.CodeMessage;
import com.talsarix.meixin.agent.entity.Container;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ActCardManage extends BaseActivity {

	/**
	 * Backing list handed to the adapter. Deletions remove from it and then notify the adapter, so
	 * it must stay the same object that was given to setData.
	 */
	private Container<AbroadCard> cardList;
	private CardManageAdapter cardAdapter;
	private ArrayList<AbroadCard> cards;
	/**
	 * Starts true and is passed to the adapter at creation. The menu item flips it and pushes the
	 * new value through setEditMode.
	 */
	private boolean manageMode;

	public ActCardManage() {
		manageMode = true;
		cardList = new Container<AbroadCard>();
		cards = new ArrayList<AbroadCard>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_card_manage);

		// Cards come only from the serializable "cards" extra. With no extras or a null extra,
		// setupList never runs, cardAdapter stays null and the list shows nothing.
		if (getIntent().getExtras() != null) {
			cardList.clear();
			cards.clear();
			// The extra replaces the list that was just cleared. Each card is then copied into
			// cardList, which is what the adapter displays.
			cards = (ArrayList)getIntent().getExtras().getSerializable("cards");
			if (cards != null) {
				for (AbroadCard c : cards) {
					cardList.add(c);
				}
				setupList();
			}
 		}
	}

	private void setupList() {
		View emptyView = findViewById(R.id.empty_view);
		TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_tip);
		emptyText.setText("暂无银行卡");
		// deleteListener is already set here because field initializers run during construction,
		// before onCreate.
		cardAdapter = new CardManageAdapter(this, deleteListener, manageMode);

		ListView list = (ListView) findViewById(R.id.list_view);
		assert list != null;
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap opens ActWeb with the card's bank-branch value as the "link" extra.
				AbroadCard card = (AbroadCard) parent.getItemAtPosition(position);
				System.out.println(card.getBankBranch());
				startActivity(new Intent(ActCardManage.this, ActWeb.class).putExtra("link", card.getBankBranch()));
			}
		});

		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final AbroadCard card = (AbroadCard) parent.getItemAtPosition(position);
				AlertDialog dialog = new AlertDialog.Builder(ActCardManage.this)
						.setTitle("确定删除银行卡？").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The card is removed locally only inside onResult, after the
								// server call returns. The result's code is not checked.
								apiService.deleteCard(buildTokenParams(), card.getId(),
										new FriendRequestHandler() {
											@Override
											public void onResult(CodeMessage result) {
												cardList.remove(card);
												cardAdapter.notifyDataSetChanged();
											}
										});
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
				dialog.show();
				// Returning true reports the long press as consumed.
				return true;
			}
		});

		// With cards present the adapter is attached. With none, the adapter is never attached and
		// the empty view with its tip text shows instead.
		if (cardList.size() > 0) {
			cardAdapter.setData(cardList);
			assert list != null;
			list.setAdapter(cardAdapter);
		} else {
			assert list != null;
			list.setEmptyView(emptyView);
		}
	}

	/**
	 * Delete path used by the adapter's own controls. It mirrors the long-press path but has no
	 * confirmation dialog.
	 */
	private CardManageAdapter.OnCardDeleteListener deleteListener = new CardManageAdapter.OnCardDeleteListener() {
		@Override
		public void onDelete(final AbroadCard card) {
			apiService.deleteCard(buildTokenParams(), card.getId(),
					new FriendRequestHandler() {
						@Override
						public void onResult(CodeMessage result) {
							cardList.remove(card);
							cardAdapter.notifyDataSetChanged();
						}
					});
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_manage, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				setResult(RESULT_OK);
				finish();
				break;
			// Edit mode toggles only once an adapter exists; before setupList has run, the tap
			// changes neither the flag nor the title. The title reads complete while manageMode is
			// false and manage while it is true.
			case R.id.menu_manage: {
				if (manageMode) {
					if (cardAdapter != null) {
						manageMode = false;
						item.setTitle(R.string.complete);
						cardAdapter.setEditMode(manageMode);
					}
				} else {
					if (cardAdapter != null) {
						manageMode = true;
						item.setTitle(R.string.manage);
						cardAdapter.setEditMode(manageMode);
					}
				}
			}
				break;

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the home button: it reports RESULT_OK to the caller and finishes, so
		// the caller gets the same result either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
