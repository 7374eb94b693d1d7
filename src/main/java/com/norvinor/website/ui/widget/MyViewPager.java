/*
 * Wraps the support ViewPager so that touch handling can be switched off at runtime through
 * setNotScrollX.
 */
package com.norvinor.website.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off, so pages change only through code or tabs.
 */
public class MyViewPager extends ViewPager {

    private boolean notScrollX;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNotScrollX(boolean notScrollX) {
        this.notScrollX = notScrollX;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While notScrollX is true, both touch hooks return false before reaching super, so the
        // pager neither intercepts its children's touches nor drags. Pages still change through
        // setCurrentItem.
        return !notScrollX && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !notScrollX && super.onTouchEvent(ev);
    }
}
