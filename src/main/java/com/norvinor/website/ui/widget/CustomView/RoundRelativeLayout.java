/*
 * Replaces the layout's background with a GradientDrawable that has 8 dp corners and a light grey
 * fill. The two setters change its colour and alpha directly, and the children are unaffected.
 */
package com.norvinor.website.ui.widget.CustomView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout on a rounded background of one colour (default: light grey).
 */
public class RoundRelativeLayout extends RelativeLayout {

    private final GradientDrawable background = new GradientDrawable();

    public RoundRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        background.setColor(Color.parseColor("#f2f2f2"));
        background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        setBackground(background);
    }

    public void setColor(int color) {
        background.setColor(color);
        invalidate();
    }

    /**
     * Alpha of the background, 0 (clear) to 255 (opaque).
     */
    public void setAlhpa(int alpha) {
        // The alpha applies to the background drawable only; the child views keep their own
        // opacity.
        background.setAlpha(alpha);
        invalidate();
    }
}
