/*
 * A round check control: a SmoothCompoundButton whose only added behaviour is to supply a circular
 * check effect as its drawable, with constructors that pass their arguments unchanged to the base
 * class.
 */
package com.norvinor.website.ui.widget.smooth;

import android.content.Context;
import android.util.AttributeSet;

import com.norvinor.website.ui.widget.smooth.effect.CircleCheckEffect;
import com.norvinor.website.ui.widget.smooth.effect.SmoothEffect;

/**
 * Description: 圆的选中控件
 */
public class SmoothCircleCheckBox extends SmoothCompoundButton {
    public SmoothCircleCheckBox(Context context) {
        super(context);
    }

    @Override
    protected SmoothEffect createDrawable(Context context, int width, int height) {
        return new CircleCheckEffect(context, width, height);
    }

    public SmoothCircleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * This variant hands an explicit width and height to the base class.
     */
    public SmoothCircleCheckBox(Context context, int width, int height) {
        super(context, width, height);
    }


    public SmoothCircleCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SmoothCircleCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SmoothCircleCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int width, int height) {
        super(context, attrs, defStyleAttr, width, height);
    }
}
