package com.talsarix.meixin.agent.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.talsarix.meixin.agent.fragment.PostListFragment;

/**
 * Hosts the paged news list with share (PostListFragment), from the web bridge's redirectPostList.
 */
public class ActPostList extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText("海外投资资讯");
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PostListFragment()).commit();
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
