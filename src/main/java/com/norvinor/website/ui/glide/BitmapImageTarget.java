/*
 * Base for Glide bitmap targets that must remember which ImageView and which model a load was for.
 * Both are fixed at construction and only read back through the getters, and the bitmap callbacks
 * are left to subclasses.
 */
package com.norvinor.website.ui.glide;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomTarget;

/**
 * Glide target for a bitmap that belongs to an ImageView; it keeps the view and the model it was
 * loaded from, so the subclass can load the model again into the view once the bitmap's size is
 * known.
 */
public abstract class BitmapImageTarget extends CustomTarget<Bitmap> {

    private final ImageView imageView;
    private final Object model;

    public BitmapImageTarget(ImageView imageView, Object model) {
        this.imageView = imageView;
        this.model = model;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public Object getModel() {
        return model;
    }
}
