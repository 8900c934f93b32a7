/*
 * Backs a ViewPager with a list of fragments: page n is element n of the list given to the
 * constructor.
 */
package com.evredor.sfdj.shop.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One page per fragment of the given list, in list order.
 */
public class MyViewPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	public MyViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		// The list is kept as given, not copied.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives zero pages, so getItem is never asked for a position.
		return fragments == null ? 0 : fragments.size();
	}
}
