package com.talsarix.meixin.agent.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.talsarix.meixin.agent.fragment.InvestFragment;

/**
 * Hosts the paged product list (InvestFragment); opened from the home page's "more" row and from
 * web pages.
 */
public class ActFundingList extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText("投资项目");
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new InvestFragment()).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
