/*
 * Hosts a two-tab pager of collection lists: a ViewPager fed by CollectionPagerAdapter, with a
 * PagerSlidingTabStrip bound to it and then styled. Each tab's title comes from a string resource,
 * and each page is a CollectionListFragment created without arguments.
 */
package com.talsarix.meixin.agent.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.fragment.CollectionListFragment;
import com.talsarix.meixin.agent.widget.PagerSlidingTabStrip;

public class ActCollectionList extends BaseActivity {

	private PagerSlidingTabStrip tabStrip;
	/**
	 * Holds only the fragment created last, because getItem overwrites it for each page.
	 */
	private CollectionListFragment collectionFragment;

	private DisplayMetrics displayMetrics;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_base_fragment_tab);

		// styleTabs uses these metrics to turn dp and sp into pixels, so they must be read first.
		// At a density of 2, the 4 dp indicator is 8 pixels tall.
		displayMetrics = getResources().getDisplayMetrics();
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		pager.setAdapter(new CollectionPagerAdapter(getSupportFragmentManager()));
		tabStrip.setViewPager(pager);
		styleTabs();
	}

	private void styleTabs() {
		tabStrip.setShouldExpand(true);
		tabStrip.setDividerColor(Color.TRANSPARENT);
		tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics));
		tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics));
		tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, displayMetrics));

		tabStrip.setIndicatorColor(getResources().getColor(R.color.green));
		tabStrip.setSelectedTextColor(getResources().getColor(R.color.green));

		tabStrip.setTabBackground(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button only finishes; no result is set for the caller.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	public class CollectionPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The order here fixes the tab order, and the array length of two is the page count.
		 */
		private final String[] pageTitles = { getResources().getString(R.string.property_collect), getResources().getString(R.string.message_collect) };

		public CollectionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pageTitles[position];
		}

		@Override
		public int getCount() {
			return pageTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// The pager asks once for each page. Positions other than 0 and 1
			// return null, but getCount never exposes them.
			Fragment fragment = null;
			switch (position) {
			case 0:
			case 1: {
				// each tab gets its own instance: a pager adds a fragment only once
				collectionFragment = new CollectionListFragment();
				fragment = collectionFragment;
			}
				break;
			}

			return fragment;
		}
	}
}
