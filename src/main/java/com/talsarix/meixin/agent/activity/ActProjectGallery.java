/*
 * Flattens the grouped URL lists into two parallel lists: photos feeds the pager adapter and
 * labels feeds the indicator, so one pager position indexes both. For example, groups [[a, b],
 * [c]] give photos a, b, c and labels "第1组  1/2", "第1组  2/2", "第2组  1/1".
 */
package com.talsarix.meixin.agent.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.TextView;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.adapter.ImageUrlPagerAdapter;

import java.util.ArrayList;

/**
 * Swipes through the grouped photos of the "image" extra (a list of photo URL lists), group after
 * group; the line below names the group and the photo's place in it.
 */
public class ActProjectGallery extends BaseActivity {
	/**
	 * Same length and order as labels; both are filled once in onCreate, before the adapter is
	 * set.
	 */
	private final ArrayList<String> photos = new ArrayList<String>();
	private final ArrayList<String> labels = new ArrayList<String>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_project_gallery);
		ArrayList<ArrayList<String>> groups = (ArrayList<ArrayList<String>>) getIntent().getSerializableExtra("image");
		// A missing extra leaves both lists empty, so the pager has no pages and the indicator
		// text is never set.
		if (groups != null) {
			for (int g = 0; g < groups.size(); g++) {
				for (int i = 0; i < groups.get(g).size(); i++) {
					photos.add(groups.get(g).get(i));
					labels.add("第" + (g + 1) + "组  " + (i + 1) + "/" + groups.get(g).size());
				}
			}
		}
		final TextView indicator = (TextView) findViewById(R.id.indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImageUrlPagerAdapter(this, photos));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// position is always valid for labels, because both lists were filled together.
				indicator.setText(labels.get(position));
			}
		});
		// onPageSelected does not fire for the page shown first, so its label is set here by hand.
		if (!labels.isEmpty()) {
			indicator.setText(labels.get(0));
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
