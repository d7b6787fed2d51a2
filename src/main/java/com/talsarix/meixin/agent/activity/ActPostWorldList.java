package com.talsarix.meixin.agent.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.talsarix.meixin.agent.fragment.PostWorldFragment;

/**
 * Hosts the paged world posts with share (PostWorldFragment), from the home page's world card.
 */
public class ActPostWorldList extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText("海外资讯");
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PostWorldFragment()).commit();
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
