/*
 * Rotates a bitmap through Glide's TransformationUtils.rotateImage and does not use the requested
 * output size. The degrees value both drives the rotation and forms the cache identity in equals,
 * hashCode and the disk key.
 */
package com.norvinor.website.ui.widget.transform;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transform: turns the image by the given degrees (e.g. 90 for a landscape screenshot shown
 * upright).
 */
public class RotateTransform extends BitmapTransformation {

    private static final String ID = "com.norvinor.website.ui.widget.transform.RotateTransform";

    private final float degrees;

    public RotateTransform(float degrees) {
        this.degrees = degrees;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The cast truncates toward zero, so 90.7 rotates by 90 and -45.5 rotates by -45.
        return TransformationUtils.rotateImage(toTransform, (int) degrees);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RotateTransform && ((RotateTransform) o).degrees == degrees;
    }

    @Override
    public int hashCode() {
        return (ID + degrees).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key text is ID followed by the float's string form, so 90 gives a key ending in
        // "90.0".
        messageDigest.update((ID + degrees).getBytes(Charset.forName("UTF-8")));
    }
}
