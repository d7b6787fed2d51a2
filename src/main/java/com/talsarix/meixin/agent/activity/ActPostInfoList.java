package com.talsarix.meixin.agent.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.talsarix.meixin.agent.fragment.PostInfoFragment;

/**
 * Hosts the market info list (PostInfoFragment), from the home page's info card.
 */
public class ActPostInfoList extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText("资讯");
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PostInfoFragment()).commit();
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
