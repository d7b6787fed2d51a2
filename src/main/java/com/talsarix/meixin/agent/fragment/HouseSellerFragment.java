/*
 * Shows the agents linked to one house in a grid and opens a chat with the agent who is tapped.
 * onCreate reads the "sellers" container and the house "id" from the arguments, and onCreateView
 * binds the sellers to the grid. A tap sends that agent's id and the house id to
 * apiClient.getAgentProfile. The callback saves the returned user in the local friend store before
 * it starts ActMessageList with the user's id and display name, so the chat screen can find the
 * contact locally.
 */
package com.talsarix.meixin.agent.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.adapter.SellerAdapter;
import com.talsarix.meixin.agent.activity.ActMessageList;
import com.talsarix.meixin.agent.database.FriendDao;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.HouseSeller;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.UserResponseHandler;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.talsarix.meixin.agent.widget.FixedGridView;

/**
 * 房源经纪人
 * 
 */
public class HouseSellerFragment extends BaseFragment {

	private Container<HouseSeller> sellers;
	private SellerAdapter sellerAdapter;
	private int houseId;
	private FriendDao conversationStore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// database comes from BaseFragment; the store is built here, before any tap can reach
		// handleUser and use it.
		conversationStore = new FriendDao(database);
		if (getArguments() != null) {
			sellers = (Container<HouseSeller>) getArguments().getSerializable(
					"sellers");
			// getInt returns 0 when "id" is absent, so a missing id is sent to the profile request
			// as house 0.
			houseId = getArguments().getInt("id");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_sellers, container, false);
		FixedGridView listView = (FixedGridView) view
				.findViewById(R.id.agent_list);

		// The adapter is created only when sellers were passed; with no "sellers" argument the
		// grid is left without data.
		if (sellers != null) {
			sellerAdapter = new SellerAdapter(getActivity());
			listView.setAdapter(sellerAdapter);
			sellerAdapter.setData(sellers);
		}

		listView.setFocusable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final HouseSeller seller = (HouseSeller) sellerAdapter
						.getItem(position);
				// createParams supplies the base request parameters, and the tapped agent's id is
				// added to them; houseId goes in as a separate argument.
				RequestParams params = createParams();
				params.put("agent_id", seller.getId());

				apiClient.getAgentProfile(params, houseId, createChatCallback());
			}
		});

		return view;
	}

	private UserResponseHandler createChatCallback() {
		return new UserResponseHandler() {

			@Override
			public void handleError(ApiException exception) {
				// The toast is chosen from the error code, not from the message; the message only
				// goes to standard output.
				ToastHelper.showToast(getActivity(), exception.getCode());
				System.out.println("getFriendProfileHandler--->"
						+ exception.getMessage());
			}

			@Override
			public void handleUser(User user) {
				// The lookup by user id keeps one stored row per user, so tapping the same agent
				// twice updates the saved profile instead of adding a second row.
				if (conversationStore.getFriend(user.getUserId()) != null) {
					conversationStore.updateFriend(user);
				} else {
					conversationStore.insertFriend(user);
				}

				// The extras carry only the id and the name; the friend row written just above
				// holds the rest of the profile.
				startActivity(new Intent(getActivity(), ActMessageList.class)
						.putExtra("receiver_id", user.getUserId()).putExtra(
								"receiver_name", user.getDisplayName()));
			}
		};
	}

}
