package com.talsarix.meixin.agent.activity;

import android.view.Menu;
import android.view.MenuItem;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.Share;

/**
 * A web page (extra "url") with a share menu: it shares what the page handed to the bridge's
 * wechatShare, or else the page itself.
 */
public class ActWebShare extends ActWeb {

	@Override
	protected void loadPage() {
		loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_share, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_share) {
			Share share = bridge.getShare();
			if (share != null) {
				share(share.getTitle(), share.getBrief(), share.getUrl(), share.getImage());
			} else {
				share(String.valueOf(getTitle()), "", getIntent().getStringExtra("url"), null);
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
