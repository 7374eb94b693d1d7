/*
 * When the popup closes, removes the background color span from the builder and sets the saved
 * text back on the TextView, undoing the highlight.
 */
package com.norvinor.website.ui.activity

import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.widget.PopupWindow
import android.widget.TextView

class PopupDismissRestoreListener(private val builder: SpannableStringBuilder, private val span: BackgroundColorSpan, private val view: TextView, private val sequence: CharSequence?) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        builder.removeSpan(span)
        view.text = sequence
    }
}
