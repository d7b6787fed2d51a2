package com.talsarix.meixin.agent.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.adapter.AccountBillAdapter;
import com.talsarix.meixin.agent.entity.AccountBill;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.FlowListHandler;
import com.talsarix.meixin.agent.util.ToastHelper;

/**
 * 一个币种账户的资金流水（extras "cid" 币种ID、"currencySign" 金额前缀），滚到底部时加载下一页。
 */
public class ActMyAccountBillDetail extends BaseActivity {

	private int currencyId;
	private int page = 1;
	private boolean loading;
	private ListView listView;
	private View emptyView;
	private AccountBillAdapter adapter;
	private Container<AccountBill> bills = new Container<AccountBill>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_account_bill_detail);
		currencyId = getIntent().getIntExtra("cid", 0);
		listView = (ListView) findViewById(R.id.list_view);
		emptyView = findViewById(R.id.empty_view);
		((TextView) emptyView.findViewById(R.id.empty_tip)).setText("暂无明细");
		adapter = new AccountBillAdapter(this, getIntent().getStringExtra("currencySign"));
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& page < bills.getTotalPage()) {
					loadPage(page + 1);
				}
			}
		});
		loadPage(1);
	}

	private void loadPage(final int p) {
		loading = true;
		RequestParams params = buildTokenParams();
		params.put("cid", currencyId);
		params.put("page", p);
		apiService.getAccountFlow(params, new FlowListHandler() {
			@Override
			public void onStart() {
				findViewById(R.id.progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void onFinish() {
				findViewById(R.id.progress).setVisibility(View.GONE);
			}

			@Override
			public void onFlows(Container<AccountBill> data) {
				page = p;
				loading = false;
				bills.setTotalPage(data.getTotalPage());
				bills.addAll(data);
				adapter.setData(bills);
				if (bills.isEmpty()) {
					listView.setEmptyView(emptyView);
				}
			}

			@Override
			public void onError(ApiException e) {
				loading = false;
				ToastHelper.showToast(getApplicationContext(), e.getCode());
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
