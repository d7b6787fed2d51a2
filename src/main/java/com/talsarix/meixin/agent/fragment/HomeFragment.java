/*
 * Builds a home screen from one home-modules API response and keeps it in step with a stored
 * "update home" flag. onCreateView inflates the layout once, keeps it, and looks up its views.
 * onActivityCreated asks for data only when the flag is set, and the callback passes the result to
 * bindData. bindData fills a banner, a horizontal product strip, a funding progress card, an
 * ebook/Q&A/photo card row, a post link and up to five image tiles, and gives each a click
 * listener that opens another screen and increments a tracking counter. The flag is cleared after
 * each successful response and set again in onDestroy; a 404 gets at most one retry through
 * retryCount.
 */
package com.talsarix.meixin.agent.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adhoc.adhocsdk.AdhocTracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.activity.ActAttachmentDownload;
import com.talsarix.meixin.agent.activity.ActPostDetail;
import com.talsarix.meixin.agent.activity.ActPostInfoList;
import com.talsarix.meixin.agent.activity.ActPostWorldList;
import com.talsarix.meixin.agent.activity.ActProductDetail;
import com.talsarix.meixin.agent.activity.ActQa;
import com.talsarix.meixin.agent.adapter.FundingAdapter;
import com.talsarix.meixin.agent.entity.Ebook;
import com.talsarix.meixin.agent.entity.Extra;
import com.talsarix.meixin.agent.entity.Funding;
import com.talsarix.meixin.agent.entity.FundingModule;
import com.talsarix.meixin.agent.entity.Home;
import com.talsarix.meixin.agent.entity.PhotoCard;
import com.talsarix.meixin.agent.entity.Post;
import com.talsarix.meixin.agent.entity.QaItem;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.FriendRequestHandler;
import com.talsarix.meixin.agent.response.ModuleListHandler;
import com.talsarix.meixin.agent.util.DensityUtil;
import com.talsarix.meixin.agent.util.NumberFormatUtils;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.talsarix.meixin.agent.util.UrlBuilder;
import com.talsarix.meixin.agent.widget.BannerView;
import com.talsarix.meixin.agent.widget.CenterLockHorizontalScrollview;

public class HomeFragment extends BaseFragment {
    /**
     * Inflated only on the first onCreateView call and reused afterwards, so the view tree and
     * anything bound into it outlive a view recreation; the findViewById lookups below re-run
     * against this same tree each time.
     */
    private View contentView;
    private CenterLockHorizontalScrollview productScrollView;
    /**
     * Recreated on every onCreateView and filled only in bindData, so it holds no data until a
     * response has been bound after the most recent view creation.
     */
    private FundingAdapter productAdapter;
    private LinearLayout module3Layout;
    private ProgressBar progressBar;
    private TextView progressCount;
    private TextView leftLine1;
    private TextView leftLine2;
    private TextView leftLine3;
    private TextView rightLine1;
    private TextView rightLine2;
    private TextView rightLine3;
    private BannerView bannerView;
    private LinearLayout ebookLayout;
    private ImageView ebookImage;
    private LinearLayout saleDataLayout;
    private LinearLayout worldLayout;
    private RelativeLayout qaLayout;
    private RelativeLayout infoLayout;
    private ImageView qaImage;
    private ImageView infoImage;
    private TextView qaTitle;
    private TextView qaSubtitle;
    private TextView infoTitle;
    private TextView infoSubtitle;
    private RelativeLayout world1Layout;
    private RelativeLayout world2Layout;
    private RelativeLayout world3Layout;
    private RelativeLayout world4Layout;
    private RelativeLayout world5Layout;
    private TextView worldTitle1;
    private TextView worldTitle2;
    private TextView worldTitle3;
    private TextView worldTitle4;
    private TextView worldTitle5;
    private ImageView worldImage1;
    private ImageView worldImage2;
    private ImageView worldImage3;
    private ImageView worldImage4;
    private ImageView worldImage5;

    /**
     * Built once in onCreate and shared by every image load in bindData, the ebook cover and the
     * world tiles.
     */
    private DisplayImageOptions imageOptions;
    /**
     * Starts at 1 and is decremented on the first 404 only; it is never reset, so each fragment
     * instance retries at most once across all of its loads.
     */
    private int retryCount = 1;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); // ensure onCreateOptionsMenu called
        // resetViewBeforeLoading clears a reused ImageView so it does not show an old bitmap while
        // the new one loads; RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888 and drops
        // alpha; EXACTLY scales to the target view size; the displayer fades each image in over
        // 200 ms.
        imageOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheOnDisk(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(200)).build();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating and adding the banner only when contentView is null keeps a single BannerView
        // inside banner_layout, even when onCreateView runs several times.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_main, container, false);
            bannerView = new BannerView(getActivity());
            ((LinearLayout) contentView.findViewById(R.id.banner_layout)).addView(bannerView);
        }
        productScrollView = (CenterLockHorizontalScrollview) contentView.findViewById(R.id.product_scrollview);

        // View.setOnScrollChangeListener exists only from API 23, so the guard keeps older devices
        // from calling a missing method; on those devices product scrolls are simply not counted.
        if (Build.VERSION.SDK_INT >= 23) {
            productScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Fires on every scroll position change, so one swipe can add many counts
                    // rather than one.
                    AdhocTracker.incrementStat(getActivity(), "aProductScrollTimes", 1);
                }
            });
        }

        // A fresh adapter replaces the previous one, and the scroll view receives it only when
        // bindData sets it.
        productAdapter = new FundingAdapter(getActivity());

        module3Layout = (LinearLayout) contentView.findViewById(R.id.module3_layout);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progress_bar);
        progressCount = (TextView) contentView.findViewById(R.id.progress_count);

        leftLine1 = (TextView) contentView.findViewById(R.id.left_line1);
        leftLine2 = (TextView) contentView.findViewById(R.id.left_line2);
        leftLine3 = (TextView) contentView.findViewById(R.id.left_line3);
        rightLine1 = (TextView) contentView.findViewById(R.id.right_line1);
        rightLine2 = (TextView) contentView.findViewById(R.id.right_line2);
        rightLine3 = (TextView) contentView.findViewById(R.id.right_line3);

        ebookLayout = (LinearLayout) contentView.findViewById(R.id.ebook_layout);
        ebookImage = (ImageView) contentView.findViewById(R.id.ebook_image);

        qaLayout = (RelativeLayout) contentView.findViewById(R.id.qa_layout);
        infoLayout = (RelativeLayout) contentView.findViewById(R.id.info_layout);

        qaImage = (ImageView) contentView.findViewById(R.id.qa_image);
        infoImage = (ImageView) contentView.findViewById(R.id.info_image);
        qaTitle = (TextView) contentView.findViewById(R.id.qa_title);
        qaSubtitle = (TextView) contentView.findViewById(R.id.qa_subtitle);
        infoTitle = (TextView) contentView.findViewById(R.id.info_title);
        infoSubtitle = (TextView) contentView.findViewById(R.id.info_subtitle);

        saleDataLayout = (LinearLayout) contentView.findViewById(R.id.sale_data_layout);

        worldLayout = (LinearLayout) contentView.findViewById(R.id.world_layout);
        world1Layout = (RelativeLayout) contentView.findViewById(R.id.world1_layout);
        world2Layout = (RelativeLayout) contentView.findViewById(R.id.world2_layout);
        world3Layout = (RelativeLayout) contentView.findViewById(R.id.world3_layout);
        world4Layout = (RelativeLayout) contentView.findViewById(R.id.world4_layout);
        world5Layout = (RelativeLayout) contentView.findViewById(R.id.world5_layout);
        worldTitle1 = (TextView) contentView.findViewById(R.id.world_title1);
        worldTitle2 = (TextView) contentView.findViewById(R.id.world_title2);
        worldTitle3 = (TextView) contentView.findViewById(R.id.world_title3);
        worldTitle4 = (TextView) contentView.findViewById(R.id.world_title4);
        worldTitle5 = (TextView) contentView.findViewById(R.id.world_title5);
        worldImage1 = (ImageView) contentView.findViewById(R.id.world_image1);
        worldImage2 = (ImageView) contentView.findViewById(R.id.world_image2);
        worldImage3 = (ImageView) contentView.findViewById(R.id.world_image3);
        worldImage4 = (ImageView) contentView.findViewById(R.id.world_image4);
        worldImage5 = (ImageView) contentView.findViewById(R.id.world_image5);

        // Because contentView is retained, on a second call it may still be attached to the old
        // container; detaching it first lets the framework add it again without the "child already
        // has a parent" IllegalStateException.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll starts in onResume but stops in onStop rather than onPause, so it keeps
        // running while the fragment is paused but still visible.
        bannerView.startAutoScroll();
    }

    @Override
    public void onStop() {
        super.onStop();
        bannerView.stopAutoScroll();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // No request is made once the fragment has lost its activity, because the callback and
        // view binding need it.
        if (getActivity() == null) {
            return;
        }

        // When the flag is false no request is sent and the views keep whatever they already show;
        // onModules clears the flag and onDestroy sets it again.
        if (UserPrefs.isUpdateHome(preferences)) {
            loadData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code that returns RESULT_OK reloads the whole home screen; other results are
        // ignored and super is not called.
        if (resultCode == Activity.RESULT_OK) {
            loadData();
        }
    }

    @Override
    public void loadData() {
        // Each call builds fresh parameters and a fresh callback; the result arrives through
        // onModules or onError on that callback.
        apiClient.getHomeModules(createParams(), createCallback());
    }

    /**
     * Builds the response handler used for both the first load and the single 404 retry; onStart
     * and onFinish do nothing.
     */
    private ModuleListHandler createCallback() {
        return new ModuleListHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onModules(Home home) {
                // A null home skips binding, but the flag below is still cleared, so an empty
                // response also stops later onActivityCreated calls from reloading.
                if (home != null) {
                    bindData(home);
                }
                UserPrefs.setUpdateHome(preferences, false);
            }

            @Override
            public void onError(ApiException exception) {
                ToastHelper.showToast(getActivity(), exception.getCode());
                // retry once when the first request returns 404
                if (exception.getCode() == 404 && retryCount == 1) {
                    // The counter is decremented before the retry is sent, so if the retry also
                    // returns 404 it sees 0 and stops. For example, first 404 with retryCount 1
                    // becomes 0 and a retry goes out; a second 404 only shows the toast.
                    retryCount--;
                    apiClient.getHomeModules(createParams(), createCallback());
                }
            }
        };
    }

    /**
     * Each module is bound only when its data is present and non-empty; a missing module leaves
     * those views as they were, and a rebind replaces earlier click listeners instead of adding to
     * them.
     */
    private void bindData(Home mContent) {
        // module1

        if (mContent.getModule1s() != null && mContent.getModule1s().size() > 0) {
            // Banner entries go straight to the BannerView; its auto-scroll is driven by onResume
            // and onStop.
            bannerView.setGroup(mContent.getModule1s());
        }

        // module 2

        if (mContent.getFundings() != null && mContent.getFundings().size() > 0) {
            // Data is set on the adapter before the adapter is handed to the scroll view, so the
            // scroll view builds its items from the new list.
            productAdapter.setData(mContent.getFundings());
            productScrollView.setAdapter(productAdapter);
        }

        // module3

        if (mContent.getModule3s() != null && mContent.getModule3s().size() > 0) {
            // Only the first module3 entry is shown; any further entries are ignored.
            FundingModule module3 = mContent.getModule3s().get(0);

            final Funding funding = module3.getFunding();
            if (funding != null) {
                String percent = NumberFormatUtils.formatPercent(funding.getSoldQuota(), funding.getAllQuota());
                // The percent text is turned into the bar's integer progress by removing the "%"
                // sign, so a string such as "45%" sets the progress to 45.
                progressBar.setProgress(Integer.valueOf(percent.replace("%", "")));

                // The label is the percent followed by a space and a fixed Chinese suffix, and
                // only the percent characters are colored. Fragment.getResources throws when the
                // fragment is not attached, so the color span is skipped in that case, but the
                // text is still set.
                SpannableString msp = new SpannableString(percent + " " + "已抢购");
                if (isAdded()) {
                    msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_default)), 0, percent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                progressCount.setText(msp);

                module3Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), ActProductDetail.class)
                                .putExtra("funding", funding));
                        AdhocTracker.incrementStat(getActivity(), "module3ClickTimes", 1);
                    }
                });
            }

            final Extra extra = module3.getExtra();
            if (extra != null) {
                // Each of the six lines is overwritten only when the server sends non-empty text;
                // otherwise the layout's existing text stays.
                if (!TextUtils.isEmpty(extra.getLeftLine1())) {
                    leftLine1.setText(extra.getLeftLine1());
                }
                if (!TextUtils.isEmpty(extra.getLeftLine2())) {
                    String text = extra.getLeftLine2();
                    // The left value is split on "#": the first piece stays full size and the
                    // second is shown at half size right after it. For example "12#万" shows "12万"
                    // with "万" at half size. Pieces after the second are dropped, and "12#" (split
                    // drops the trailing empty piece) leaves the view unchanged.
                    if (text.contains("#")) {
                        String[] texts = text.split("#");
                        if (texts.length > 1) {
                            text = texts[0] + texts[1];
                            SpannableString msp = new SpannableString(text);
                            msp.setSpan(new RelativeSizeSpan(0.5f), texts[0].length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            leftLine2.setText(msp);
                        }
                    }
                    else {
                        leftLine2.setText(text);
                    }
                }
                if (!TextUtils.isEmpty(extra.getLeftLine3())) {
                    leftLine3.setText(extra.getLeftLine3());
                }

                if (!TextUtils.isEmpty(extra.getRightLine1())) {
                    rightLine1.setText(extra.getRightLine1());
                }
                if (!TextUtils.isEmpty(extra.getRightLine2())) {
                    String text = extra.getRightLine2();
                    if (text.contains("#")) {
                        String[] texts = text.split("#");
                        if (texts.length > 1) {
                            text = texts[0] + texts[1];
                            SpannableString msp = new SpannableString(text);
                            // Here the span covers the first piece instead of the second, so
                            // "约#30" shows "约30" with "约" at half size and "30" at full size.
                            msp.setSpan(new RelativeSizeSpan(0.5f), 0, texts[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            rightLine2.setText(msp);
                        }
                    }
                    else {
                        rightLine2.setText(text);
                    }
                }
                if (!TextUtils.isEmpty(extra.getRightLine3())) {
                    rightLine3.setText(extra.getRightLine3());
                }
            }
        }

        // module4

        if (mContent.getModule4() != null) {
            // Only the first ebook is used; a null or empty list leaves the ebook card without
            // image or click handling.
            final Ebook ebook = mContent.getModule4().getEbooks() != null && mContent.getModule4().getEbooks().size() > 0
                    ? mContent.getModule4().getEbooks().get(0) : null;
            if (ebook != null) {
                if (!TextUtils.isEmpty(ebook.getCover())) {
                    // The cover value is turned into a full photo URL by UrlBuilder before
                    // loading; an empty cover skips the load and leaves the placeholder or earlier
                    // image.
                    ImageLoader.getInstance().displayImage(UrlBuilder.getPhotoUrl(ebook.getCover()), ebookImage, imageOptions);
                }
                ebookLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), ActAttachmentDownload.class)
                                .putExtra("ebook", ebook));
                        AdhocTracker.incrementStat(getActivity(), "ebookClickTimes", 1);
                    }
                });
            }

            final QaItem qaItem = mContent.getModule4().getQaItem();
            if (qaItem != null) {
                if (!TextUtils.isEmpty(qaItem.getTitle())) {
                    // A "#" in the title becomes a line break: "Ask#experts" is shown as "Ask"
                    // over "experts". Text after a second "#" is dropped, and a title without "#"
                    // is shown unchanged because split returns it as a single piece.
                    String title = qaItem.getTitle();
                    String[] titles = title.split("#");
                    if (titles.length > 1) {
                        title = titles[0] + "\n" + titles[1];
                    }
                    qaTitle.setText(title);
                }
                if (!TextUtils.isEmpty(qaItem.getSubtitle())) {
                    qaSubtitle.setText(qaItem.getSubtitle());
                }
                qaLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL is checked at click time, so a Q&A item with an empty URL makes
                        // the card do nothing and counts no click.
                        if (!TextUtils.isEmpty(qaItem.getUrl())) {
                            startActivity(new Intent(getActivity(), ActQa.class)
                                    .putExtra("link", qaItem.getUrl()));
                            AdhocTracker.incrementStat(getActivity(), "qaClickTimes", 1);
                        }
                    }
                });
            }

            final PhotoCard photoCard = mContent.getModule4().getPhotoCard();
            if (photoCard != null) {
                if (!TextUtils.isEmpty(photoCard.getTitle())) {
                    // Same "#" to line-break rule as the Q&A title.
                    String title = photoCard.getTitle();
                    String[] titles = title.split("#");
                    if (titles.length > 1) {
                        title = titles[0] + "\n" + titles[1];
                    }
                    infoTitle.setText(title);
                }
                if (!TextUtils.isEmpty(photoCard.getSubtitle())) {
                    infoSubtitle.setText(photoCard.getSubtitle());
                }
                infoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the other cards, nothing from the photo card is passed on; the
                        // click only opens the list screen.
                        startActivity(new Intent(getActivity(), ActPostInfoList.class));
                        AdhocTracker.incrementStat(getActivity(), "infoClickTimes", 1);
                    }
                });
            }
        }

        // module5

        if (mContent.getPosts() != null && mContent.getPosts().size() > 0) {
            // Only the first post is linked; the sale data layout shows no post fields, it only
            // gets the click handler.
            final Post post = mContent.getPosts().get(0);
            if (post != null) {
                saleDataLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), ActPostDetail.class)
                                .putExtra("post", post));
                        AdhocTracker.incrementStat(getActivity(), "module5ClickTimes", 1);
                    }
                });
            }
        }

        // module6

        if (mContent.getModule6s() != null && mContent.getModule6s().size() > 0) {
            // The whole section opens the list, while the per-tile listeners below open single
            // posts; both add to the same module6 counter.
            worldLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), ActPostWorldList.class));
                    AdhocTracker.incrementStat(getActivity(), "module6ClickTimes", 1);
                }
            });

            // dpToPx needs a Context, so without an activity the tiles get no images, titles or
            // listeners, though the section listener above is still set.
            if (getActivity() != null) {
                int padding = DensityUtil.dpToPx(getActivity(), 40.0F);
                // Three tiles fit across the screen after 40dp of padding. For example, with
                // screenWidth 1080 and 40dp worth 120 pixels, each tile is (1080 - 120) / 3 = 320.
                int width = (screenWidth - padding) / 3;
                // Indexes map to the five fixed tiles 0 to 4; entries beyond the fifth match no
                // branch and are ignored, and fewer than five entries leave the remaining tiles
                // untouched.
                for (int i=0; i<mContent.getModule6s().size(); i++) {
                    final Post post = mContent.getModule6s().get(i);
                    if (post != null) {
                        // Only the first picture of each post is shown; a post without pictures
                        // keeps its tile's current image and size.
                        if (post.getPics() != null && post.getPics().size() > 0) {
                            if (i == 0) {
                                setSquareSize(worldImage1, width);
                                ImageLoader.getInstance().displayImage(UrlBuilder.getPhotoUrl(post.getPics().get(0)),
                                        worldImage1, imageOptions);
                            }
                            else if (i == 1) {
                                setSquareSize(worldImage2, width);
                                ImageLoader.getInstance().displayImage(UrlBuilder.getPhotoUrl(post.getPics().get(0)),
                                        worldImage2, imageOptions);
                            }
                            else if (i == 2) {
                                setSquareSize(worldImage3, width);
                                ImageLoader.getInstance().displayImage(UrlBuilder.getPhotoUrl(post.getPics().get(0)),
                                        worldImage3, imageOptions);
                            }
                            else if (i == 3) {
                                setSquareSize(worldImage4, width);
                                ImageLoader.getInstance().displayImage(UrlBuilder.getPhotoUrl(post.getPics().get(0)),
                                        worldImage4, imageOptions);
                            }
                            else if (i == 4) {
                                setSquareSize(worldImage5, width);
                                ImageLoader.getInstance().displayImage(UrlBuilder.getPhotoUrl(post.getPics().get(0)),
                                        worldImage5, imageOptions);
                            }
                        }

                        if (!TextUtils.isEmpty(post.getTitle())) {
                            if (i == 0) {
                                worldTitle1.setText(post.getTitle());
                            }
                            else if (i == 1) {
                                worldTitle2.setText(post.getTitle());
                            }
                            else if (i == 2) {
                                worldTitle3.setText(post.getTitle());
                            }
                            else if (i == 3) {
                                worldTitle4.setText(post.getTitle());
                            }
                            else if (i == 4) {
                                worldTitle5.setText(post.getTitle());
                            }
                        }

                        // Each listener captures its own final post, so every tile opens the
                        // detail screen for the post at its index.
                        if (i == 0) {
                            world1Layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(getActivity(), ActPostDetail.class)
                                            .putExtra("post", post));
                                    AdhocTracker.incrementStat(getActivity(), "module6ClickTimes", 1);
                                }
                            });
                        }
                        else if (i == 1) {
                            world2Layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(getActivity(), ActPostDetail.class)
                                            .putExtra("post", post));
                                    AdhocTracker.incrementStat(getActivity(), "module6ClickTimes", 1);
                                }
                            });
                        }
                        else if (i == 2) {
                            world3Layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(getActivity(), ActPostDetail.class)
                                            .putExtra("post", post));
                                    AdhocTracker.incrementStat(getActivity(), "module6ClickTimes", 1);
                                }
                            });
                        }
                        else if (i == 3) {
                            world4Layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(getActivity(), ActPostDetail.class)
                                            .putExtra("post", post));
                                    AdhocTracker.incrementStat(getActivity(), "module6ClickTimes", 1);
                                }
                            });
                        }
                        else if (i == 4) {
                            world5Layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(getActivity(), ActPostDetail.class)
                                            .putExtra("post", post));
                                    AdhocTracker.incrementStat(getActivity(), "module6ClickTimes", 1);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    // the first image keeps its layout width; the others become squares
    private void setSquareSize(View view, int width) {
        // The cast requires each world image to sit directly inside a RelativeLayout; any other
        // parent would throw ClassCastException here.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
        if (view.getId() != R.id.world_image1) {
            layoutParams.width = width;
        }
        // With the 320 example, tiles two to five become 320 by 320, while the first keeps its
        // layout width and only gets height 320.
        layoutParams.height = width;
        // Setting the params again is what makes the view request a new layout with the changed
        // size.
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Posts a "crowdfunding_list" event when the fragment is destroyed, with a fresh
        // FriendRequestHandler as the callback.
        postEvent("crowdfunding_list", new FriendRequestHandler());
        // Setting the flag here means the next HomeFragment to reach onActivityCreated fetches
        // fresh data instead of showing nothing.
        UserPrefs.setUpdateHome(preferences, true);
    }
}
