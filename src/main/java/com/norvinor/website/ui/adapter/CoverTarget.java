/*
 * Glide target that puts a loaded bitmap into the cover ImageView and then starts asynchronous
 * Palette generation on it, passing itself, with its coverView and coverBg fields, to
 * CoverPaletteListener.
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

class CoverTarget extends SimpleTarget<Bitmap> {
    final TextView coverBg;
    final ImageView coverView;

    CoverTarget(SubjectAdapter2 subjectAdapter2, ImageView cover, TextView coverBg){
        this.coverView = cover;
        this.coverBg = coverBg;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        coverView.setImageBitmap(resource);
        Palette.from(resource).generate(new CoverPaletteListener(this));
    }
}
