/*
 * Builds its own GradientDrawable background with very large corners and white text. The fill
 * colour is the current skin colour while enabled and grey while disabled, updated whenever
 * setEnabled runs.
 */
package com.norvinor.website.ui.widget.CustomView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.norvinor.website.settings.AppPreferences;

/**
 * A button with fully rounded corners in the theme colour and white text; grey while disabled.
 */
public class RoundButton extends AppCompatButton {

    private final GradientDrawable background = new GradientDrawable();

    public RoundButton(Context context) {
        this(context, null);
    }

    public RoundButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public RoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A 100 dp radius is much larger than half the height of a usual button, so both ends come
        // out fully round.
        background.setCornerRadius(100 * getResources().getDisplayMetrics().density);
        setBackground(background);
        setTextColor(Color.WHITE);
        updateBackground();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateBackground();
    }

    private void updateBackground() {
        // Field initializers run only after the superclass constructor, so any setEnabled call
        // made during that constructor arrives here while background is still null.
        if (background == null) {
            return;
        }
        // The skin colour is read only here. A later skin change reaches the button only through a
        // setEnabled call.
        background.setColor(isEnabled() ? AppPreferences.getSkinColorValue() : Color.parseColor("#cccccc"));
    }
}
