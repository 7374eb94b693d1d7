/*
 * Clickable span for a topic comment reference. A tap passes its TopicCommentItem to the owning
 * view's OnSpanClickListener, except when the tap ends a long press. The span is drawn in the
 * builder's blue_11a6e4 color with no underline.
 */
package com.chinalwb.are.handler

import android.support.v4.content.ContextCompat
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.chinalwb.are.R
import com.chinalwb.are.RichTextView
import com.chinalwb.are.model.TopicCommentItem

class TopicCommentSpan(
    private val item: TopicCommentItem,
    private val builder: RichTextSpanBuilder,
    topicId: Long,
    floorNumber: Long,
    title: String?,
    private val view: RichTextView
) :
    ClickableSpan() {
    override fun onClick(widget: View) {
        // Ignores the release that ends a long press, since RichTextView sets this flag in
        // performLongClick.
        if (view.isLongPressed()) return
        view.getOnSpanClickListener()?.onSpanClick(item)
    }

    override fun updateDrawState(ds: TextPaint) {
        // Default link styling is applied first, then its color and underline are replaced.
        super.updateDrawState(ds)
        ds.color = ContextCompat.getColor(builder.context, R.color.blue_11a6e4)
        ds.isUnderlineText = false
    }
}
