/*
 * Clickable span for a jump link. A tap passes its JumpItem to the owning view's
 * OnSpanClickListener, unless that tap ends a long press. The span is drawn in the builder's
 * blue_11a6e4 color with no underline.
 */
package com.chinalwb.are.handler

import android.support.v4.content.ContextCompat
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.chinalwb.are.R
import com.chinalwb.are.RichTextView
import com.chinalwb.are.model.JumpItem

class JumpSpan(
    private val itemTitle: JumpItem,
    private val builder: RichTextSpanBuilder,
    jumpId: Long,
    jumpType: Long,
    title: String?,
    private val view: RichTextView,
) :
    ClickableSpan() {
    override fun onClick(widget: View) {
        // A long press still ends in a release that reaches this span, so the flag set in
        // performLongClick stops that release from counting as a tap.
        if (view.isLongPressed()) return
        view.getOnSpanClickListener()?.onSpanClick(itemTitle)
    }

    override fun updateDrawState(ds: TextPaint) {
        // The superclass applies the default link styling first; the color and underline are then
        // overridden.
        super.updateDrawState(ds)
        ds.color = ContextCompat.getColor(builder.context, R.color.blue_11a6e4)
        ds.isUnderlineText = false
    }
}
