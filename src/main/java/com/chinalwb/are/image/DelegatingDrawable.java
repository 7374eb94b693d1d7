/*
 * Placeholder drawable that paints whichever drawable is later set through setWrapped, and nothing
 * until then, so one instance can stay in the text while its image loads.
 */
package com.chinalwb.are.image;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DelegatingDrawable extends BitmapDrawable {

    /**
     * the actual drawable
     */
    private Drawable wrapped;

    public void setWrapped(Drawable drawable) {
        this.wrapped = drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        if (wrapped != null) {
            wrapped.draw(canvas);
        }
    }
}
