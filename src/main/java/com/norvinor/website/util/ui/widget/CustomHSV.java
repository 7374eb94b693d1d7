/*
 * Horizontal scroll view that tells a listener, on every scroll change, whether the content has
 * moved away from its start and whether more remains past the visible end. Reports are sent on
 * each scroll event, not only when a flag changes.
 */
package com.norvinor.website.util.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CustomHSV extends HorizontalScrollView {
    private ScrollListener scrollListener;

    interface ScrollListener {
        void onStartChanged(boolean isStart);

        void onEndChanged(boolean isEnd);
    }

    public CustomHSV(Context context) {
        super(context);
    }

    public CustomHSV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHSV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener == null)
            return;
        int startThold = 0;
        scrollListener.onStartChanged(l > startThold);
        // Needs at least one child. Example: with a 1000px child and a 400px view, endThold is
        // 600, so l = 599 reports true and l = 600 reports false.
        int containerWidth = getChildAt(0).getWidth() * getChildCount();
        int endThold = containerWidth - getWidth();
        scrollListener.onEndChanged(l < endThold);
    }

    public void setOnCustomScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }
}
