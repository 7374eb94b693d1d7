/*
 * A switch widget: a SmoothCompoundButton that draws itself with a switch painter, and whose three
 * constructors pass their arguments straight to the base class.
 */
package com.norvinor.website.ui.widget.smooth;

import android.content.Context;
import android.util.AttributeSet;

import com.norvinor.website.ui.widget.smooth.effect.SmoothEffect;
import com.norvinor.website.ui.widget.smooth.effect.SwitchPainter;

public class SmoothSwitchButton extends SmoothCompoundButton {
    public SmoothSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected SmoothEffect createDrawable(Context context, int width, int height) {
        return new SwitchPainter(context, width, height);
    }

    public SmoothSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothSwitchButton(Context context) {
        super(context);
    }
}
