/*
 * A clickable span for a link that passes its LinkItem to the RichTextView's span listener when
 * tapped.
 */
package com.chinalwb.are.handler

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.chinalwb.are.Constants
import com.chinalwb.are.RichTextView
import com.chinalwb.are.model.LinkItem

/**
 * Clickable [url=] link that hands its LinkItem to the view's span listener.
 */
class LinkSpan(private val item: LinkItem, private val view: RichTextView) : ClickableSpan() {
    override fun onClick(widget: View) {
        // Ignores the click that follows a long press on the same gesture.
        if (view.isLongPressed()) return
        // With no listener set, the click does nothing.
        view.getOnSpanClickListener()?.onSpanClick(item)
    }

    override fun updateDrawState(ds: TextPaint) {
        // The super call applies the paint's link colour and underline; both are then replaced,
        // giving the fixed link colour without an underline.
        super.updateDrawState(ds)
        ds.color = Constants.COLOR_LINK
        ds.isUnderlineText = false
    }
}
