/*
 * The shorter constructors lead to the three-argument one, which reads the theme colour once for
 * the background, so a view already built keeps the colour it got then.
 */
package com.norvinor.website.ui.widget.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norvinor.website.settings.AppPreferences;

/**
 * A RelativeLayout whose background is the theme colour.
 */
public class ColorRelativeLayout extends RelativeLayout {

    public ColorRelativeLayout(Context context) {
        this(context, null);
    }

    public ColorRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(AppPreferences.getSkinColorValue());
    }
}
