/*
 * Receives a bitmap loaded by Glide for an emulator cover and puts it in imageView. It then hands
 * itself to an EmuCoverPaletteListener, which later reads textView from this object to set that
 * view's background. Exceptions from either step are printed and ignored.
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

class EmuCoverImageTarget extends SimpleTarget<Bitmap> {

    final ImageView imageView;
    final TextView textView;

    EmuCoverImageTarget(ImageView imageView, TextView textView) {
        this.imageView = imageView;
        this.textView = textView;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        try {
            imageView.setImageBitmap(resource);
            // Generation runs off the calling thread, and the listener is called back once the
            // swatches are ready.
            Palette.from(resource).generate(new EmuCoverPaletteListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
