/*
 * Measures and places children in wrapping rows. onMeasure walks the visible children, opening a
 * new row when the next child plus spacing would pass the content width, and sums row heights up
 * to maxLines. onLayout repeats the same row breaking on the final width and places each row by
 * its horizontal gravity. The setters only store a value and request a layout, and GONE children
 * take no space in either pass.
 */
package com.norvinor.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows, left to right, starting a new row when one is full: tags and
 * filter chips. Spacing between children and between rows, a limit on the rows shown (children
 * past it are not laid out) and the horizontal gravity of each row can be set.
 */
public class FloatLayout extends ViewGroup {

    private int childHorizontalSpacing;
    private int childVerticalSpacing;
    private int maxLines = Integer.MAX_VALUE;
    private int gravity = Gravity.START;

    public FloatLayout(Context context) {
        this(context, null);
    }

    public FloatLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getChildHorizontalSpacing() {
        return childHorizontalSpacing;
    }

    public void setChildHorizontalSpacing(int spacing) {
        childHorizontalSpacing = spacing;
        requestLayout();
    }

    public int getChildVerticalSpacing() {
        return childVerticalSpacing;
    }

    public void setChildVerticalSpacing(int spacing) {
        childVerticalSpacing = spacing;
        requestLayout();
    }

    public int getMaxLines() {
        return maxLines;
    }

    public void setMaxLines(int maxLines) {
        // Zero or a negative value means no limit, so getMaxLines then reports Integer.MAX_VALUE,
        // not the value passed in.
        this.maxLines = maxLines <= 0 ? Integer.MAX_VALUE : maxLines;
        requestLayout();
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Rows break against the content width, e.g. a 300px spec with 10px padding on each side
        // gives 280px; with no width limit every child fits on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int lines = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The first visible child always opens row one even when it is wider than maxWidth, so
            // an oversized child never leaves an empty row before it.
            if (lines == 0) {
                lines = 1;
            } else if (lineWidth + childHorizontalSpacing + w > maxWidth) {
                if (lines >= maxLines) {
                    break;
                }
                height += lineHeight + childVerticalSpacing;
                usedWidth = Math.max(usedWidth, lineWidth);
                lines++;
                lineWidth = 0;
                lineHeight = 0;
            }
            // Spacing goes only between children. Example: widths 50 and 60 with 8px spacing make
            // a row 118 wide; a next child of 70 with maxWidth 180 needs 196 and opens row two.
            lineWidth += (lineWidth == 0 ? 0 : childHorizontalSpacing) + w;
            lineHeight = Math.max(lineHeight, h);
        }
        // The loop never closes the last row, so it is added here; with no visible children only
        // the padding remains.
        height += lineHeight;
        usedWidth = Math.max(usedWidth, lineWidth);
        // EXACTLY takes the given width, AT_MOST the widest row plus padding capped at the limit,
        // and UNSPECIFIED the widest row plus padding.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.min(usedWidth + getPaddingLeft() + getPaddingRight(),
                widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        int top = getPaddingTop();
        int lines = 0;
        int index = 0;
        while (index < count) {
            // Collect one row.
            int rowStart = index;
            int rowWidth = 0;
            int rowHeight = 0;
            while (index < count) {
                View child = getChildAt(index);
                if (child.getVisibility() == GONE) {
                    index++;
                    continue;
                }
                int w = child.getMeasuredWidth();
                // Same rule as onMeasure, so a child too wide for a row still takes a row alone,
                // and each pass of the outer loop consumes at least one child.
                if (rowWidth > 0 && rowWidth + childHorizontalSpacing + w > maxWidth) {
                    break;
                }
                rowWidth += (rowWidth == 0 ? 0 : childHorizontalSpacing) + w;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
                index++;
            }
            lines++;
            // Rows past maxLines are still walked so that index advances, but their children get
            // empty bounds at the origin.
            boolean shown = lines <= maxLines;
            // START resolves to left or right by layout direction; anything but centre or right
            // stays at the left padding. Example: maxWidth 280 and a row of 118, centred, start 81
            // in.
            int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            int left = getPaddingLeft();
            if (horizontal == Gravity.CENTER_HORIZONTAL) {
                left += (maxWidth - rowWidth) / 2;
            } else if (horizontal == Gravity.RIGHT) {
                left += maxWidth - rowWidth;
            }
            for (int i = rowStart; i < index; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                if (shown) {
                    int w = child.getMeasuredWidth();
                    child.layout(left, top, left + w, top + child.getMeasuredHeight());
                    left += w + childHorizontalSpacing;
                } else {
                    child.layout(0, 0, 0, 0);
                }
            }
            top += rowHeight + childVerticalSpacing;
        }
    }
}
