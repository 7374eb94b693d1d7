/*
 * Receives colour-wheel events and keeps the activity's adapter, the picker view and the stored
 * custom-colour preferences in step. On each position change it records the colour, saves the
 * touch coordinates, sets the custom-colour value to 1 and rebinds the confirm button to an
 * ApplyClickListener.
 */
package com.norvinor.website.ui.activity;

import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.widget.CustomView.ColorPickerView;

class ColorPickedListener implements ColorPickerView.OnColorChangedListener {

    final ColorPickerActivity activity;
    final ColorPickerView colorPicker;
    final Button selectButton;
    final RelativeLayout pickerLayout;
    final TranslateAnimation slideAnimation;
    final RelativeLayout customLayout;

    ColorPickedListener(ColorPickerActivity activity, ColorPickerView colorPicker, Button selectButton, RelativeLayout pickerLayout, TranslateAnimation slideAnimation,
                        RelativeLayout customLayout) {
        this.activity =activity;
        this.colorPicker = colorPicker;
        this.selectButton = selectButton;
        this.pickerLayout =pickerLayout;
        this.slideAnimation =slideAnimation;
        this.customLayout =customLayout;
    }

    @Override
    public void onColorChangedWithPosition(int color, float x, float y) {
        // The adapter is reached through the activity's package-visible field.
        activity.colorAdapter.updateCustomColor(color);
        colorPicker.selectedColor = color;
        AppPreferences.setSkinColorCustomX(x);
        AppPreferences.setSkinColorCustomY(y);
        AppPreferences.setSkinColorValueCustom(1);
        // Replaces the confirm handler set in ColorPickerActivity. After a drag, confirm only
        // closes the panel, because the colour was already pushed to the adapter above.
        selectButton.setOnClickListener(new ApplyClickListener(this));
    }

    @Override
    public void onColorChanged(int i) {
        activity.colorAdapter.selectCustom(i);
    }
}
