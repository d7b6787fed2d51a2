/*
 * Shows which members of one group may send messages and lets the user change that per member or
 * for the whole list. The group id comes from the "group_id" intent extra (0 when there are no
 * extras) and goes into every request beside the token params. The first load and the menu toggle
 * both answer with a member list, which createMembersHandler puts into the adapter. A per-member
 * change answers with a code message, after which createRequestHandler loads the list again.
 */
package com.talsarix.meixin.agent.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.adapter.RightSettingAdapter;
import com.talsarix.meixin.agent.entity.CodeMessage;
import com.talsarix.meixin.agent.entity.MemberRight;
import com.talsarix.meixin.agent.entity.RightSet;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.FriendRequestHandler;
import com.talsarix.meixin.agent.response.MembersResponseHandler;
import com.talsarix.meixin.agent.util.ToastHelper;

public class ActSendRightSet extends BaseActivity {
	private ListView listView;
	
	private RightSettingAdapter adapter;
	
	private int groupId;
	
	/**
	 * Kept only in this activity and never read from the server, so after the activity is
	 * recreated the menu toggle starts again by sending 0.
	 */
	private boolean canSendMessage = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list_view);
		
		if (getIntent().getExtras() != null) {
			groupId = getIntent().getExtras().getInt("group_id");
		}
		
		initViews();
		
		RequestParams params = buildTokenParams();
		params.put("group_id", groupId);
		// The first load runs before any user action; the adapter stays empty until the response
		// arrives.
		apiService.loadSendRights(params, createMembersHandler());
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
        		finish();
        		
        		break;
        		
			// Changes the right with member id "0" rather than one member. Its response is handled
			// as a fresh member list, so no separate reload follows.
			case R.id.menu_add:
				RequestParams params = buildTokenParams();
				params.put("group_id", groupId);
				params.put("member_id", "0");
				// canSendMessage starts true, so this sends 0; each tap of this menu flips it,
				// so the next tap sends 1.
				params.put("can_send_message", canSendMessage ? 0 : 1);
				canSendMessage = !canSendMessage;
				apiService.setSendRight(params, createMembersHandler());
				
				break;
		}

		// Both cases still fall through to the superclass, so it also sees the home and add
		// selections.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_add, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	private void initViews() {
		listView = (ListView) findViewById(R.id.list_view);
		
		// The adapter gets onSelectListener, so a selection inside a row and a tap on the row send
		// the same request.
		adapter = new RightSettingAdapter(this, onSelectListener);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				MemberRight memberRight = (MemberRight) arg0.getItemAtPosition(arg2); 
				RequestParams params = buildTokenParams();
				params.put("group_id", groupId);
				params.put("member_id", memberRight.getId());
				// Sends the opposite of the member's current isCanSendMsg as 1 or 0; on success the
				// request handler reloads the whole list.
				params.put("can_send_message", memberRight.isCanSendMsg() ? 0 : 1);
				apiService.setSendRight(params, createRequestHandler());
			}
			
		});
	}

	/**
	 * Same request as the row click. For example, a member whose isCanSendMsg is true is sent
	 * can_send_message 0.
	 */
	private RightSettingAdapter.OnSelectListener onSelectListener = new RightSettingAdapter.OnSelectListener() {
		
		@Override
		public void onSelect(MemberRight memberRight) {
			RequestParams params = buildTokenParams();
			params.put("group_id", groupId);
			params.put("member_id", memberRight.getId());
			params.put("can_send_message", memberRight.isCanSendMsg() ? 0 : 1);
			apiService.setSendRight(params, createRequestHandler());
		}
	};
	
	private MembersResponseHandler createMembersHandler() {
		return new MembersResponseHandler() {

			@Override
			public void handleMembers(RightSet rightSet) {
				// Replaces the list contents with the server's rights and sets the adapter again,
				// so the list view redraws from the new items.
				adapter.setItems(rightSet.getMemberRights());
				listView.setAdapter(adapter);
			}

			@Override
			public void handleError(ApiException e) {
				// Errors only toast their code; the list keeps its previous items.
				ToastHelper.showToast(getApplicationContext(), e.getCode());
			}
		};
	}
	
	private FriendRequestHandler createRequestHandler() {
        return new FriendRequestHandler() {	
            @Override
            public void onResult(CodeMessage data) {
            	ToastHelper.showToast(getApplicationContext(), data.getCode());
            	
            	// Reload after every successful change.
            	RequestParams params = buildTokenParams();
        		params.put("group_id", groupId);
        		apiService.loadSendRights(params, createMembersHandler());
            }

            @Override
            public void onError(ApiException data) {
                ToastHelper.showToast(getApplicationContext(), data.getCode());
            }
        };
    }
}
