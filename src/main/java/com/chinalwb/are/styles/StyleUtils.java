/*
 * Shared helper that sets a bold button's state and shows that state on the button's icon.
 */
package com.chinalwb.are.styles;

import android.graphics.Color;
import android.widget.ImageView;

import com.chinalwb.are.insert.BoldButton;

/**
 * Shared helpers of the style buttons.
 */
public class StyleUtils {

    /**
     * Sets the button's checked state and shows it on the button's icon: checked icons get a
     * light grey background.
     */
    public static void setChecked(BoldButton button, boolean checked) {
        // A null button is ignored; a button without an icon only has its state set.
        if (button == null) {
            return;
        }
        button.setChecked(checked);
        ImageView imageView = button.getImageView();
        if (imageView != null) {
            imageView.setBackgroundColor(checked ? Color.LTGRAY : Color.TRANSPARENT);
        }
    }
}
