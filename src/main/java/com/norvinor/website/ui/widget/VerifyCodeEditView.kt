/*
 * An edit text for verification codes that keeps the cursor at the end of the text and swallows a
 * touch-down arriving within 500 ms of the previous one.
 */
package com.norvinor.website.ui.widget

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import android.view.MotionEvent

class VerifyCodeEditView : AppCompatEditText {
    /**
     * Starts at 0, so the first touch-down always passes the 500 ms check.
     */
    private var lastTouchTime: Long = 0

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    /**
     * Every selection change is overridden to put the cursor after the last character, so neither
     * a mid-text cursor nor a range selection remains.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        val text = getText()
        setSelection(text!!.length)
    }

    /**
     * The timestamp is updated even for swallowed presses. For example, downs at 0, 300 and 900
     * ms: the one at 300 is consumed, and the one at 900 passes because 900 − 300 = 600.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val currentTime = System.currentTimeMillis()
            val timeDifference = currentTime - lastTouchTime
            if (timeDifference < 500) {
                lastTouchTime = currentTime
                return true
            }
            lastTouchTime = currentTime
        }
        return super.onTouchEvent(event)
    }
}
