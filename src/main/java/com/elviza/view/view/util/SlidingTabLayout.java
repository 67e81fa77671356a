/*
 * Builds a row of tab views from a ViewPager's adapter and keeps it in step with the pager.
 * setViewPager clears the strip, adds an InternalViewPagerListener to the pager and inflates one
 * tab per page, and taps go through TabClickListener to setCurrentItem. Pager callbacks pass the
 * current position and scroll offset to TabStrip, which stores them and redraws the line, while
 * this scroll view is scrolled so the current tab follows. Every pager callback is also forwarded
 * to the listener given with setOnPageChangeListener. setCustomTabView and setDistributeEvenly
 * take effect only if called before setViewPager, because populateTabStrip reads their fields
 * once.
 */
package com.elviza.view.view.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviza.view.view.activity.CacheActivity;

/**
 * Tab strip for a ViewPager: one custom tab view per page (title from getPageTitle, icon from
 * CacheActivity's pager adapter), a tap selects the page, and a line under the selected tab
 * follows the pager's scrolling.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * Height of the selection line in dp; TabStrip turns it into pixels with the display density,
     * e.g. 3 dp at density 2.0 gives 6 px.
     */
    private static final int INDICATOR_THICKNESS_DIPS = 3;

    /**
     * Layout and child view ids set by setCustomTabView and read by populateTabStrip for every tab
     * it inflates.
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private int mTabViewImageViewId;
    private boolean mDistributeEvenly;

    /**
     * Pager whose adapter the tabs mirror; tab clicks call setCurrentItem on it.
     */
    private ViewPager mViewPager;
    /**
     * Optional outside listener; each internal pager callback is passed on to it after the tab
     * strip has been updated.
     */
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    private final TabStrip mTabStrip;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Lets the tabs fill the width when they are narrower than the screen.
        setFillViewport(true);

        mTabStrip = new TabStrip(context);
        // A HorizontalScrollView holds a single child, so all tabs go into this strip rather than
        // into the scroll view itself.
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Colours of the selection line, used in turn by page position.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // Colours are picked by page position modulo their count, e.g. with two colours pages 0
        // and 2 use the first and page 1 the second.
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * The listener gets every page change of the pager set with setViewPager.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Only stored; the internal listener reads it on each callback, so it may be set before or
        // after setViewPager.
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Layout inflated for each tab, with the ids of its title TextView and icon ImageView. Must be
     * called before setViewPager.
     */
    public void setCustomTabView(int layoutResId, int textViewId, int imageViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
        mTabViewImageViewId = imageViewId;
    }

    /**
     * True gives every tab the same width.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first so that a second call does not append a second set of tabs.
        mTabStrip.removeAllViews();

        mViewPager = viewPager;
        if (viewPager != null) {
            // The listener is added rather than set, so listeners already on the pager keep
            // receiving their callbacks.
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        // The pager needs its adapter before setViewPager, since the count, titles and icons are
        // read here once.
        final PagerAdapter adapter = mViewPager.getAdapter();
        // One click listener is shared by all tabs; it works out the page from the tapped view's
        // index in the strip.
        final OnClickListener tabClickListener = new TabClickListener();
        final LayoutInflater inflater = LayoutInflater.from(getContext());

        for (int i = 0; i < adapter.getCount(); i++) {
            // Inflating with the strip as parent but without attaching gives the view
            // LinearLayout.LayoutParams, which the cast below relies on.
            View tabView = inflater.inflate(mTabViewLayoutId, mTabStrip, false);
            TextView tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            ImageView tabImageView = (ImageView) tabView.findViewById(mTabViewImageViewId);

            if (mDistributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                // Width 0 with weight 1 splits the strip's width equally, e.g. 4 tabs in a 400 px
                // strip get 100 px each.
                lp.width = 0;
                lp.weight = 1;
            }

            // Either view may be missing from the custom layout; findViewById then returns null
            // and that part of the tab is skipped.
            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(i));
            }
            // Only CacheActivity's adapter knows icons; other adapters get text tabs.
            if (tabImageView != null && adapter instanceof CacheActivity.SamplePagerAdapter) {
                tabImageView.setImageResource(
                        ((CacheActivity.SamplePagerAdapter) adapter).getImgResource(i));
            }

            tabView.setOnClickListener(tabClickListener);
            mTabStrip.addView(tabView);
        }

        // The pager sends no callback until it moves, so the line and selected state for the page
        // already shown are set here.
        int current = mViewPager.getCurrentItem();
        mTabStrip.onViewPagerPageChanged(current, 0f);
        setSelectedTab(current);
    }

    private void setSelectedTab(int position) {
        // Exactly the tab at position is marked selected and all others are cleared; a position
        // outside the tabs clears them all.
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    private void scrollToTab(int tabIndex, float positionOffset) {
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // The tab's left edge plus the scrolled fraction of its width becomes scrollX, e.g. a
            // tab at left 200 and 120 px wide with offset 0.5 gives 260.
            int targetScrollX = selectedChild.getLeft()
                    + Math.round(positionOffset * selectedChild.getWidth());
            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Last scroll state reported by the pager; onPageSelected checks it to tell a jump from a
         * drag or settle.
         */
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Positions outside the built tabs are not drawn or scrolled to, but the callback is
            // still forwarded.
            if (position >= 0 && position < mTabStrip.getChildCount()) {
                mTabStrip.onViewPagerPageChanged(position, positionOffset);
                scrollToTab(position, positionOffset);
            }

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A jump without scrolling (setCurrentItem) reports no onPageScrolled, so the line is
            // moved here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0f);
            }
            // The selected state changes on every selection, while during a drag the line itself
            // is left to onPageScrolled.
            setSelectedTab(position);

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Matches the clicked view by identity; a view that is not one of the tabs changes
            // nothing.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if (v == mTabStrip.getChildAt(i)) {
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    /**
     * Row of tab views that draws the selection line under the selected tab, sliding it toward
     * the next tab by the pager's scroll offset.
     */
    private static class TabStrip extends LinearLayout {
        private final int mIndicatorThickness;
        private final Paint mIndicatorPaint = new Paint();
        /**
         * White until setSelectedIndicatorColors is called; an empty array later makes onDraw skip
         * the line.
         */
        private int[] mIndicatorColors = { Color.WHITE };

        /**
         * Page the line starts from and the fraction, 0 to 1, of the way toward the next page, as
         * last given by the pager.
         */
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout without a background skips onDraw by default; this turns drawing on
            // so the line is painted.
            setWillNotDraw(false);
            mIndicatorThickness = Math.round(
                    INDICATOR_THICKNESS_DIPS * context.getResources().getDisplayMetrics().density);
        }

        void setSelectedIndicatorColors(int... colors) {
            mIndicatorColors = colors;
            invalidate();
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int childCount = getChildCount();
            // Nothing is drawn with no tabs or no colours, or while the stored position is past
            // the last tab.
            if (childCount == 0 || mIndicatorColors.length == 0 || mSelectedPosition >= childCount) {
                return;
            }

            View selectedTab = getChildAt(mSelectedPosition);
            int left = selectedTab.getLeft();
            int right = selectedTab.getRight();
            int color = mIndicatorColors[mSelectedPosition % mIndicatorColors.length];

            // Ends and colour are interpolated only while moving toward an existing next tab; the
            // last tab keeps its own bounds.
            if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                int nextColor = mIndicatorColors[(mSelectedPosition + 1) % mIndicatorColors.length];
                if (color != nextColor) {
                    // Arguments are ordered so the colour shifts from this tab's toward the next
                    // tab's as the offset grows.
                    color = blendColors(nextColor, color, mSelectionOffset);
                }

                View nextTab = getChildAt(mSelectedPosition + 1);
                // Each edge moves linearly between the two tabs, e.g. left 0 and next left 200 at
                // offset 0.25 give left 50.
                left = (int) (mSelectionOffset * nextTab.getLeft()
                        + (1.0f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTab.getRight()
                        + (1.0f - mSelectionOffset) * right);
            }

            mIndicatorPaint.setColor(color);
            final int height = getHeight();
            // The bar sits on the strip's bottom edge, mIndicatorThickness pixels high.
            canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
        }

        /**
         * Mixes two colours: ratio 1 gives color1, 0 gives color2.
         */
        private static int blendColors(int color1, int color2, float ratio) {
            // Each channel mixes linearly and is truncated, e.g. red 255 with 0 at ratio 0.5 gives
            // 127; Color.rgb makes the result opaque, so alpha is dropped.
            final float inverseRatio = 1f - ratio;
            float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
            float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
            float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
