package com.talsarix.meixin.agent.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.adapter.ProjectProfitAdapter;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.FundingIncome;
import com.talsarix.meixin.agent.entity.Income;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.IncomeListHandler;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.loopj.android.http.RequestParams;

/**
 * The daily income of one investment (the "id" extra), newest first, a page at a time: the next
 * page loads when the list is scrolled to its end.
 */
public class ActMyFundingBillDetail extends BaseActivity {
	private int investId;
	private int page = 1;
	private int pageCount = 1;
	private boolean loading;
	private ListView listView;
	private ProjectProfitAdapter adapter;
	private final Container<Income> incomes = new Container<Income>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bill_detail);
		titleView.setText("收益明细");
		investId = getIntent().getIntExtra("id", 0);
		listView = (ListView) findViewById(R.id.list_view);
		adapter = new ProjectProfitAdapter(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (total > 0 && first + visible == total && !loading && page < pageCount) {
					page++;
					load();
				}
			}
		});
		load();
	}

	private void load() {
		RequestParams params = buildTokenParams();
		params.put("page", page);
		apiService.getInvestIncome(params, investId, new IncomeListHandler() {
			@Override
			public void onStart() {
				loading = true;
				findViewById(R.id.progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void onFinish() {
				loading = false;
				findViewById(R.id.progress).setVisibility(View.GONE);
			}

			@Override
			public void onIncome(FundingIncome income) {
				pageCount = income.getPageCount();
				if (income.getIncomes() != null) {
					incomes.addAll(income.getIncomes());
				}
				if (incomes.isEmpty()) {
					View emptyView = findViewById(R.id.empty_view);
					((TextView) emptyView.findViewById(R.id.empty_tip)).setText("暂无收益");
					listView.setEmptyView(emptyView);
				} else {
					adapter.setSummary(income.getCurrency());
					adapter.setData(incomes);
					if (listView.getAdapter() == null) {
						listView.setAdapter(adapter);
					}
				}
			}

			@Override
			public void onError(ApiException e) {
				if (page > 1) {
					page--;
				}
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
