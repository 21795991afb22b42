/*
 * Pages through a caller-supplied fragment list: getItem returns the fragment at that position and
 * getCount reads the list's current size, because the list is held by reference rather than
 * copied.
 */
package com.telnono.applocker.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import java.util.List;

public class ThemePagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;
	public ThemePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}
	@Override
	public Fragment getItem(int position) { return fragments.get(position); }
	@Override
	public int getCount() { return fragments.size(); }
}
