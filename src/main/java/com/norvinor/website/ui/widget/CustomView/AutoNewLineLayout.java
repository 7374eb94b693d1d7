/*
 * Sets FloatLayout's spacing between children to 8dp, converted to whole pixels and truncated by
 * the int cast: at density 1.5 that is 12 pixels, at density 1.33 it is 10.
 */
package com.norvinor.website.ui.widget.CustomView;

import android.content.Context;
import android.util.AttributeSet;

import com.norvinor.core.widget.FloatLayout;

/**
 * Lays its children out left to right and starts a new line when one no longer fits (the search
 * history and hot keyword chips), 8dp apart both ways.
 */
public class AutoNewLineLayout extends FloatLayout {

    public AutoNewLineLayout(Context context) {
        this(context, null);
    }

    public AutoNewLineLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoNewLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int spacing = (int) (8 * getResources().getDisplayMetrics().density);
        setChildHorizontalSpacing(spacing);
        setChildVerticalSpacing(spacing);
    }
}
