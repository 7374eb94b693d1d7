/*
 * drawableStateChanged runs whenever the pressed or enabled state changes and sets the alpha of
 * the layout from it. The enabled check comes first, so a disabled layout stays at 0.5 even while
 * pressed.
 */
package com.norvinor.website.ui.widget.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that dims while pressed. Disabled, it is drawn at half alpha.
 */
public class ColorPressChangeRelativeLayout extends RelativeLayout {

    public ColorPressChangeRelativeLayout(Context context) {
        super(context);
    }

    public ColorPressChangeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPressChangeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Alpha applies to the layout and every child it draws; pressed gives 0.6 and released
        // gives 1.
        if (!isEnabled()) {
            setAlpha(0.5f);
        } else {
            setAlpha(isPressed() ? 0.6f : 1.0f);
        }
    }
}
