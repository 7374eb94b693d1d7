/*
 * Generic ViewPager adapter that builds every page from one layout resource and hands the page
 * view plus its data item to an optional ItemBinder. setData stores the list and notifies the
 * pager. instantiateItem inflates, binds, attaches and returns the view itself, which is why
 * isViewFromObject compares by identity and destroyItem removes the object as a View.
 */
package com.chinalwb.are.emotion;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BasePagerAdapter<T> extends PagerAdapter {

    private int layoutRes;
    private List<T> data;

    public BasePagerAdapter(@LayoutRes int layoutRes) {
        this.layoutRes = layoutRes;
    }

    private ItemBinder<T> itemBinder;

    public void setItemBinder(ItemBinder<T> itemBinder) {
        this.itemBinder = itemBinder;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated with a null root, so the layout root's own layout attributes are not applied;
        // the view is added to the container explicitly below.
        View view = LayoutInflater.from(container.getContext())
                .inflate(layoutRes, null, false);
        if (itemBinder != null && data != null) {
            itemBinder.bindItem(view, data.get(position));
        }
        container.addView(view);
        return view;
    }

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public interface ItemBinder<T> {
        void bindItem(View view, T data);
    }

}
