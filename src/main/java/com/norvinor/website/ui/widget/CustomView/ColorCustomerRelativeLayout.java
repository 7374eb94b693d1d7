/*
 * Built only from code. The constructor turns the corner radius from dp into pixels (4dp at
 * density 2 gives 8) and parses the colour text for the background fill.
 */
package com.norvinor.website.ui.widget.CustomView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.RelativeLayout;

/**
 * A keyword chip container: a RelativeLayout on a rounded background of a colour given as text
 * ("#ff8800"); text that is no colour gives the theme-neutral grey.
 */
public class ColorCustomerRelativeLayout extends RelativeLayout {

    public ColorCustomerRelativeLayout(Context context, int radiusDp, String color) {
        super(context);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(radiusDp * getResources().getDisplayMetrics().density);
        int value;
        try {
            value = Color.parseColor(color);
        } catch (RuntimeException e) {
            value = Color.parseColor("#999999");
        }
        background.setColor(value);
        setBackground(background);
    }
}
