/*
 * Binds the tab children to a ViewPager. setViewPager gives each visible AlphaView child a page
 * index, a click that selects that page and a touch hook for double clicks, then registers a page
 * listener that sets the icon alphas. Scrolling cross-fades the two neighbouring tabs, and a
 * settled page sets its tab to full alpha and every other tab to zero. The double-click check
 * keeps the last tap's time and position from one tap to the next. Children are read only when
 * setViewPager runs, so it must be called after they are inflated.
 */
package com.norvinor.website.ui.widget.CustomView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom tab bar: its AlphaView children are the pages of a ViewPager. A tap selects the page,
 * the icons cross-fade while the pages scroll, and a second tap on the selected tab within 500 ms
 * is reported as a double click.
 */
public class AlphaLinearLayout extends LinearLayout {

    public interface OnDoubleClickListener {
        void onDoubleClick(View view, int position);
    }

    private static final long DOUBLE_CLICK_TIME = 500;

    private ViewPager viewPager;
    /** The visible AlphaView children in order, one per page, fixed by setViewPager. */
    private final List<AlphaView> tabs = new ArrayList<>();
    private OnDoubleClickListener onDoubleClickListener;
    private long lastClickTime;
    private int lastClickPosition = -1;

    public AlphaLinearLayout(Context context) {
        this(context, null);
    }

    public AlphaLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphaLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public void setOnDoubleClickListener(OnDoubleClickListener listener) {
        this.onDoubleClickListener = listener;
    }

    /**
     * Binds the visible AlphaView children, in order, to the pager's pages.
     */
    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        tabs.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setOnTouchListener(null);
            if (!(child instanceof AlphaView) || child.getVisibility() == GONE) {
                continue;
            }
            // The index counts bound tabs, not children, so skipped children do not shift the
            // pages: with children AlphaView, divider, AlphaView, the two tabs get pages 0 and 1.
            final int position = tabs.size();
            tabs.add((AlphaView) child);
            if (!child.hasOnClickListeners()) {
                child.setOnClickListener(v -> viewPager.setCurrentItem(position, false));
            }
            // Returning false leaves the event to the view's own handling, so the click still
            // fires. This hook runs on the lift, before that click switches the page.
            child.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == android.view.MotionEvent.ACTION_UP) {
                    checkDoubleClick(v, position);
                }
                return false;
            });
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page on the left and positionOffset is how far the scroll has
                // moved toward the next page. At 0.3 between pages 1 and 2, tab 1 gets alpha 0.7
                // and tab 2 gets 0.3. An offset of 0 is left to onPageSelected, and tabAt gives
                // null past either end.
                if (positionOffset > 0) {
                    AlphaView left = tabAt(position);
                    AlphaView right = tabAt(position + 1);
                    if (left != null) {
                        left.setIconAlpha(1 - positionOffset);
                    }
                    if (right != null) {
                        right.setIconAlpha(positionOffset);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        selectTab(pager.getCurrentItem());
    }

    private void checkDoubleClick(View view, int position) {
        long now = System.currentTimeMillis();
        // A tap on tab 2 at 1000 ms while page 0 shows records 1000 and position 2, and then its
        // click selects page 2. A second tap at 1300 ms has the same position, comes 300 ms later
        // and finds page 2 current, so the listener fires.
        if (position == lastClickPosition && now - lastClickTime < DOUBLE_CLICK_TIME
                && viewPager != null && viewPager.getCurrentItem() == position) {
            if (onDoubleClickListener != null) {
                onDoubleClickListener.onDoubleClick(view, position);
            }
            // Resetting to 0 makes a third quick tap start a new pair instead of firing again.
            lastClickTime = 0;
        } else {
            lastClickTime = now;
        }
        lastClickPosition = position;
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setIconAlpha(i == position ? 1f : 0f);
        }
    }

    private AlphaView tabAt(int position) {
        return position >= 0 && position < tabs.size() ? tabs.get(position) : null;
    }
}
