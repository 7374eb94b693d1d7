/*
 * Colours a toggle's text with the skin colour from preferences while it is checked and with the
 * given colour otherwise, reading the skin colour again on every change.
 */
package com.norvinor.website.ui.fragment

import com.norvinor.website.settings.AppPreferences as ShareManager
import com.norvinor.website.ui.widget.smooth.SmoothCompoundButton

class TextColorChangeListener(private val color: Int) : SmoothCompoundButton.OnCheckedChangeWidgetListener {
    override fun onCheckedChanged(button: SmoothCompoundButton, isChecked: Boolean) {
        button.setTextColor(if (isChecked) ShareManager.getSkinColorValue() else color)
    }
}
