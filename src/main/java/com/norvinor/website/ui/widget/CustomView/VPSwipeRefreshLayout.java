/*
 * Watches each gesture in onInterceptTouchEvent. Once the finger has moved more sideways than
 * vertically and further than the touch slop, interception stops for the rest of the gesture, so
 * the child can handle the drag. Otherwise SwipeRefreshLayout makes its usual decision. The start
 * point and the pagerDragging flag are shared between the events of one gesture and are reset on
 * down, up and cancel.
 */
package com.norvinor.website.ui.widget.CustomView;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A SwipeRefreshLayout around content with horizontal pagers: a drag that is mostly sideways is
 * left to the pager instead of starting a refresh.
 */
public class VPSwipeRefreshLayout extends SwipeRefreshLayout {

    private final int touchSlop;
    private float startX, startY;
    private boolean pagerDragging;

    public VPSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VPSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The system touch slop, in pixels, for this context's display.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                pagerDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pagerDragging) {
                    // Once the gesture counts as sideways, every later move is passed on to the
                    // child until the gesture ends.
                    return false;
                }
                float dx = Math.abs(ev.getX() - startX);
                float dy = Math.abs(ev.getY() - startY);
                // For example, with a slop of 16, a move of dx 20 and dy 5 is sideways. A move of
                // dx 10 and dy 30 goes to the refresh logic.
                if (dx > touchSlop && dx > dy) {
                    pagerDragging = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pagerDragging = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
