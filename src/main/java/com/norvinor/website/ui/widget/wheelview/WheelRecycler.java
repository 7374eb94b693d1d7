/*
 * Keeps removed wheel item views for reuse in two queues that are created on first use.
 * recycleView puts a view in the empty-view queue when its position lies outside the adapter's
 * items on a non-cyclic wheel, and in the cached-item queue otherwise. getEmptyView and
 * getCachedView hand views back oldest first, and return null when a queue is empty or not yet
 * created.
 */
package com.norvinor.website.ui.widget.wheelview;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

class WheelRecycler {

    private List<View> recycledViews;
    private List<View> cachedViews;

    private final WheelView wheelView;

    public WheelRecycler(WheelView wheelView) {
        super();
        this.wheelView = wheelView;
    }

    /**
     * Walks the children alongside their item positions, starting at firstItem, and recycles and
     * removes those outside range. Only removals at the front shift the first shown position.
     * Example: children for items 5, 6 and 7 with a range of 6..8 remove item 5 and return 6.
     */
    public int removeInvalidViews(LinearLayout container, int firstItem, ItemsRange range) {
        int index = firstItem;
        for (int i = 0; i < container.getChildCount();) {
            if (!range.contains(index)) {
                View view = container.getChildAt(i);
                recycleView(view, index);
                container.removeViewAt(i);
                if (i == 0) {
                    firstItem++;
                }
            } else {
                i++;
            }
            index++;
        }
        return firstItem;
    }

    public View getEmptyView() {
        return pollFirstView(recycledViews);
    }

    public View getCachedView() {
        return pollFirstView(cachedViews);
    }

    public void clearViews() {
        if(cachedViews != null)cachedViews.clear();
        if(recycledViews != null)recycledViews.clear();
    }

    private List<View> appendView(View view, List<View> viewCollection) {
        if (viewCollection == null) {
            viewCollection = new LinkedList<View>();
        }
        viewCollection.add(view);
        return viewCollection;
    }

    private void recycleView(View view, int index) {
        int count = wheelView.getViewAdapter().getItemsCount();
        if ((index < 0 || index >= count) && !wheelView.isCyclic()) {
            recycledViews = appendView(view, recycledViews);
        } else {
            while (index < 0) {
                index += count;
            }
            index %= count;
            cachedViews = appendView(view, cachedViews);
        }
    }

    private View pollFirstView(List<View> views) {
        if (views != null && views.size() > 0) {
            View view = views.get(0);
            views.remove(0);
            return view;
        }
        return null;
    }
}
