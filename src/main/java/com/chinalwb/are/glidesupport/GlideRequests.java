/*
 * Wraps the Glide request manager of one context, obtained once in the constructor, and hands out
 * fresh request builders from it: asBitmap for decoding to a Bitmap, and load for a Drawable of
 * the given model.
 */
package com.chinalwb.are.glidesupport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * The editor's Glide entry: the request manager of one context.
 */
public class GlideRequests {

    private final RequestManager requestManager;

    public GlideRequests(Context context) {
        this.requestManager = Glide.with(context);
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return requestManager.asBitmap();
    }

    public RequestBuilder<Drawable> load(@Nullable Object model) {
        return requestManager.load(model);
    }
}
