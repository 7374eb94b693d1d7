/*
 * Uses one oval GradientDrawable as the background, filled with the theme colour when built.
 * setColor changes the fill of that same drawable and redraws, so the shape stays and only the
 * colour changes. An oval fills the view's bounds, so it is a circle only when the view is square.
 */
package com.norvinor.website.ui.widget.CustomView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norvinor.website.settings.AppPreferences;

/**
 * A RelativeLayout on a round background of one colour (default: the theme colour), used for
 * page indicators and colour swatches.
 */
public class CircleRelativeLayout extends RelativeLayout {

    private final GradientDrawable background = new GradientDrawable();

    public CircleRelativeLayout(Context context) {
        this(context, null);
    }

    public CircleRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        background.setShape(GradientDrawable.OVAL);
        background.setColor(AppPreferences.getSkinColorValue());
        setBackground(background);
    }

    public void setColor(int color) {
        background.setColor(color);
        invalidate();
    }
}
