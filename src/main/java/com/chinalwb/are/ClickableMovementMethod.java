/*
 * Adds span clicks to the arrow-key movement of an editable text, deciding on finger-up which
 * character was touched.
 */
package com.chinalwb.are;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method for the editor: a tap released on a ClickableSpan runs the span's onClick;
 * every other touch keeps the editing behaviour (cursor, selection).
 */
public class ClickableMovementMethod extends ArrowKeyMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Turns the touch point into layout coordinates by taking off the padding and adding
            // the scroll, so a scrolled view still hits the right line.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout != null) {
                int line = layout.getLineForVertical(y);
                int offset = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
                // Only the first span at the offset is clicked, and returning true keeps the super
                // method from moving the cursor for this tap.
                if (links.length > 0) {
                    links[0].onClick(widget);
                    return true;
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
