/*
 * Inline image span built from a bitmap, a drawable or a drawable resource id, and written out as
 * [img]source[/img]. Drawing reuses a drawable held through a weak reference and calls
 * ImageSpan.getDrawable again only once the old drawable has been collected. When no source string
 * was given, as with the resource constructor, the source is built from the resource id instead.
 */
package com.chinalwb.are.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class AreImageSpan extends ImageSpan implements MarkupSource {

    private Context context;
    private WeakReference<Drawable> cachedDrawableRef;
    private int emojiRes;

    public enum ImageType {
        URL, RES
    }

    private String source;

    public AreImageSpan(Context context, Bitmap bitmap, String source) {
        super(context, bitmap, ALIGN_BASELINE);
        this.context = context;
        this.source = source;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = this.getCachedDrawable();
        canvas.save();
        // Shifts the drawable up so that its bottom sits on the baseline y; for example, y=40 with
        // a bounds bottom of 30 translates by 10.
        int i = y - drawable.getBounds().bottom;
        canvas.translate(x, i);
        drawable.draw(canvas);
        canvas.restore();
    }

    private Drawable getCachedDrawable() {
        WeakReference<Drawable> drawableRef = this.cachedDrawableRef;
        Drawable drawable = null;
        if (drawableRef != null) {
            drawable = drawableRef.get();
        }

        if (drawable == null) {
            drawable = getDrawable();
            cachedDrawableRef = new WeakReference<>(drawable);
        }

        return drawable;
    }

    @Override
    public String toMarkup() {
        return "[img]" + getSource() + "[/img]";
    }

    @Override
    public String getSource() {
        // Resource-based spans leave source null, so the id becomes emoji|<id>; for example, id 7
        // gives emoji|7.
        if (source != null) return source;
        return "emoji|" + emojiRes;
    }

    public AreImageSpan(Context context, Drawable drawable, String source) {
        super(drawable, source, ALIGN_BASELINE);
        this.context = context;
        this.source = source;
    }

    public AreImageSpan(Context context, @DrawableRes int emojiRes) {
        super(context, emojiRes, ALIGN_BASELINE);
        this.context = context;
        this.emojiRes = emojiRes;
    }
}
