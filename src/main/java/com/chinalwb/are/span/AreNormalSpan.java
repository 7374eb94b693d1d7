/*
 * StyleSpan fixed to Typeface.NORMAL, giving plain-style ranges their own span class.
 */
package com.chinalwb.are.span;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

public class AreNormalSpan extends StyleSpan {
    public AreNormalSpan() {
        super(Typeface.NORMAL);
    }
}
