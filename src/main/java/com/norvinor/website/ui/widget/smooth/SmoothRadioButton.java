/*
 * A radio button built on SmoothCompoundButton, with a radio effect as its drawable. Inside a
 * SmoothRadioGroup, toggling an already selected button leaves it selected.
 */
package com.norvinor.website.ui.widget.smooth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;

import com.norvinor.website.ui.widget.smooth.effect.RadioEffect;
import com.norvinor.website.ui.widget.smooth.effect.SmoothEffect;

public class SmoothRadioButton extends SmoothCompoundButton {

    public SmoothRadioButton(Context context) {
        super(context);
    }

    @Override
    protected SmoothEffect createDrawable(Context context, int width, int height) {
        return new RadioEffect(context, width, height);
    }

    @Override
    public void toggle() {
        ViewParent parent = getParent();
        if (parent != null && parent instanceof SmoothRadioGroup) {
            //只有在没被选中的情况下才会调用父类的toggle
            if (!isChecked()) {
                super.toggle();
            }
        } else {
            super.toggle();
        }
    }

    public SmoothRadioButton(Context context, int width, int height) {
        super(context, width, height);
    }

    public SmoothRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
