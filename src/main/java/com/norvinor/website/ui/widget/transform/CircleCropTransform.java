/*
 * Extends Glide's BitmapTransformation: circleCrop produces the round bitmap, and an optional
 * stroke is painted on it. equals, hashCode and updateDiskCacheKey all use the border width in
 * pixels and the colour, so Glide keeps different borders apart in its memory and disk caches.
 */
package com.norvinor.website.ui.widget.transform;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transform: crops the image to a circle (an avatar), optionally with a ring of the given
 * width (dp) and colour.
 */
public class CircleCropTransform extends BitmapTransformation {

    private static final String ID = "com.norvinor.website.ui.widget.transform.CircleCropTransform";

    private final float borderWidthPx;
    private final int borderColor;

    public CircleCropTransform() {
        // A zero width returns the plain crop, so the colour is unused in that case.
        this(0, 0);
    }

    public CircleCropTransform(int borderWidthDp, int borderColor) {
        // The system density is used, so no Context is needed to build the transform.
        this.borderWidthPx = borderWidthDp * Resources.getSystem().getDisplayMetrics().density;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        if (borderWidthPx <= 0) {
            return circle;
        }
        Canvas canvas = new Canvas(circle);
        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(borderWidthPx);
        border.setColor(borderColor);
        float size = Math.min(circle.getWidth(), circle.getHeight());
        // The stroke is centred half its width inside the edge so it stays within the bitmap. With
        // a size of 100 px and a 4 px border, radius 48 draws from 46 to 50.
        canvas.drawCircle(circle.getWidth() / 2f, circle.getHeight() / 2f, size / 2f - borderWidthPx / 2f, border);
        return circle;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleCropTransform && ((CircleCropTransform) o).borderWidthPx == borderWidthPx
                && ((CircleCropTransform) o).borderColor == borderColor;
    }

    @Override
    public int hashCode() {
        // The hash and the cache key use the same string, for example the ID followed by 6.0/ and
        // the colour for a 2 dp border at density 3.
        return (ID + borderWidthPx + "/" + borderColor).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + borderWidthPx + "/" + borderColor).getBytes(Charset.forName("UTF-8")));
    }
}
