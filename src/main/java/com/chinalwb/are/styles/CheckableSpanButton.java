/*
 * Base of the toggle buttons that keep one span type over the text. Subclasses make the span and
 * hold the checked state and the icon, while onTextChanged does the span work for a changed or
 * selected range.
 */
package com.chinalwb.are.styles;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.widget.ImageView;

/**
 * A toggle button for one character style span E. While checked, text typed (or the selection
 * when the button is toggled) is covered with the span; while unchecked, the span is taken off
 * that range.
 */
public abstract class CheckableSpanButton<E> {

    protected Context context;

    public CheckableSpanButton(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract E createSpan();

    public abstract boolean isChecked();

    public abstract void setChecked(boolean checked);

    public abstract ImageView getImageView();

    /**
     * Applies the checked state to start..end of the editable. An empty range changes nothing.
     */
    @SuppressWarnings("unchecked")
    public void onTextChanged(Editable editable, int start, int end) {
        // Null text, an empty or reversed range, and a range outside the text are all ignored.
        if (editable == null || start >= end || start < 0 || end > editable.length()) {
            return;
        }
        E probe = createSpan();
        // The fresh span also serves as the key for getSpans, which then matches spans of its
        // runtime class.
        Class<E> spanClass = (Class<E>) probe.getClass();
        if (isChecked()) {
            // Joins with a span ending at start, so typing goes on extending one span.
            E[] spans = editable.getSpans(start, end, spanClass);
            int newStart = start;
            int newEnd = end;
            for (E span : spans) {
                newStart = Math.min(newStart, editable.getSpanStart(span));
                newEnd = Math.max(newEnd, editable.getSpanEnd(span));
                editable.removeSpan(span);
            }
            // A non-empty query skips spans that only touch its edges, so this point query catches
            // a span ending exactly at start: span 0..5 and new text 5..7 become one span 0..7.
            E[] before = editable.getSpans(start, start, spanClass);
            for (E span : before) {
                newStart = Math.min(newStart, editable.getSpanStart(span));
                editable.removeSpan(span);
            }
            // The end is inclusive, so text typed right after the span makes it grow.
            editable.setSpan(probe, newStart, newEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            E[] spans = editable.getSpans(start, end, spanClass);
            for (E span : spans) {
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                editable.removeSpan(span);
                // Each span over the range is cut out there, and its outer parts come back as new
                // spans: span 0..10 and range 3..6 leave 0..3 and 6..10.
                if (spanStart < start) {
                    editable.setSpan(createSpan(), spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                if (spanEnd > end) {
                    editable.setSpan(createSpan(), end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }
    }
}
