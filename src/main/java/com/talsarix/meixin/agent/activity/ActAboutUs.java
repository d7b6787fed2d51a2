package com.talsarix.meixin.agent.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.talsarix.meixin.agent.R;

/**
 * 关于我们：静态页面，显示应用名、版本号与简介。
 */
public class ActAboutUs extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about_us);
		((TextView) findViewById(R.id.version)).setText("V" + getVersionName(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
