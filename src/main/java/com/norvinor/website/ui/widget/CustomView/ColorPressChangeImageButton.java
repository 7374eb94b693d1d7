/*
 * drawableStateChanged runs whenever the pressed or enabled state changes and sets the alpha of
 * the whole button from it. The enabled check comes first, so a disabled button stays at 0.5 even
 * while pressed.
 */
package com.norvinor.website.ui.widget.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v7.widget.AppCompatImageButton;

/**
 * An image button that dims while pressed. Disabled, it is drawn at half alpha.
 */
public class ColorPressChangeImageButton extends AppCompatImageButton {

    public ColorPressChangeImageButton(Context context) {
        super(context);
    }

    public ColorPressChangeImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPressChangeImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Alpha fades the image and the background together; pressed gives 0.6 and released gives
        // 1.
        if (!isEnabled()) {
            setAlpha(0.5f);
        } else {
            setAlpha(isPressed() ? 0.6f : 1.0f);
        }
    }
}
