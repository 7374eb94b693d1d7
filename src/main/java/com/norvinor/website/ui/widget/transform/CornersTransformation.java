/*
 * Rounds an image in place. transform paints the source through a clamped bitmap shader onto a
 * pooled ARGB_8888 bitmap the same size as the source, filling only a rounded rectangle inset by
 * margin on every side. The shader is not moved, so each source pixel stays where it was and the
 * inset only trims the edges. equals, hashCode and updateDiskCacheKey are all built from radius
 * and margin, so Glide treats two instances with the same pair as one cached result.
 */
package com.norvinor.website.ui.widget.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transform: rounds the corners of the image as it is (no crop), with the given radius and
 * an inset margin, both in pixels.
 */
public class CornersTransformation extends BitmapTransformation {

    private static final String ID = "com.norvinor.website.ui.widget.transform.CornersTransformation";

    private final int radius;
    private final int margin;

    public CornersTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // With a 100x80 source and a margin of 5, the rounded rectangle spans 5,5 to 95,75, and
        // nothing is drawn outside it.
        canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CornersTransformation && ((CornersTransformation) o).radius == radius
                && ((CornersTransformation) o).margin == margin;
    }

    @Override
    public int hashCode() {
        return (ID + radius + "/" + margin).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius + "/" + margin).getBytes(Charset.forName("UTF-8")));
    }
}
