/*
 * Stand-in for the pull-to-refresh RecyclerView (com.handmark.pulltorefresh.library, not on Maven
 * Central): a PullToRefreshBase around a RecyclerView, ready to pull at its first and last item.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        // The attrs are passed on, so XML attributes written for this layout also style the
        // RecyclerView.
        RecyclerView recyclerView = new RecyclerView(context, attrs);
        // The attrs may carry this layout's android:id. Clearing it keeps two views from sharing
        // one id in view lookup and state saving.
        recyclerView.setId(android.view.View.NO_ID);
        return recyclerView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        RecyclerView view = getRefreshableView();
        // canScrollVertically(-1) false means there is nothing above. With no adapter the list has
        // no content and is always ready.
        return view.getAdapter() == null || !view.canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        RecyclerView view = getRefreshableView();
        // The same test toward the end: +1 asks whether the list can scroll further down.
        return view.getAdapter() == null || !view.canScrollVertically(1);
    }
}
