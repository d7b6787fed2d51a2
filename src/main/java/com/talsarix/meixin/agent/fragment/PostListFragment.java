/*
 * Lists posts page by page with a load-more footer, and lets each row be shared to social
 * platforms. loadData requests the current page; onPosts merges each response into the posts
 * container, and showPosts sets the footer, the scroll listener and the next page from the total
 * page count. The scroll listener loads again when the list rests at the bottom. The adapter
 * reports a share tap to shareListener, which puts the post's title, text, URL and first picture
 * into shareController and then passes it the activity. setupShare runs once in onCreate to create
 * the sign-on handlers.
 */
package com.talsarix.meixin.agent.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.adapter.PostListAdapter;
import com.talsarix.meixin.agent.activity.ActPostDetail;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Post;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.PostListHandler;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.talsarix.meixin.agent.util.UrlBuilder;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class PostListFragment extends BaseFragment {

	private ListView listView;
	private PostListAdapter shareAdapter;
	private View emptyView;
	private View progressView;
	private View rootView;

	/**
	 * Holds every page received so far and keeps the total page count that showPosts compares with
	 * page.
	 */
	private Container<Post> posts = new Container<Post>();
	/**
	 * The page to request next: it begins at 1 and showPosts raises it after each page that is not
	 * the last.
	 */
	private int page = 1;
	private boolean hasMore;
	/**
	 * onStart sets this flag and onFinish clears it; the scroll listener checks it so that only
	 * one page request runs at a time.
	 */
	private boolean loading;
	private LinearLayout footerView;
	private TextView loadText;
	private ProgressBar loadProgress;
	private AbsListView.OnScrollListener scrollListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// setupShare already works with shareController here, because a field initializer runs
		// while the fragment is constructed, before onCreate, even though the field is declared at
		// the end of the class.
		setupShare();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// rootView is inflated only once, so a rebuilt view shows the same tree; it is detached
		// from its old parent before it is returned.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_list, container,
					false);
		}
		listView = (ListView) rootView.findViewById(android.R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Post post = (Post) parent.getItemAtPosition(position);
				startActivity(new Intent(getActivity(), ActPostDetail.class)
						.putExtra("post", post));
			}
		});

		emptyView = rootView.findViewById(R.id.empty_view);
		((TextView) emptyView.findViewById(R.id.empty_tip)).setText("暂时没有海外投资资讯");

		progressView = rootView.findViewById(R.id.progress);

		// shareListener is a field initializer, so it exists before the adapter is built; each
		// share tap on a row comes back through it.
		shareAdapter = new PostListAdapter(getActivity(), shareListener);
		listView.setAdapter(shareAdapter);

		// Inflated once so that adding and removing the footer in showPosts always deals with the
		// same view.
		if (footerView == null) {
			footerView = (LinearLayout) View
					.inflate(getActivity(), R.layout.load_more, null);
		}
		loadProgress = (ProgressBar) footerView.findViewById(R.id.progress);
		loadText = (TextView) footerView.findViewById(R.id.load_text);

		scrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& hasMore && !loading) {
					loadData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: 20 rows, first visible 15 and 5 visible gives 15 + 5 == 20, so hasMore
				// is true. At row 0 it stays false, so a list that fits on screen never asks for
				// more pages.
				if (firstVisibleItem != 0) {
					hasMore = ((firstVisibleItem + visibleItemCount) == totalItemCount);
				} else {
					hasMore = false;
				}

			}
		};

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first request waits until the views exist, because onStart and onFinish change
		// progressView and the footer.
		if (getActivity() != null) {
			loadData();
		}
	}

	@Override
	public void loadData() {
		RequestParams params = createParams();
		params.put("page", page);
		apiClient.getPostList(params, createCallback());
	}

	private PostListHandler createCallback() {
		return new PostListHandler() {

			@Override
			public void onFinish() {
				progressView.setVisibility(View.GONE);
				loading = false;
				loadProgress.setVisibility(View.GONE);
				loadText.setText(R.string.load_more);
			}

			@Override
			public void onStart() {
				progressView.setVisibility(View.VISIBLE);
				loading = true;
				loadProgress.setVisibility(View.VISIBLE);
				loadText.setText(getResources()
						.getString(R.string.load_moreing));
			}

			@Override
			public void onPosts(Container<Post> posts) {

				// The outer posts field is written through PostListFragment.this, because the
				// parameter posts hides it. A page 1 response clears the list and any later page
				// is appended.
				if (page == 1) {
					PostListFragment.this.posts.clear();
				}

				if (posts != null) {
					for (Post post : posts) {
						PostListFragment.this.posts.add(post);
					}
				}

				// The total page count comes from the latest response and is stored on the
				// accumulated list for showPosts to check.
				if (posts != null) {
					PostListFragment.this.posts.setTotalPage(posts.getTotalPage());
				}
				showPosts(PostListFragment.this.posts);

			}

			@Override
			public void onError(ApiException exception) {
				ToastHelper.showToast(getActivity(), exception.getCode());
			}
		};
	}

	/**
	 * Example with a total of 2 pages: the first response finds 2 != 1, adds the footer and the
	 * listener and sets page to 2. The second response finds 2 == 2, removes both and leaves page
	 * at 2. A total of 0 changes nothing, and an empty list shows the empty view.
	 */
	private void showPosts(Container<Post> posts) {
		if (posts.size() != 0) {
			if (posts.getTotalPage() != 0) {
				if (posts.getTotalPage() == page) {
					if (listView.getFooterViewsCount() > 0) {
						listView.removeFooterView(footerView);
					}
					shareAdapter.setData(posts);
					listView.setOnScrollListener(null);
				} else {
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(footerView);
						// The adapter is set again after addFooterView, because older ListView
						// versions show only footers that were added before setAdapter.
						listView.setAdapter(shareAdapter);
					}
					shareAdapter.setData(posts);
					listView.setOnScrollListener(scrollListener);
					page++;
				}
			}
		} else {
			listView.setEmptyView(emptyView);
		}
	}

	private void setupShare() {
		shareController.a().a(new com.umeng.socialize.sso.b_2());
		// setupQqSso and setupWeixin both use getActivity(), which has returned a value by the
		// time onCreate runs.
		setupQqSso();
		setupWeixin();
	}

	/**
	 * Two handlers are built from one app id and key pair, and h() is called on each of them.
	 */
	private void setupQqSso() {
		final String qqAppId = "YOUR_QQ_APP_ID";
		final String qqAppKey = "YOUR_QQ_APP_KEY";

		com.umeng.socialize.sso.c qqSso = new com.umeng.socialize.sso.c(getActivity(), qqAppId,
				qqAppKey);
		qqSso.h();
		com.umeng.socialize.sso.a_2 qzoneSso = new com.umeng.socialize.sso.a_2(getActivity(), qqAppId,
				qqAppKey);
		qzoneSso.h();
	}

	private void setupWeixin() {
		final String weixinAppId = "YOUR_WEIXIN_APP_ID";
		final String weixinAppKey = "YOUR_WEIXIN_APP_SECRET";

		// The first handler gets only h(); the second, below, receives b(true) before its own h().
		com.umeng.socialize.weixin.a.a_2 wchatSso = new com.umeng.socialize.weixin.a.a_2(getActivity(),
				weixinAppId, weixinAppKey);
		wchatSso.h();

		// 添加微信朋友圈
		com.umeng.socialize.weixin.a.a_2 circleSso = new com.umeng.socialize.weixin.a.a_2(getActivity(),
				weixinAppId, weixinAppKey);
		circleSso.b(true);
		circleSso.h();

	}

	/**
	 * The image is the first picture of the post, made into a full URL by UrlBuilder, or the
	 * launcher icon when the post has no pictures. The same title, text, image and URL then go
	 * into each of the five content objects, and each object is passed to shareController.
	 */
	private void share(Post post) {
		UMImage umImage;
		if (post.getPics() != null && post.getPics().size() > 0) {
			umImage = new UMImage(getActivity(), UrlBuilder.getPhotoUrl(post
					.getPics().get(0)));
		} else {
			umImage = new UMImage(getActivity(), R.drawable.ic_launcher);
		}

		// The text and image are also given to shareController directly, apart from the content
		// objects for each platform.
		shareController.a(getShareText(post));
		shareController.a(umImage);

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.a(getShareTitle(post));
		weixinContent.c(getShareText(post));
		weixinContent.a((UMediaObject) umImage);
		weixinContent.b(getShareUrl(post));
		shareController.a(weixinContent);

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.a(getShareTitle(post));
		circleMedia.c(getShareText(post));
		circleMedia.a(umImage);
		circleMedia.b(getShareUrl(post));
		shareController.a(circleMedia);

		QZoneShareContent qzone = new QZoneShareContent();
		qzone.a(getShareTitle(post));
		qzone.c(getShareText(post));
		qzone.a(umImage);
		qzone.b(getShareUrl(post));
		shareController.a(qzone);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.a(getShareTitle(post));
		qqShareContent.c(getShareText(post));
		qqShareContent.a(umImage);
		qqShareContent.b(getShareUrl(post));
		shareController.a(qqShareContent);

		// This content type gets the image both in its constructor and through a(umImage).
		SinaShareContent sinaContent = new SinaShareContent(umImage);
		sinaContent.a(getShareTitle(post));
		sinaContent.c(getShareText(post));
		sinaContent.a(umImage);
		sinaContent.b(getShareUrl(post));
		shareController.a(sinaContent);
	}

	private String getShareTitle(Post post) {
		return post.getTitle();
	}

	private String getShareText(Post post) {
		return post.getText();
	}

	private String getShareUrl(Post post) {
		return post.getUrl();
	}

	/*-----------友盟分享------------*/
	private final UMSocialService shareController = com.umeng.socialize.controller.a_2
			.a("com.umeng.share");

	/**
	 * A null post does nothing. share(post) runs first, so the content is already in place before
	 * the two calls that list the same five platforms and before the last call that hands over the
	 * activity.
	 */
	private PostListAdapter.OnPostClickListener shareListener = new PostListAdapter.OnPostClickListener() {

		@Override
		public void onPostClick(Post post) {
			if (post != null) {
				share(post);

				shareController
						.a()
						.a(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
								SHARE_MEDIA.SINA,
								SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);

				shareController
						.a()
						.c(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
								SHARE_MEDIA.SINA,
								SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
				shareController.a(getActivity(), false);
			}
		}
	};
}
