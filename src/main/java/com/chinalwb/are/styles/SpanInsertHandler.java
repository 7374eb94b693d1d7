/*
 * Base of the insert buttons. Subclasses hold the state, the icon and the change hook, and call
 * afterInsert once their span text is in, which trims bold away from the inserted range.
 */
package com.chinalwb.are.styles;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.widget.ImageView;

import com.chinalwb.are.span.AreBoldSpan;

/**
 * Base of the insert buttons: each inserts one kind of span into the editor. After an insert the
 * inserted range is cleared of bold, so text typed next to the span starts plain.
 */
public abstract class SpanInsertHandler {

    protected Context context;

    public SpanInsertHandler(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void setChecked(boolean checked);

    public abstract ImageView getImageView();

    public abstract void onTextChanged(Editable editable, int start, int end);

    /**
     * Called by the buttons after they replaced a range of the editable with their span text.
     */
    protected void afterInsert(Editable editable, int start, int end) {
        applySpans(editable, start, end);
    }

    /**
     * Removes bold reaching into start..end, so the inserted spans draw in their own style.
     */
    protected void applySpans(Editable editable, int start, int end) {
        // Null text, a reversed range, or a range outside the text is ignored; an empty range is
        // still handled.
        if (editable == null || start < 0 || end > editable.length() || start > end) {
            return;
        }
        // A bold span with an inclusive end that ended where the insert went has grown over the
        // inserted text, and cutting it back keeps the insert plain: bold 0..4 with text put in at
        // 4..6 leaves bold 0..4.
        AreBoldSpan[] boldSpans = editable.getSpans(start, end, AreBoldSpan.class);
        for (AreBoldSpan span : boldSpans) {
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            editable.removeSpan(span);
            // Bold before the inserted range stays bold.
            if (spanStart < start) {
                editable.setSpan(new AreBoldSpan(), spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            // Bold reaching past the range keeps the part after it, as a new span starting at end.
            if (spanEnd > end) {
                editable.setSpan(new AreBoldSpan(), end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
    }
}
