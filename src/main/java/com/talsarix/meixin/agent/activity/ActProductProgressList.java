package com.talsarix.meixin.agent.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.talsarix.meixin.agent.entity.Funding;
import com.talsarix.meixin.agent.fragment.FragmentProductProgress;

/**
 * Hosts the stages and progress entries (FragmentProductProgress) of the "funding" extra. The
 * result is OK, so the Asset tab that opened it for its unread trend reloads its badge.
 */
public class ActProductProgressList extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Funding funding = (Funding) getIntent().getSerializableExtra("funding");
		titleView.setText("项目进度");
		setResult(RESULT_OK);
		if (savedInstanceState == null && funding != null) {
			Bundle args = new Bundle();
			args.putInt("id", funding.getId());
			FragmentProductProgress fragment = new FragmentProductProgress();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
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
