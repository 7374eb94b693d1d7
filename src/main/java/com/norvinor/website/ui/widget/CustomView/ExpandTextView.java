/*
 * The constructor installs one click handler and a four-line limit. After each layout onMeasure
 * decides whether the text has more lines than that. The handler reads that flag to toggle
 * setExpanded, and onDraw reads it to show the expand or collapse arrow. setExpanded only changes
 * maxLines, which brings a new layout.
 */
package com.norvinor.website.ui.widget.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A text that shows its first four lines and, when there is more, an arrow in its bottom right
 * corner; a tap expands it to the full text and another collapses it again. A tap on a text that
 * has nothing to expand goes to the "other" click listener, or else to the view around it.
 */
public class ExpandTextView extends AppCompatTextView {

    private static final int COLLAPSED_LINES = 4;

    private Drawable mExpandDrawable;
    private Drawable mCollapseDrawable;
    private OnClickListener otherOnClickListener;
    private boolean expanded;
    private boolean collapsible;

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        // Passing textViewStyle keeps the usual TextView look when the view is built from XML.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set through super, so a later setOnClickListener from outside replaces this handler;
        // outside taps belong in setOtherOnClickListener.
        super.setOnClickListener(v -> {
            if (collapsible) {
                setExpanded(!expanded);
            } else if (otherOnClickListener != null) {
                otherOnClickListener.onClick(v);
            } else if (getParent() instanceof View) {
                ((View) getParent()).performClick();
            }
        });
        setMaxLines(COLLAPSED_LINES);
    }

    public void setmExpandDrawable(Drawable drawable) {
        mExpandDrawable = drawable;
        invalidate();
    }

    public void setmCollapseDrawable(Drawable drawable) {
        mCollapseDrawable = drawable;
        invalidate();
    }

    /**
     * Gets the taps that do not expand or collapse the text.
     */
    public void setOtherOnClickListener(View.OnClickListener listener) {
        otherOnClickListener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The flag below is set only after super.onMeasure has laid the text out: six lines give 6
        // > 4, so the text is collapsible, while exactly four lines are not.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The layout holds every line; maxLines only limits the height.
        collapsible = getLineCount() > COLLAPSED_LINES;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Expanded shows the collapse drawable and collapsed shows the expand drawable; either may
        // be null, and then nothing is drawn.
        Drawable indicator = expanded ? mCollapseDrawable : mExpandDrawable;
        if (collapsible && indicator != null) {
            int w = indicator.getIntrinsicWidth(), h = indicator.getIntrinsicHeight();
            int right = getWidth() - getPaddingRight();
            int bottom = getHeight() - getPaddingBottom();
            // Drawn at its intrinsic size, inside the right and bottom padding.
            indicator.setBounds(right - w, bottom - h, right, bottom);
            indicator.draw(canvas);
        }
    }
}
