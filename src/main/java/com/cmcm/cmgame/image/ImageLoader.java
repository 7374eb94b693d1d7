/*
 * Static wrappers around Glide that skip the request when the context or view is null. One
 * overload uses a single drawable as both placeholder and error image.
 */
package com.cmcm.cmgame.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads game icons and ad images into image views (Glide).
 */
public class ImageLoader {

    public static void load(Context context, String url, ImageView imageView) {
        // Glide.with refuses a null context, so the call is skipped instead of throwing.
        if (context == null || imageView == null) {
            return;
        }
        // Glide.with ties the request to the context's lifecycle, so an activity context cancels
        // the load when that activity is destroyed.
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * The placeholder shows until the image arrives, and stays when it cannot be loaded.
     */
    public static void load(Context context, String url, ImageView imageView, int placeholder) {
        if (context == null || imageView == null) {
            return;
        }
        Glide.with(context).load(url)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                .into(imageView);
    }
}
