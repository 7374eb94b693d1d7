/*
 * Adds no behaviour of its own: each constructor passes its arguments straight to
 * ProgressButtonColor, where drawing and progress are handled.
 */
package com.norvinor.website.ui.widget.CustomView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The large download button of the detail screens; draws and behaves as ProgressButtonColor.
 */
public class DownloadButton extends ProgressButtonColor {

    public DownloadButton(Context context) {
        super(context);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
