/*
 * Keeps two pieces of chrome in step with horizontal scrolling: every scroll change recomputes the
 * header block's fade and the arrows' visibility from the new offset. setup and setLeftView store
 * their views and apply the state for the current offset at once. Until they are called, the
 * updates do nothing.
 */
package com.norvinor.website.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A horizontally scrolling row of cards (the carousels of the home lists). Its left and right
 * arrows show only while there is more to scroll to on that side, and the header block at its
 * left fades out as the cards scroll over it.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

    private View contentLayout;
    private View leftArrow;
    private View rightArrow;
    private View leftView;
    /**
     * Pixels of scroll over which the header goes from opaque to clear.
     */
    private int leftViewWidth;
    /**
     * Used in place of the view's width until the view has been laid out.
     */
    private int screenWidth;

    public ColumnHorizontalScrollView(Context context) {
        super(context);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The views the row works with: the layout holding the cards, the left and right arrows (may
     * be null) and the container the row sits in.
     */
    public void setup(Activity activity, int screenWidth, View contentLayout, View leftArrow, View rightArrow, View container) {
        this.screenWidth = screenWidth;
        this.contentLayout = contentLayout;
        this.leftArrow = leftArrow;
        this.rightArrow = rightArrow;
        // Applies the arrow state right away instead of waiting for the first scroll.
        updateArrows(getScrollX());
    }

    /**
     * The header block under the start of the row, and how far the row scrolls before it has
     * faded out.
     */
    public void setLeftView(View leftView, int width) {
        this.leftView = leftView;
        this.leftViewWidth = width;
        updateLeftView(getScrollX());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateLeftView(l);
        updateArrows(l);
    }

    private void updateLeftView(int scrollX) {
        // A width of 0 or less turns the fade off, which also keeps the division below from
        // dividing by zero.
        if (leftView == null || leftViewWidth <= 0) {
            return;
        }
        // With a width of 200, a scroll of 50 gives alpha 0.75; from 200 on, the header is fully
        // clear and INVISIBLE, still holding its space.
        float fraction = Math.min(1f, Math.max(0f, scrollX / (float) leftViewWidth));
        leftView.setAlpha(1f - fraction);
        leftView.setVisibility(fraction < 1f ? VISIBLE : INVISIBLE);
    }

    private void updateArrows(int scrollX) {
        if (contentLayout == null) {
            return;
        }
        // Before layout getWidth() is 0, so the given screen width is used instead.
        int visibleWidth = getWidth() > 0 ? getWidth() : screenWidth;
        if (leftArrow != null) {
            // The left arrow shows whenever the row is scrolled away from its start.
            leftArrow.setVisibility(scrollX > 0 ? VISIBLE : GONE);
        }
        if (rightArrow != null) {
            // Shown while content extends past the visible right edge: with content 1000 px,
            // visible width 360 and scroll 640 it is hidden, since 1000 is not more than 1000. A
            // content width of 0, before measuring, keeps it shown.
            boolean more = contentLayout.getWidth() == 0 || contentLayout.getWidth() > scrollX + visibleWidth;
            rightArrow.setVisibility(more ? VISIBLE : GONE);
        }
    }
}
