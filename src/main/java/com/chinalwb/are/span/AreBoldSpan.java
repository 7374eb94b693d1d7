/*
 * StyleSpan fixed to Typeface.BOLD, so bold ranges can be found by this class alone.
 */
package com.chinalwb.are.span;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

public class AreBoldSpan extends StyleSpan {
    public AreBoldSpan() {
        super(Typeface.BOLD);
    }
}
