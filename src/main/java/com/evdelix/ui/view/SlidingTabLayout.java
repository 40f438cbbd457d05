/*
 * Horizontal scroll strip of tabs bound to a ViewPager. setCustomTabView must come before
 * setViewPager, because setViewPager inflates one tab per adapter page from that layout and writes
 * the page title into the given text view. Tapping a tab moves the pager. A page-change listener
 * plus one first call keep markSelected painting only the current page's tab in the selected
 * colour, with the rest transparent. setDividerColors optionally adds dividers between tabs.
 */
package com.evdelix.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs over a ViewPager, one per page title. Tapping a tab selects its page, and the
 * selected tab is marked in the selected indicator colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final LinearLayout mTabStrip;
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private int mSelectedColor = Color.CYAN;
    private ViewPager mViewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the strip to the full width when the tabs together are narrower than the view.
        setFillViewport(true);
        mTabStrip = new LinearLayout(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setSelectedIndicatorColors(int color) {
        mSelectedColor = color;
    }

    /**
     * A 1x1 drawable gives a one-pixel divider in the given colour, shown only between tabs and
     * not at the ends.
     */
    public void setDividerColors(int color) {
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(color);
        divider.setSize(1, 1);
        mTabStrip.setDividerDrawable(divider);
        mTabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Old tabs are cleared so that a second call does not append a second set.
        mTabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            // Inflated without attaching, using the ids from setCustomTabView, so that the strip's
            // addView below places it.
            View tab = inflater.inflate(mTabViewLayoutId, mTabStrip, false);
            ((TextView) tab.findViewById(mTabViewTextViewId)).setText(adapter.getPageTitle(i));
            // Final copy of i for the listener; tapping the third tab calls setCurrentItem(2).
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markSelected(position);
            }
        });
        // Marks the pager's current page now, because onPageSelected fires only on later changes.
        markSelected(viewPager.getCurrentItem());
    }

    /**
     * Child indexes match page positions because one tab was added per page, in order. A position
     * outside the range leaves every tab transparent.
     */
    private void markSelected(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setBackgroundColor(i == position ? mSelectedColor : Color.TRANSPARENT);
        }
    }
}
