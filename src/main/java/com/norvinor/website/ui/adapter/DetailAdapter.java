package com.norvinor.website.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a fixed list of page views with optional titles.
 */
public class DetailAdapter extends PagerAdapter {

    /**
     * Replaced by the constructor argument, so this initial list is only used if the caller passes
     * none.
     */
    private List<View> pages = new ArrayList<>();

    private List<String> titles = new ArrayList<>();

    public DetailAdapter(List<View> pages) {
        this.pages = pages;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pages.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // A null title list, or one shorter than the page count, yields an empty title for the
        // missing positions.
        if (titles != null && position < titles.size()) {
            return titles.get(position);
        }
        return "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page view is one fixed instance, so it must not already have a parent when it is
        // added here.
        container.addView(pages.get(position));
        // The page view itself is the key object, which is why isViewFromObject compares by
        // identity.
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));
    }

}
