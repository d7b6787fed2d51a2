/*
 * Builds an image carousel from a Container of BannerModule. setGroup runs populate once, which
 * makes one ImageView page per module, loads each banner image with a 640x300 crop and wires its
 * click to open a post, crowdfunding or digest screen. It then inflates the pager layout, adds one
 * indicator point per page and hands the pages to a ViewPager. startAutoScroll ticks on a
 * background thread and posts to the handler, which moves the pager on the handler's thread. The
 * handler and PageListener share currentPosition, so manual swipes change where the next automatic
 * step starts.
 */
package com.talsarix.meixin.agent.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.adhoc.adhocsdk.AdhocTracker;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.adapter.ImagePagerAdapter;
import com.talsarix.meixin.agent.activity.ActPostDetail;
import com.talsarix.meixin.agent.activity.ActProductDetail;
import com.talsarix.meixin.agent.activity.ActWebDigest;
import com.talsarix.meixin.agent.entity.BannerModule;
import com.talsarix.meixin.agent.entity.Target;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BannerView extends LinearLayout {

    /**
     * Raw pager index: the handler adds one per tick and onPageSelected overwrites it; it is never
     * wrapped here, and PageListener takes it modulo the page count only to pick an indicator.
     */
    private int currentPosition = 0;

    private List<ImageView> pageViews = new ArrayList<ImageView>();

    /**
     * Set at the end of populate; setGroup checks it so only the first non-empty group builds
     * pages, though calling populate directly bypasses it.
     */
    private boolean initialized = false;

    private ViewPager pager;
    private LinearLayout pointLayout;
    private List<ImageView> pointViews;

    private ImagePagerAdapter adapter;
    private PageListener pageListener;
    private DisplayImageOptions displayOptions;
    private Container<BannerModule> group;

    /**
     * One scheduler per view, created in each constructor; once stopAutoScroll shuts it down it is
     * never recreated, so later startAutoScroll calls do nothing.
     */
    private ScheduledExecutorService scheduler;
    // Advances the pager by one page on each auto-scroll tick
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Moves one page ahead of the last known position; a swipe in between resets the base
            // through onPageSelected.
            currentPosition = currentPosition + 1;
            pager.setCurrentItem(currentPosition);
        }
    };
    private Context context;

    public BannerView(Context context) {
        super(context);
        this.context = context;

        pageViews.clear();

        // Clears the view before each load, caches on disk, scales exactly to the target, decodes
        // as RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888) and fades in over 200 ms.
        displayOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(200))
                .build();

        // Only this constructor sets displayOptions.
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Leaves displayOptions unassigned; populate reads it.
     */
    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    public void setGroup(Container<BannerModule> group) {
        this.group = group;
        // A null or empty group is stored but builds nothing, which also keeps populate away from
        // a zero page count.
        if (this.group != null && this.group.size() > 0 && !initialized) {
            pageViews.clear();
            populate();
        }
    }

    /**
     * Expects group to be non-null and non-empty; setGroup is the guarded way in.
     */
    public void populate() {
        for (int i = 0; i < group.size(); i++) {
            // The layout's root must be an ImageView or this cast fails; it is inflated without a
            // parent and only attached through the adapter.
            ImageView imageView = (ImageView) View.inflate(getContext(), R.layout.item_funding_detail_banner, null);

            String url = group.get(i).getBanner();

            // A module with an empty banner URL still adds a page, blank and not clickable, so the
            // page count always equals group.size() and matches the indicator points.
            if (!TextUtils.isEmpty(url)) {

                ImageLoader.getInstance().displayImage(UrlBuilder.getCropPhotoUrl(url, 640, 300), imageView, displayOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                        // Maps the failure type to a short message shown as a toast on the view's
                        // context.
                        String message = null;
                        switch (failReason.getType()) {
                            case IO_ERROR:
                                message = "Input/Output error";
                                break;
                            case DECODING_ERROR:
                                message = "Text can't be decoded";
                                break;
                            case NETWORK_DENIED:
                                message = "Downloads are denied";
                                break;
                            case OUT_OF_MEMORY:
                                message = "Out Of Memory error";
                                break;
                            case UNKNOWN:
                                message = "Unknown error";
                                break;
                        }
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                });

                // Captured as final so each page's click listener keeps its own module's target.
                final Target target = group.get(i).getTarget();

                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A null target makes the click do nothing; a digest opens only when its
                        // URL is non-empty; each branch that starts an activity also adds 1 to the
                        // bannerClickTimes stat.
                        if (target == null) {

                        } else if (target.getType().equals("post")) {

                            context.startActivity(new Intent(context, ActPostDetail.class).putExtra("post", target.getPost()));

                            AdhocTracker.incrementStat(context, "bannerClickTimes", 1);

                        } else if (target.getType().equals("crowdfunding")) {

                            context.startActivity(new Intent(context, ActProductDetail.class).putExtra("funding", target.getFunding()));

                            AdhocTracker.incrementStat(context, "bannerClickTimes", 1);

                        } else if (target.getType().equals("digest") && !TextUtils.isEmpty(target.getDigest().getUrl())) {

                            context.startActivity(new Intent(context, ActWebDigest.class).putExtra("digest", target.getDigest()));

                            AdhocTracker.incrementStat(context, "bannerClickTimes", 1);

                        }
                    }
                });
            }
            pageViews.add(imageView);
        }

        // Inflates with this as the root and attaches, so the returned view is this banner and the
        // pager and point row become its children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_banner, this);
        pointLayout = (LinearLayout) view.findViewById(R.id.layout_point);
        pointLayout.removeAllViews();
        pointViews = new ArrayList<ImageView>();
        pointViews.clear();

        for (int i = 0; i < group.size(); i++) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_banner_point, null);
            // Each point is 20x20 pixels with 5 px margins on every side; the points get their
            // normal or focused backgrounds only in onPageSelected.
            LayoutParams lp = new LayoutParams(20, 20);
            lp.setMargins(5, 5, 5, 5);
            item.setLayoutParams(lp);
            pointViews.add((ImageView) item);
            pointLayout.addView(item);
        }

        pager = (ViewPager) findViewById(R.id.banner_pager);
        pager.removeAllViews();
        // The adapter gets the same pageViews list that populate filled.
        adapter = new ImagePagerAdapter(pageViews);
        pager.setAdapter(adapter);
        pageListener = new PageListener();
        pager.setOnPageChangeListener(pageListener);

        initialized = true;
    }

    public void startAutoScroll() {
        // Once shut down, the scheduler refuses new tasks, so this check makes a restart after
        // stopAutoScroll a no-op; each call before that adds another periodic task.
        if (!scheduler.isShutdown()) {
            // First tick after 1 second, then every 3 seconds.
            scheduler.scheduleAtFixedRate(new ScrollTask(), 1, 3, TimeUnit.SECONDS);
        }
    }

    public void stopAutoScroll() {
        // Permanent: cancels future ticks and blocks any later startAutoScroll.
        scheduler.shutdown();
    }

    private class ScrollTask implements Runnable {

        @Override
        public void run() {
            // Runs on the scheduler thread; pager must already be set by populate before the first
            // tick, because synchronizing on null throws.
            synchronized (pager) {
                // The empty message only signals a tick; the handler does the page change on its
                // own thread.
                handler.obtainMessage().sendToTarget();
            }
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        private int lastPosition = 0;

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            // Maps the raw index onto a point; with 3 pages, position 4 gives 4 % 3 = 1, the
            // second point.
            position = position % pageViews.size();
            // Clears the previously focused point before focusing the new one; lastPosition starts
            // at 0, the first point.
            pointViews.get(lastPosition).setBackgroundResource(R.drawable.point_normal);
            pointViews.get(position).setBackgroundResource(R.drawable.point_focused);
            lastPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }
    }
}
