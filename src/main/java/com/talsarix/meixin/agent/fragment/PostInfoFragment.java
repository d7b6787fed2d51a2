/*
 * Shows one unpaged list of posts; tapping a row opens ActPostDetail with that Post as an extra.
 * loadData sends only the base parameters from createParams. The callback shows the progress view
 * while the request runs and passes results that are not null to showPosts, which either fills the
 * adapter or shows the empty view. rootView is kept when the view is recreated, and it is detached
 * from its old parent before it is returned.
 */
package com.talsarix.meixin.agent.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.adapter.PostInfoAdapter;
import com.talsarix.meixin.agent.activity.ActPostDetail;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Post;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.PostListHandler;
import com.talsarix.meixin.agent.util.ToastHelper;

/**
 * 资讯
 * 
 */
public class PostInfoFragment extends BaseFragment {

	private ListView listView;
	private PostInfoAdapter adapter;
	private View emptyView;
	private View progressView;
	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated tree is created once and then reused; the adapter is still replaced with a
		// new one on every rebuild, so rows come back only after the next load.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_list, container,
					false);
		}
		listView = (ListView) rootView.findViewById(android.R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Post post = (Post) parent.getItemAtPosition(position);
				startActivity(new Intent(getActivity(), ActPostDetail.class)
						.putExtra("post", post));
			}
		});

		emptyView = rootView.findViewById(R.id.empty_view);
		((TextView) emptyView.findViewById(R.id.empty_tip)).setText("暂时没有资讯");

		progressView = rootView.findViewById(R.id.progress);

		adapter = new PostInfoAdapter(getActivity());
		listView.setAdapter(adapter);

		// A reused rootView may still be attached to its previous container, and Android will not
		// add a view that already has a parent, so it is detached here.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The load starts here because the callbacks use progressView, which is assigned in
		// onCreateView.
		if (getActivity() != null) {
			loadData();
		}
	}

	@Override
	public void loadData() {
		apiClient.getPostInfoList(createParams(), createCallback());
	}

	private PostListHandler createCallback() {
		return new PostListHandler() {

			@Override
			public void onFinish() {
				progressView.setVisibility(View.GONE);
			}

			@Override
			public void onStart() {
				progressView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPosts(Container<Post> posts) {
				// A null result is ignored: the list keeps whatever it showed before, and only the
				// progress view is hidden in onFinish.
				if (posts != null) {
					showPosts(posts);
				}
			}

			@Override
			public void onError(ApiException exception) {
				ToastHelper.showToast(getActivity(), exception.getCode());
			}
		};
	}

	private void showPosts(Container<Post> posts) {
		// An empty list does not clear the adapter; it only registers the empty view, which the
		// ListView shows while the adapter has no rows.
		if (posts.size() != 0) {
			adapter.setData(posts);
		} else {
			listView.setEmptyView(emptyView);
		}
	}

}
