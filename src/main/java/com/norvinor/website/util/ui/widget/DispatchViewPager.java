/*
 * View pager that decides interception by summing absolute finger movement since the last down
 * event. It claims the gesture once horizontal travel exceeds the dp_1 dimension and also exceeds
 * vertical travel. When it claims a gesture it sets touchIntercepted, which other code reads
 * through isTouchIntercepted and clears through setTouch. Otherwise the pager's own interception
 * rules apply.
 */
package com.norvinor.website.util.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.norvinor.website.R;

public class DispatchViewPager extends ViewPager {

    private float totalDeltaX;
    private float totalDeltaY;
    private float lastX;
    private float lastY;
    private int touchSlop;
    private boolean touchIntercepted = false;

    public DispatchViewPager(@NonNull Context context) {
        this(context, null);
    }

    public DispatchViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = getResources().getDimensionPixelOffset(R.dimen.dp_1);
    }

    public boolean isTouchIntercepted() {
        return touchIntercepted;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - lastX;
                float dy = ev.getY() - lastY;
                totalDeltaX += Math.abs(dx);
                totalDeltaY += Math.abs(dy);
                lastX = ev.getX();
                lastY = ev.getY();
                // 以左右滑动作为拦截的判定依据
                if (totalDeltaX > touchSlop && totalDeltaX > totalDeltaY) {
                    touchIntercepted = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Only the totals and the last point are reset here; touchIntercepted stays set
                // until setTouch clears it.
                totalDeltaX = totalDeltaY = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setTouch(boolean touchIntercepted) {
        this.touchIntercepted = touchIntercepted;
    }
}
