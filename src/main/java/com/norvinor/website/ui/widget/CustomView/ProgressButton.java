/*
 * Has no drawing or logic of its own. Every constructor forwards to ProgressButtonColor, so
 * states, progress, colours and text colouring all behave exactly as they do in that class.
 */
package com.norvinor.website.ui.widget.CustomView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Progress button used for the install/update actions and the storage bar of the app manager;
 * draws and behaves as ProgressButtonColor.
 */
public class ProgressButton extends ProgressButtonColor {

    public ProgressButton(Context context) {
        super(context);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
