/*
 * Builds one tab per ViewPager page and keeps the tabs and the pager in step both ways. Tapping a
 * tab moves the pager; a page change restyles the tabs and scrolls the chosen one toward the
 * centre.
 */
package com.telnono.education.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnono.education.R;

/**
 * A scrolling row of tabs, one per page of a ViewPager, titled with the page titles. Tapping a tab
 * shows its page; the current page's tab is highlighted and scrolled into view as pages change.
 */
public class CategoryTabStrip extends HorizontalScrollView {

	private LinearLayout mTabs;
	private ViewPager mPager;

	public CategoryTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabs = new LinearLayout(context);
		// The tabs sit in one child row that may be wider than the strip, which is what makes the
		// strip scroll.
		addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		mTabs.removeAllViews();
		// The pager's adapter must be set first. Tabs are built once from its current count, so
		// calling this again rebuilds them after the adapter changes.
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			View tab = LayoutInflater.from(getContext()).inflate(R.layout.top_category_tab, mTabs, false);
			((TextView) tab.findViewById(R.id.top_category_text)).setText(pager.getAdapter().getPageTitle(i));
			// A final copy of i so that each click listener keeps its own page.
			final int page = i;
			tab.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mPager.setCurrentItem(page);
				}
			});
			mTabs.addView(tab);
		}
		// setOnPageChangeListener holds only one listener, so this replaces any other listener on
		// the pager.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		select(pager.getCurrentItem());
	}

	private void select(int position) {
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			View tab = mTabs.getChildAt(i);
			boolean on = i == position;
			tab.setSelected(on);
			tab.setBackgroundResource(on ? R.color.color_top_2A90D7 : R.color.transparent);
			((TextView) tab.findViewById(R.id.top_category_text)).setTextColor(getResources().getColor(
					on ? R.color.white : R.color.top_category_tab_text));
		}
		final View tab = mTabs.getChildAt(position);
		if (tab != null) {
			// The scroll is posted so it runs after layout, when a new tab's left position and
			// width are known.
			post(new Runnable() {
				public void run() {
					// Centres the tab: with a strip 400 wide and a tab 100 wide at 600, this
					// scrolls to 450; the scroll view clamps values beyond either end.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}
}
