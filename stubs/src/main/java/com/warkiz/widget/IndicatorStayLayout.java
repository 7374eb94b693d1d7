/*
 * Stand-in for IndicatorSeekBar 2.x's IndicatorStayLayout (com.warkiz.widget, not on Maven
 * Central): a vertical layout holding a seek bar whose indicator stays shown above the thumb.
 */
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class IndicatorStayLayout extends LinearLayout {

    public IndicatorStayLayout(Context context) {
        this(context, null);
    }

    public IndicatorStayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public IndicatorStayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /** Adds the seek bar first in this layout, its indicator always shown. */
    public void attachTo(IndicatorSeekBar seekBar) {
        attachTo(seekBar, 0);
    }

    public void attachTo(IndicatorSeekBar seekBar, int index) {
        if (seekBar == null) throw new NullPointerException("the seek bar can not be null!");
        seekBar.setIndicatorStayAlways(true);
        if (index < 0 || index > getChildCount()) index = getChildCount();
        addView(seekBar, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
