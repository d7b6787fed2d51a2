package com.talsarix.meixin.agent.activity;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.Post;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.PostHandler;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.talsarix.meixin.agent.util.UrlBuilder;

/**
 * One post's web page, with a share menu. The post comes as the extra "post", or only its id as
 * "post_id" (push messages, web pages), and is then loaded first.
 */
public class ActPostDetail extends ActWeb {
	private Post post;

	@Override
	protected void loadPage() {
		post = (Post) getIntent().getSerializableExtra("post");
		if (post != null) {
			loadUrl(post.getUrl());
			return;
		}
		apiService.getPost(buildTokenParams(), getIntent().getIntExtra("post_id", 0), new PostHandler() {

			@Override
			public void onPost(Post result) {
				post = result;
				loadUrl(result.getUrl());
			}

			@Override
			public void onError(ApiException e) {
				ToastHelper.showToast(ActPostDetail.this, e.getCode());
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_share, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_share && post != null && !TextUtils.isEmpty(post.getUrl())) {
			boolean hasPicture = post.getPics() != null && post.getPics().size() > 0;
			share(post.getTitle(), post.getText(), post.getUrl(), hasPicture ? UrlBuilder.getPhotoUrl(post.getPics().get(0)) : null);
		}
		return super.onOptionsItemSelected(item);
	}
}
