/*
 * Draws a row of text tabs for a ViewPager's pages inside a horizontal scroll view, with an
 * indicator that slides between tabs as the pages scroll. setViewPager builds the tabs from the
 * adapter and listens to the pager. Scroll events store currentPosition and currentOffset and
 * redraw, and a page selection recolours the titles. onDraw places the indicator from those two
 * fields and paints the underline and dividers. Setters that change the tab views go through
 * updateTabStyles; those that only change drawing just invalidate.
 */
package com.talsarix.meixin.agent.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page of a ViewPager, titled by the adapter's page titles. A tap on a tab turns to
 * its page; an indicator under the tabs follows the pages as they slide, and the current tab's
 * title takes the selected colour.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    /**
     * The page the pager is on or scrolling from; currentOffset is how far, from 0 up to under 1,
     * it has moved toward the next page. onDraw reads both.
     */
    private int currentPosition;
    private float currentOffset;

    /**
     * When true, the tabs share the width equally by weight and have no side padding.
     */
    private boolean shouldExpand;
    private int indicatorColor = Color.DKGRAY;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerWidth;
    private int tabPadding;
    private int textSize;
    private int textColor = Color.DKGRAY;
    private int selectedTextColor = Color.DKGRAY;
    private int tabBackground;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the tab container to at least the strip's width, so weighted
        // tabs have room to share.
        setFillViewport(true);
        // A ViewGroup skips onDraw unless this is cleared, and the indicator, underline and
        // dividers are drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Sizes follow the screen density: at density 2 the indicator is 6px, the underline 4px
        // and the tab padding 48px, and the divider is never under 1px.
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (3 * density);
        underlineHeight = (int) (2 * density);
        dividerWidth = (int) Math.max(1, density);
        tabPadding = (int) (24 * density);
        // Kept in pixels, because updateTabStyles applies it with COMPLEX_UNIT_PX.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyles();
            }
        });
        // The pager must already have its adapter. The tab count and titles are read once here, so
        // the tabs follow a changed adapter only after another setViewPager call.
        tabsContainer.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Copied to a final local for the click listener, which turns the pager to this tab's
            // page.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab);
        }
        // Set here so the indicator sits under the current tab before any scroll event arrives.
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setLayoutParams(shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setBackgroundResource(tabBackground);
            tab.setPadding(shouldExpand ? 0 : tabPadding, 0, shouldExpand ? 0 : tabPadding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Tabs exist only after setViewPager, so the null check matters only for setter calls
            // made before it.
            tab.setTextColor(pager != null && i == pager.getCurrentItem() ? selectedTextColor : textColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (count == 0) {
            return;
        }
        int height = getHeight();
        View current = tabsContainer.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // Between pages both edges slide toward the next tab. For a tab spanning 0 to 100, a next
        // tab spanning 100 to 260 and offset 0.5, the indicator spans 50 to 180. The last tab has
        // no next one, so the check keeps the index in range.
        if (currentOffset > 0f && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += currentOffset * (next.getLeft() - left);
            right += currentOffset * (next.getRight() - right);
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        paint.setColor(dividerColor);
        // One divider at each tab's right edge except the last, over the middle half of the
        // height: from 12 to 36 when the strip is 48 high.
        for (int i = 0; i < count - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawRect(tab.getRight(), height / 4f, tab.getRight() + dividerWidth, height * 3 / 4f, paint);
        }
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeight) {
        this.underlineHeight = underlineHeight;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        updateTabStyles();
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        updateTabStyles();
    }

    /**
     * A drawable resource for each tab's background; 0 leaves the tabs without one.
     */
    public void setTabBackground(int tabBackground) {
        this.tabBackground = tabBackground;
        updateTabStyles();
    }
}
