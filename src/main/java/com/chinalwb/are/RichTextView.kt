/*
 * Shows rich text that a lazily created RichTextSpanBuilder builds from the string given to
 * setUbbText, and routes taps on its clickable spans. While no click or long-click listener is
 * set, onTouchEvent resolves span taps itself; once one is set, touches go to the superclass. A
 * long press sets a flag that performClick and the span classes check, so the release that ends it
 * is not also handled as a click; each ACTION_DOWN clears the flag.
 */
package com.chinalwb.are

import android.annotation.SuppressLint
import android.content.Context
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.MotionEvent
import com.norvinor.core.widget.EllipsizeTextView
import com.chinalwb.are.handler.RichTextSpanBuilder
import com.chinalwb.are.model.ContentItem

open class RichTextView : EllipsizeTextView {

    /**
     * The builder receives this view, and is only created the first time it is used.
     */
    private val ubbConvertLazy = lazy { RichTextSpanBuilder(this) }
    private var spanClickListener: OnSpanClickListener? = null
    private var longPressed = false

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val ubbConvert: RichTextSpanBuilder
        get() = ubbConvertLazy.value


    fun setUbbText(text: String?) {
        ubbConvert.load(text)
    }

    fun isLongPressed(): Boolean {
        return longPressed
    }

    fun setOnSpanClickListener(listener: OnSpanClickListener) {
        spanClickListener = listener
    }

    fun getOnSpanClickListener(): OnSpanClickListener? {
        return spanClickListener
    }

    fun getUBBConvert(): RichTextSpanBuilder {
        return ubbConvert
    }

    private var hasClickListener = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.actionMasked == MotionEvent.ACTION_DOWN){
            longPressed = false
        }
        // Without a view-level listener every touch is consumed here: a hit on a ClickableSpan
        // returns true, anything else returns false, and the superclass is never called, so the
        // LinkMovementMethod the builder installs does not see these events.
        if (event != null && !hasClickListener) {
            val text = text
            if (text is SpannableString) {
                val action = event.action
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    var x = event.x.toInt()
                    var y = event.y.toInt()
                    // Converts view coordinates into layout coordinates: with total left padding
                    // 20 and scrollX 0, a touch at x=120 maps to x=100 inside the text layout.
                    x -= totalPaddingLeft
                    y -= totalPaddingTop
                    x += scrollX
                    y += scrollY
                    val layout = layout
                    val line = layout.getLineForVertical(y)
                    val offset = layout.getOffsetForHorizontal(line, x.toFloat())
                    // A zero-width query returns the ClickableSpans at the character offset under
                    // the finger; only the first one is acted on.
                    val link = text.getSpans(offset, offset, ClickableSpan::class.java)
                    if (link.isNotEmpty()) {
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(this)
                        } else if (action == MotionEvent.ACTION_DOWN) {
                            // On press the span's range is selected and highlighted; the click
                            // itself fires only on release.
                            Selection.setSelection(
                                    text as Spannable, text.getSpanStart(link[0]),
                                    text.getSpanEnd(link[0]))
                        }
                        return true
                    }
                }
            }
            return false
        }
        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean {
        // After a long press this returns false, so the release that ends it does not also run the
        // click listener.
        if (longPressed){
            return false
        }
        return super.performClick()
    }

    override fun performLongClick(): Boolean {
        longPressed = true
        return super.performLongClick()
    }

    override fun setOnClickListener(l: OnClickListener?) {
        // Any call, even one with a null listener, moves onTouchEvent to the superclass path for
        // the rest of the view's life.
        hasClickListener = true
        super.setOnClickListener(l)
    }

    override fun setOnLongClickListener(l: OnLongClickListener?) {
        hasClickListener = true
        super.setOnLongClickListener(l)
    }

    interface OnSpanClickListener {
        fun onSpanClick(item: ContentItem)
    }
}
