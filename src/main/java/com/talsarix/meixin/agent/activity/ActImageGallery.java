package com.talsarix.meixin.agent.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.talsarix.meixin.agent.adapter.ImageUrlPagerAdapter;

import java.util.List;

/**
 * Swipes through the pictures a web page shows (extra "image", their addresses), starting at the
 * one tapped (extra "position").
 */
public class ActImageGallery extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> images = (List<String>) getIntent().getSerializableExtra("image");
		ViewPager pager = new ViewPager(this);
		setContentView(pager);
		pager.setAdapter(new ImageUrlPagerAdapter(this, images));
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
