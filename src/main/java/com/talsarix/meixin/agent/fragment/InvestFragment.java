/*
 * Lists investment fundings page by page, with a load-more footer at the bottom of the list.
 * loadData requests the current page, and the callback's onStart and onFinish switch the progress
 * views and the loading flag. onResult merges each response into the fundings container and hands
 * it to showList. showList uses the total page count to decide whether to keep the footer and the
 * scroll listener, and it advances page; the scroll listener calls loadData again when the list
 * rests at the bottom. rootView and footerView outlive a view rebuild and are reused.
 */
package com.talsarix.meixin.agent.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.adapter.FundingListAdapter;
import com.talsarix.meixin.agent.activity.ActProductDetail;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Funding;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.FundingListHandler;
import com.talsarix.meixin.agent.util.ToastHelper;

public class InvestFragment extends BaseFragment {

	private ListView listView;
	private FundingListAdapter fundingAdapter;
	private View emptyView;
	private View progressView;
	private View rootView;

	/**
	 * Holds every page received so far and keeps the total page count; it belongs to the fragment,
	 * so it survives a rebuilt view.
	 */
	private Container<Funding> fundings = new Container<Funding>();
	/**
	 * The next page to request: it starts at 1, and showList raises it only after a response that
	 * is not the last page.
	 */
	private int page = 1;
	/**
	 * Written by onScroll and read when scrolling stops; it is true only when the list is off the
	 * top and its last row is in view.
	 */
	private boolean hasMore;
	/**
	 * Set in onStart and cleared in onFinish, so a second page request is never started from
	 * scrolling while one is pending.
	 */
	private boolean loading;
	private LinearLayout footerView;
	private TextView loadText;
	private ProgressBar loadProgress;
	private AbsListView.OnScrollListener scrollListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Reusing rootView keeps the same list and adapter state when the view is recreated; the
		// detach step near the end of this method makes that reuse possible.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_funding_list,
					container, false);
		}
		listView = (ListView) rootView.findViewById(android.R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Funding funding = (Funding) parent.getItemAtPosition(position);
				startActivity(new Intent(getActivity(),
						ActProductDetail.class).putExtra("funding", funding));

			}
		});
		emptyView = rootView.findViewById(R.id.empty_view);
		((TextView) emptyView.findViewById(R.id.empty_tip)).setText("暂时没有投资项目");
		progressView = rootView.findViewById(R.id.progress);

		fundingAdapter = new FundingListAdapter(getActivity());
		listView.setAdapter(fundingAdapter);

		// The footer is inflated once, so that addFooterView and removeFooterView in showList
		// always work on the same instance.
		if (footerView == null) {
			footerView = (LinearLayout) View
					.inflate(getActivity(), R.layout.load_more, null);
		}
		loadProgress = (ProgressBar) footerView.findViewById(R.id.progress);
		loadText = (TextView) footerView.findViewById(R.id.load_text);

		scrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Requests the next page only when scrolling stops at the bottom and no request is
				// in flight. onStart and onFinish keep `loading` current.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& hasMore && !loading) {
					loadData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: with 10 rows, a first visible row of 6 and 4 rows visible, 6 + 4 == 10,
				// so hasMore becomes true. When the first visible row is 0, for instance when
				// every row fits on screen, hasMore stays false, so a short list never pages from
				// scrolling.
				if (firstVisibleItem != 0) {
					hasMore = ((firstVisibleItem + visibleItemCount) == totalItemCount);
				} else {
					hasMore = false;
				}

			}
		};

		// A reused rootView can still be attached to the container of the old view. Android throws
		// if a view that already has a parent is added again, so it is removed from that parent
		// first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first page is requested here rather than in onCreate, because the callbacks update
		// progressView and the footer views, and those exist only after onCreateView.
		if (getActivity() != null) {
			loadData();
		}
	}

	@Override
	public void loadData() {
		RequestParams params = createParams();
		params.put("page", page);
		apiClient.getFundingList(params, createCallback());
	}

	private FundingListHandler createCallback() {
		return new FundingListHandler() {

			@Override
			public void onFinish() {
				progressView.setVisibility(View.GONE);
				loading = false;
				loadProgress.setVisibility(View.GONE);
				loadText.setText(R.string.load_more);
			}

			@Override
			public void onStart() {
				progressView.setVisibility(View.VISIBLE);
				loading = true;
				loadProgress.setVisibility(View.VISIBLE);
				loadText.setText(getResources()
						.getString(R.string.load_moreing));
			}

			@Override
			public void onResult(Container<Funding> list) {
				// A page 1 response replaces the list and later pages are added to it. page is
				// still the number that was requested, because showList raises it only after this
				// merge.
				if (page == 1) {
					fundings.clear();
				}
				if (list != null && list.size() > 0) {
					for (Funding funding : list) {
						fundings.add(funding);
					}
				}

				// The total page count is copied onto the accumulated container, since showList
				// reads it from there.
				if (list != null) {
					fundings.setTotalPage(list.getTotalPage());
				}
				showList(fundings);

			}

			@Override
			public void onError(ApiException exception) {
				System.out.println("exception.getStatusCode---->"
						+ exception.getCode());
				ToastHelper.showToast(getActivity(), exception.getCode());
			}
		};
	}

	private void showList(Container<Funding> fundings) {
		// Cases: an empty list shows the empty view. A total page count of 0 changes nothing. On
		// the last page (total == page) the footer and the scroll listener are removed and page
		// stays. Otherwise the footer is shown and page is raised. Example: with a total of 3, the
		// first response moves page from 1 to 2, and the third response (3 == 3) removes the
		// footer.
		if (fundings.size() != 0) {
			if (fundings.getTotalPage() != 0) {
				if (fundings.getTotalPage() == page) {
					if (listView.getFooterViewsCount() > 0) {
						listView.removeFooterView(footerView);
					}
					fundingAdapter.setData(fundings);
					listView.setOnScrollListener(null);
				} else {
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(footerView);
						// The adapter is set again after the footer is added. On older Android
						// versions a ListView only wraps its adapter with footers that were added
						// before setAdapter.
						listView.setAdapter(fundingAdapter);
					}
					fundingAdapter.setData(fundings);
					listView.setOnScrollListener(scrollListener);
					page++;
				}
			}
		} else {
			// An empty result never calls setData, so rows from before stay in the adapter.
			listView.setEmptyView(emptyView);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		menuItem.getItemId();
		return super.onOptionsItemSelected(menuItem);

	}
}
