/*
 * Receives a bitmap loaded by Glide and shows it in imageView. It then starts Palette generation
 * with a CoverPaletteListener built from this target, which reads textView back from this object
 * to colour it. Any exception is printed and swallowed, so a failed bind leaves the views as they
 * were.
 */
package com.norvinor.website.ui.adapter;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class CoverImageTarget extends SimpleTarget<Bitmap> {

    final ImageView imageView;
    final TextView textView;

    CoverImageTarget(ImageView imageView, TextView textView) {
        this.imageView = imageView;
        this.textView = textView;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        try {
            imageView.setImageBitmap(resource);
            // Palette works asynchronously, so textView is coloured after this method has already
            // returned.
            Palette.from(resource).generate(new CoverPaletteListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
