/*
 * Stand-in for the Leto mini-game platform SDK (com.leto.game.base, not on Maven Central), a plain
 * host-program stand-in. Image loading through Glide.
 */
package com.leto.game.base.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.leto.game.base.listener.IGlideLoadListener;

public class GlideUtil {
    public static void load(Context context, String url, ImageView imageView) {
        if (context == null || imageView == null) return;
        Glide.with(context).load(url).into(imageView);
    }

    /** Loads the image into the cache. */
    public static void load(Context context, String url) {
        if (context == null) return;
        Glide.with(context).load(url).preload();
    }

    public static void loadImageResource(Context context, String url, final IGlideLoadListener listener) {
        if (context == null) return;
        Glide.with(context).load(url).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                if (listener != null) listener.onResourceReady(resource);
            }
        });
    }
}
