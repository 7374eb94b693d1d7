/*
 * Handles a confirm-button tap with the views held by a ColorPickedListener: it replays the slide
 * animation on the picker layout, shows that layout, and hides the custom layout and the button.
 */
package com.norvinor.website.ui.activity;

import android.view.View;

class ApplyClickListener implements View.OnClickListener {
    final ColorPickedListener listener;

    ApplyClickListener(ColorPickedListener colorPickedListener) {
        this.listener = colorPickedListener;
    }

    @Override
    public void onClick(View view) {
        listener.pickerLayout.startAnimation(listener.slideAnimation);
        listener.pickerLayout.setVisibility(View.VISIBLE);
        listener.customLayout.setVisibility(View.GONE);
        listener.selectButton.setVisibility(View.GONE);
    }
}
