/*
 * Serves a list of fragments, with optional titles, to a ViewPager through
 * FragmentStatePagerAdapter. Instead of letting the base class tear pages down, destroyItem only
 * hides a fragment and instantiateItem shows it again, so the fragment instances from the list are
 * kept and reused. Pages can be given as a list or as a SparseArray, and setFragments or setTitles
 * swaps them and refreshes the pager.
 */
package com.norvinor.website.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MainTabAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;
    /**
     * Held separately from the base class so the overridden show and hide transactions can be run.
     */
    private final FragmentManager fragmentManager;

    public MainTabAdapter(FragmentManager fm) {
        // Starts with no pages and no titles; setFragments is needed before anything shows.
        this(fm, new ArrayList<Fragment>(), new ArrayList<String>());
    }

    public MainTabAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;
        // This constructor has no titles, so getPageTitle fails unless setTitles supplies them
        // first.
        this.titles = new ArrayList<>();
    }

    public MainTabAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;
        this.titles = titles;
    }

    /**
     * The pages are the array's values in key order, so keys 0..n-1 give pages 0..n-1.
     */
    public MainTabAdapter(FragmentManager fm, SparseArray<Fragment> fragments) {
        this(fm, toList(fragments));
    }

    public MainTabAdapter(FragmentManager fm, SparseArray<Fragment> fragments, List<String> titles) {
        this(fm, toList(fragments), titles);
    }

    private static List<Fragment> toList(SparseArray<Fragment> fragments) {
        List<Fragment> list = new ArrayList<>();
        for (int i = 0; i < fragments.size(); i++) {
            list.add(fragments.valueAt(i));
        }
        return list;
    }

    public void setFragments(SparseArray<Fragment> fragments, List<String> titles) {
        setFragments(toList(fragments), titles);
    }

    public void setFragments(List<Fragment> fragments, List<String> titles) {
        this.fragments = fragments;
        this.titles = titles;
        notifyDataSetChanged();
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // The superclass is not called, so the fragment stays in the FragmentManager, only hidden.
        // commitAllowingStateLoss lets this run even after the activity has saved its state.
        fragmentManager.beginTransaction()
                .hide(fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the list's own instance each time instead of creating a new one.
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment instantiateItem(ViewGroup container, int position) {
        // The base class supplies the fragment for this position, which is then made visible again
        // in case an earlier destroyItem hid it.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentManager.beginTransaction()
                .show(fragment)
                .commitAllowingStateLoss();
        return fragment;
    }
}
