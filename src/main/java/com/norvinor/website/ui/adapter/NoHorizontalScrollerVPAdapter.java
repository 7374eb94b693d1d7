/*
 * Serves a fixed list of fragments to a ViewPager, taking the page count and each page straight
 * from that list, indexed by position.
 */
package com.norvinor.website.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * Vp多标签适应器
 *
 */
public class NoHorizontalScrollerVPAdapter extends FragmentPagerAdapter {
	/**
	 * Assigned by the FragmentManager constructor; the no-argument constructor leaves it unset.
	 */
	private List<Fragment> fragments;

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		// Requires the list passed to the FragmentManager constructor; its size is the page count.
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	protected NoHorizontalScrollerVPAdapter() {
		super(null);
	}

	/**
	 * The list is stored by reference, so getCount and getItem reflect it as it stands.
	 */
	protected NoHorizontalScrollerVPAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

}
