/*
 * Adds nothing to ExpandTextView: each of the three constructors passes its arguments unchanged to
 * the matching superclass constructor, so all drawing, attributes and state come from
 * ExpandTextView.
 */
package com.norvinor.website.ui.widget.CustomView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The uploader line of the game detail: behaves as ExpandTextView.
 */
public class ExpandTextView1 extends ExpandTextView {

    public ExpandTextView1(Context context) {
        super(context);
    }

    public ExpandTextView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandTextView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
