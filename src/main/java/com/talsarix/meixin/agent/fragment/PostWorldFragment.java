/*
 * Shows a paged list of overseas investment posts fetched with apiClient.getPostWorld. Tapping a
 * post opens ActPostDetail, and the adapter's share callback fills a Umeng share service and opens
 * it for WeChat, WeChat Moments, Sina, QQ and QZone. onActivityCreated resets page to 1 and calls
 * loadData. The callback's onPosts merges the result into posts, and showPosts then sets the
 * load-more footer and scroll listener and advances page. The scroll listener calls loadData again
 * when scrolling stops at the bottom, while the isLoading flag set between onStart and onFinish
 * keeps requests from overlapping.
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
import com.talsarix.meixin.agent.activity.ActPostDetail;
import com.talsarix.meixin.agent.adapter.WorldPostAdapter;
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

public class PostWorldFragment extends BaseFragment {

    private ListView listView;
    private WorldPostAdapter adapter;
    private View rootView;
    private View progressView;
    private View emptyView;
    private LinearLayout loadMoreView;
    private TextView loadMoreText;
    private ProgressBar loadMoreProgress;

    /**
     * The share image is the post's first picture, cast to String and turned into a photo URL. A
     * null or empty picture list falls back to R.drawable.ic_launcher. Each of the five platform
     * content objects is given the post's title, text, image and URL through the same call
     * sequence and then handed to shareService.
     */
    private void shareItem(Post post) {
        UMImage urlImage;
        if (post.getPics() != null && post.getPics().size() > 0) {
            urlImage = new UMImage(getActivity(), UrlBuilder.getPhotoUrl((String) post.getPics().get(0)));
        } else {
            urlImage = new UMImage(getActivity(), R.drawable.ic_launcher);
        }

        shareService.a(getShareText(post));
        shareService.a(urlImage);

        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.a(getShareTitle(post));
        weixinContent.c(getShareText(post));
        weixinContent.a((UMediaObject) urlImage);
        weixinContent.b(getShareUrl(post));
        shareService.a(weixinContent);

        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.a(getShareTitle(post));
        circleMedia.c(getShareText(post));
        circleMedia.a(urlImage);
        circleMedia.b(getShareUrl(post));
        shareService.a(circleMedia);

        QZoneShareContent qzone = new QZoneShareContent();
        qzone.a(getShareTitle(post));
        qzone.c(getShareText(post));
        qzone.a(urlImage);
        qzone.b(getShareUrl(post));
        shareService.a(qzone);

        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.a(getShareTitle(post));
        qqShareContent.c(getShareText(post));
        qqShareContent.a(urlImage);
        qqShareContent.b(getShareUrl(post));
        shareService.a(qqShareContent);

        // The Sina content also receives the image in its constructor, in addition to the later
        // call with the same image.
        SinaShareContent sinaShareContent = new SinaShareContent(urlImage);
        sinaShareContent.a(getShareTitle(post));
        sinaShareContent.c(getShareText(post));
        sinaShareContent.a(urlImage);
        sinaShareContent.b(getShareUrl(post));
        shareService.a(sinaShareContent);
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // initShare needs getActivity() for its handlers, and the activity is attached by the time
        // onCreate runs.
        initShare();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is cached for the life of the fragment, so the layout is inflated only once.
        // The child views, listeners and a fresh adapter are still set up on every call.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_list, container, false);

        listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Post item = (Post) parent.getItemAtPosition(position);
                // The tapped Post is passed as the "post" extra. For this putExtra overload to
                // compile, Post must be Serializable or Parcelable.
                startActivity(new Intent(getActivity(), ActPostDetail.class).putExtra("post", item));
            }
        });
        emptyView = rootView.findViewById(R.id.empty_view);
        ((TextView) emptyView.findViewById(R.id.empty_tip)).setText("暂时没有海外投资资讯");
        progressView = rootView.findViewById(R.id.progress);

        adapter = new WorldPostAdapter(getActivity(), this.itemShareListener);
        listView.setAdapter(adapter);

        if (loadMoreView == null)
            loadMoreView = (LinearLayout) View.inflate(getActivity(), R.layout.load_more, null);
        loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.progress);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.load_text);

        // Loads the next page only when scrolling comes to rest, the last row is visible and no
        // request is in flight.
        scrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && isAtBottom && !isLoading) {
                    loadData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem != 0) {
                    // Example: firstVisibleItem 5, visibleItemCount 10, totalItemCount 15 gives
                    // 5+10 == 15, so isAtBottom is true. While row 0 is visible it stays false, so
                    // a list short enough to fit on screen never pages from scrolling.
                    isAtBottom = (firstVisibleItem + visibleItemCount) == totalItemCount;
                } else {
                    isAtBottom = false;
                }
            }
        };

        // The cached root view may still be attached to a previous parent
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // Returning a view that still has a parent would make the new container's addView throw
        // IllegalStateException.
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            // page 1 makes the next onPosts clear the gathered posts instead of appending to them.
            page = 1;
            loadData();
        }
    }

    /**
     * page is the next page to request; showPosts advances it after each non-final page. posts
     * holds every page loaded so far.
     */
    private int page = 1;
    private Container<Post> posts = new Container<>();

    @Override
    public void loadData() {
        RequestParams params = createParams();
        params.put("page", page);

        apiClient.getPostWorld(params, createLoadCallback());
    }

    private PostListHandler createLoadCallback() {
        return new PostListHandler() {
            @Override
            public void onFinish() {
                // Clears isLoading on completion whether the request succeeded or failed, which
                // lets the scroll listener request again.
                progressView.setVisibility(View.GONE);
                isLoading = false;
                loadMoreProgress.setVisibility(View.GONE);
                loadMoreText.setText(R.string.load_more);
            }

            @Override
            public void onStart() {
                // isLoading set here is what the scroll listener checks to avoid firing a second
                // request for the same page.
                progressView.setVisibility(View.VISIBLE);
                isLoading = true;
                loadMoreProgress.setVisibility(View.VISIBLE);
                loadMoreText.setText(R.string.load_moreing);
            }

            @Override
            public void onPosts(Container<Post> result) {
                // A response for page 1 replaces the list, while later pages are appended. A null
                // result leaves posts and its total page count unchanged, but showPosts still
                // runs.
                if (page == 1) {
                    posts.clear();
                }

                if (result != null) {
                    for (Post post : result) {
                        posts.add(post);
                    }
                }
                if (result != null) {
                    posts.setTotalPage(result.getTotalPage());
                }
                showPosts(posts);
            }

            @Override
            public void onError(ApiException exception) {
                // On error only a toast is shown: posts, page and the footer stay as they were.
                ToastHelper.showToast(getActivity(), exception.getCode());
            }
        };
    }

    private boolean isLoading;
    private boolean isAtBottom;
    private AbsListView.OnScrollListener scrollListener;

    /**
     * Empty posts show the empty view. A total page count of 0 changes nothing, not even the
     * adapter data. When page equals the total, this is the last page: the footer and scroll
     * listener are removed. Otherwise the footer and listener are attached and page moves on.
     * Example with 3 total pages: loading page 1 makes page 2, then page 3, and the third response
     * removes the footer.
     */
    private void showPosts(Container<Post> posts) {
        if (posts.size() != 0) {
            if (posts.getTotalPage() != 0) {
                if (posts.getTotalPage() == page) {
                    if (listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(loadMoreView);
                    }
                    adapter.setData(posts);
                    listView.setOnScrollListener(null);
                } else {
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(loadMoreView);
                        // Setting the adapter again after adding the footer lets ListView wrap it
                        // with footer support, which older Android versions need when a footer is
                        // added after setAdapter.
                        listView.setAdapter(adapter);
                    }
                    adapter.setData(posts);
                    listView.setOnScrollListener(scrollListener);
                    page++;
                }
            }
        } else {
            listView.setEmptyView(emptyView);
        }
    }

    /**
     * One service instance, created with the descriptor "com.umeng.share", is reused for every
     * share from this fragment. shareItem passes it new content before each share.
     */
    private final UMSocialService shareService = com.umeng.socialize.controller.a_2.a("com.umeng.share");
    /**
     * A null post is ignored. Otherwise the content is filled first, the same five platforms are
     * passed to two calls on the object that shareService.a() returns, and only then is the
     * activity passed in the final call.
     */
    private WorldPostAdapter.OnPostClickListener itemShareListener = new WorldPostAdapter.OnPostClickListener() {

        @Override
        public void onPostClick(Post post) {
            if (post != null) {
                shareItem(post);
                shareService.a().a(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
                shareService.a().c(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
                shareService.a(getActivity(), false);
            }
        }
    };

    private void initShare() {
        // Registers a handler on the service's returned object, then sets up the QQ/QZone and
        // WeChat handlers. All of them need the attached activity.
        shareService.a().a(new com.umeng.socialize.sso.b_2());

        initQqShare();
        initWeixinShare();
    }

    private void initQqShare(){
        // QQ and QZone handlers are built from the same app id and key, and each is given the
        // current activity.
        com.umeng.socialize.sso.c qqSsoHandler = new com.umeng.socialize.sso.c(getActivity(), "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.h();

        com.umeng.socialize.sso.a_2 qZoneSsoHandler = new com.umeng.socialize.sso.a_2(getActivity(), "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.h();
    }

    private void initWeixinShare() {
        String appId = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";
        // Both WeChat handlers share one app id and secret. Only the second is given b(true).
        com.umeng.socialize.weixin.a.a_2 wxHandler = new com.umeng.socialize.weixin.a.a_2(getActivity(),appId, appSecret);
        wxHandler.h();
        // Second handler targets WeChat Moments
        com.umeng.socialize.weixin.a.a_2 wxCircleHandler = new com.umeng.socialize.weixin.a.a_2(getActivity(), appId, appSecret);
        wxCircleHandler.b(true);
        wxCircleHandler.h();
    }
}
