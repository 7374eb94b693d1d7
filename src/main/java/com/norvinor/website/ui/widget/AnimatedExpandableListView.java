/*
 * Extends ExpandableListView so that opening and closing a group animates the group's rows that
 * are on screen. Expanding opens the group at once and animates its rows in a posted step.
 * Collapsing fades the rows first, closes the group after the same delay, then restores their
 * alpha. The adapter must be an ExpandableBaseAdapter, whose final getChildView clears any
 * leftover alpha or offset from every row it hands out, so recycled rows show normally.
 */
package com.norvinor.website.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups can open and close with an animation: the rows of an
 * opening group fade and slide in, the rows of a closing group fade out before it closes. Its
 * adapter is an {@link ExpandableBaseAdapter}.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    /**
     * Milliseconds for each fade, and also the delay before a collapsing group actually closes.
     */
    private static final long ANIMATION_DURATION = 250;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // The row animations rely on the adapter resetting recycled rows.
        if (!(adapter instanceof ExpandableBaseAdapter)) {
            throw new ClassCastException(adapter + " must extend AnimatedExpandableListView.ExpandableBaseAdapter");
        }
    }

    /**
     * Opens the group and lets its rows fade in. Returns false when it was open already.
     */
    public boolean expandGroupWithAnimation(final int groupPos) {
        // An open group is left as it is and nothing animates.
        if (isGroupExpanded(groupPos)) {
            return false;
        }
        boolean expanded = expandGroup(groupPos);
        // Each row found starts fully transparent and shifted up by half its height, then slides
        // down and fades in; a 96 px row starts at -48 px.
        post(() -> {
            for (View child : visibleChildRows(groupPos)) {
                child.setAlpha(0f);
                child.setTranslationY(-child.getHeight() / 2f);
                child.animate().alpha(1f).translationY(0f).setDuration(ANIMATION_DURATION).start();
            }
        });
        return expanded;
    }

    /**
     * Lets the rows of the group fade out, then closes it. Returns false when it was closed
     * already.
     */
    public boolean collapseGroupWithAnimation(final int groupPos) {
        if (!isGroupExpanded(groupPos)) {
            return false;
        }
        // The rows are captured now, so the delayed step restores exactly these views.
        java.util.List<View> rows = visibleChildRows(groupPos);
        if (rows.isEmpty()) {
            // With none of its rows on screen there is nothing to fade, so the group closes at
            // once and collapseGroup's result is returned.
            return collapseGroup(groupPos);
        }
        for (View child : rows) {
            child.animate().alpha(0f).setDuration(ANIMATION_DURATION).start();
        }
        // After the fade the group closes, and each captured view has any leftover animation
        // cancelled and its alpha set back to 1, so it shows normally when reused.
        postDelayed(() -> {
            collapseGroup(groupPos);
            for (View child : rows) {
                child.animate().cancel();
                child.setAlpha(1f);
            }
        }, ANIMATION_DURATION);
        // True is returned as soon as the collapse is scheduled, before the group has closed.
        return true;
    }

    /**
     * The child rows of the group that are on screen.
     */
    private java.util.List<View> visibleChildRows(int groupPos) {
        java.util.List<View> rows = new java.util.ArrayList<>();
        // Maps each on-screen child index to its flat list position, then unpacks that into group
        // and child: with the first visible position at 10, child 2 is flat position 12.
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            long packed = getExpandableListPosition(first + i);
            // Group header rows and rows of other groups are skipped.
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(packed) == groupPos) {
                rows.add(getChildAt(i));
            }
        }
        return rows;
    }

    /**
     * The adapter of the list: subclasses give the child rows through getInnerChildView and
     * getInnerChildrenCount.
     */
    public static abstract class ExpandableBaseAdapter extends BaseExpandableListAdapter {

        /**
         * Must return a non-null view, since getChildView sets its alpha and translation.
         */
        public abstract View getInnerChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getInnerChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = getInnerChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            // A recycled row may still carry a fade from a closing group.
            view.setAlpha(1f);
            view.setTranslationY(0f);
            return view;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            // Final, like getChildView, so subclasses supply the count only through
            // getInnerChildrenCount.
            return getInnerChildrenCount(groupPosition);
        }
    }
}
