/*
 * Backs a ViewPager with a list of fragments supplied by the caller, one page each, and takes page
 * titles from each fragment's arguments so a tab strip can label the pages.
 */
package com.telnono.education.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telnono.education.config.TopConstant;

import java.util.ArrayList;

/**
 * One page per channel fragment. A page's title is the fragment's "item_name" argument.
 */
public class NewsFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	public NewsFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		// The list is kept by reference, so later changes the caller makes to it show up in
		// getCount and getItem.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		Bundle args = fragments.get(position).getArguments();
		// A fragment with arguments but no ITEM_NAME key gets a null title from getString.
		return args != null ? args.getString(TopConstant.ITEM_NAME) : "";
	}
}
