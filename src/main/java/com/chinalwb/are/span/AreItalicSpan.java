/*
 * StyleSpan fixed to Typeface.ITALIC, giving italic ranges a class of their own.
 */
package com.chinalwb.are.span;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

public class AreItalicSpan extends StyleSpan {
    public AreItalicSpan() {
        super(Typeface.ITALIC);
    }
}
