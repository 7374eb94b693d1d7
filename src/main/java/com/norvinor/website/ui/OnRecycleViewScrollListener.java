/*
 * Scroll listener that calls the subclass's onLoadMore when a RecyclerView comes to rest with its
 * last item in view. onScrolled records the last visible adapter position on every scroll, and
 * onScrollStateChanged compares that recorded position with the item count when scrolling stops,
 * so both callbacks must reach the same instance.
 */
package com.norvinor.website.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class OnRecycleViewScrollListener extends RecyclerView.OnScrollListener {
    public enum LayoutManagerType {
        LinearLayout,
        StaggeredGridLayout,
        GridLayout
    }

    private int lastVisiblePosition;
    private LayoutManagerType layoutManagerType;

    /**
     * One slot per span, allocated on the first staggered scroll and reused after.
     */
    private int[] staggeredPositions;

    public OnRecycleViewScrollListener() {
    }

    /**
     * Expects a non-empty array; for {7, 9, 8} the result is 9.
     */
    private int findMaxPosition(int[] positions) {
        int max = positions[0];
        for (int value : positions) {
            if (value > max)
                max = value;
        }
        return max;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        // Fires on each stop at the end, not once: with 20 items, resting with position 19 visible
        // gives 19 >= 19 and calls onLoadMore again every time. An empty list is skipped by the
        // child count check; before any onScrolled the position is 0, so a one-item list still
        // fires.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && visibleItemCount > 0
                && lastVisiblePosition >= totalItemCount - 1) {
            onLoadMore();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The manager type is detected on the first scroll and cached. GridLayoutManager extends
        // LinearLayoutManager, so grids take the first branch; both paths call the same finder.
        if (layoutManagerType == null) {
            if (layoutManager instanceof LinearLayoutManager) {
                layoutManagerType = LayoutManagerType.LinearLayout;
            } else if (layoutManager instanceof GridLayoutManager) {
                layoutManagerType = LayoutManagerType.GridLayout;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutManagerType = LayoutManagerType.StaggeredGridLayout;
            } else {
                throw new RuntimeException(
                        "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }
        switch (layoutManagerType) {
            case LinearLayout:
                lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case GridLayout:
                lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case StaggeredGridLayout:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                if (staggeredPositions == null) {
                    staggeredPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                staggeredGridLayoutManager.findLastVisibleItemPositions(staggeredPositions);
                lastVisiblePosition = findMaxPosition(staggeredPositions);
                break;
        }
    }

    protected abstract void onLoadMore();
}
