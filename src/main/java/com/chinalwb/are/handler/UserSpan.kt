/*
 * Clickable span for a user mention. A tap passes its UserItem to the owning view's
 * OnSpanClickListener, unless a long press is in progress. The span is drawn in blue_1872e6 with
 * no underline, a different blue from jump and topic links.
 */
package com.chinalwb.are.handler

import android.support.v4.content.ContextCompat
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.chinalwb.are.R
import com.chinalwb.are.RichTextView
import com.chinalwb.are.model.UserItem

class UserSpan(
    private val user: UserItem, private val mBuilder: RichTextSpanBuilder,
    userId: Long, userName: String?, private val view: RichTextView
) :
    ClickableSpan() {
    override fun onClick(widget: View) {
        // Returns early for the release that ends a long press, which RichTextView flags in
        // performLongClick.
        if (view.isLongPressed()) return
        view.getOnSpanClickListener()?.onSpanClick(user)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = ContextCompat.getColor(mBuilder.context, R.color.blue_1872e6)
        ds.isUnderlineText = false
    }

}
