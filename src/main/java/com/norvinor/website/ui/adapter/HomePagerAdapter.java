/*
 * Pages through a fixed list of ready-made views, adding each one to the ViewPager when it is
 * needed and removing it when it leaves range. The view itself is the page key, so
 * isViewFromObject is a plain identity check. Titles come from a separate list set through
 * setTitles.
 */
package com.norvinor.website.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 首页ViewPager适配器
 */
public class HomePagerAdapter extends PagerAdapter {

    private List<View> views;
    private List<String> titles;

    public HomePagerAdapter(List<View> views) {
        this.views = new ArrayList<>();
        this.titles = new ArrayList<>();
        this.views = views;
    }

    public void setTitles(List<String> titles){
        this.titles = titles;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are indexed directly, so the list must hold an entry for every page that is asked
        // for its title.
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so a view in the list must not be attached elsewhere
        // when it is added here.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
