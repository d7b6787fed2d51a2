package com.talsarix.meixin.agent.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.fragment.FriendListFragment;
import com.talsarix.meixin.agent.fragment.PeopleListFragment;
import com.talsarix.meixin.agent.fragment.PictureListFragment;
import com.talsarix.meixin.agent.widget.PagerSlidingTabStrip;

/**
 * A chat's pictures by date, by sender and by place: hosts the three picture list fragments, each
 * given this screen's extras ("group_id" for a group chat, "friend_id" for a one-to-one chat) as
 * arguments. A tapped picture opens ActMsgListImageGallery.
 */
public class ActMsgListImages extends BaseActivity {
    private static final String[] TITLES = { "按日期", "按成员", "按地点" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_base_fragment_tab);
        titleView.setText("聊天图片");
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }

            @Override
            public Fragment getItem(int position) {
                Fragment fragment = position == 0 ? new FriendListFragment()
                        : position == 1 ? new PeopleListFragment() : new PictureListFragment();
                fragment.setArguments(getIntent().getExtras());
                return fragment;
            }
        });
        ((PagerSlidingTabStrip) findViewById(R.id.tabs)).setViewPager(pager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
