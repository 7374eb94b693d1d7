/*
 * Static helpers that load images into an ImageView through ImageLoader, always passing the view's
 * own context, and build rounded background drawables; every radius is given in dp and converted
 * to pixels before use.
 */
package com.norvinor.website.ui.viewmodel;

import com.norvinor.website.R;
import android.view.View;
import android.widget.ImageView;

import com.norvinor.core.graphics2.DrawableUtil;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.util.ImageLoader;

/**
 * 图片加载Binding
 */

public class ImageBindings {

    public static void loadResourceImage(ImageView imageView, int drawableResId) {
        ImageLoader.loadResourceImage(imageView.getContext(), drawableResId, imageView);
    }

    public static void loadUrlImage(ImageView imageView, String imageUrl) {
        ImageLoader.loadImage(imageView.getContext(), imageUrl, imageView);
    }

    public static void loadPlaceholderImage(ImageView imageView, String imageUrl) {
        // Uses R.color.placeholder_background as the placeholder while the URL loads.
        ImageLoader.loadImageWithPlaceholder(imageView.getContext(), imageUrl, imageView, R.color.placeholder_background);
    }

    public static void loadRoundedImage(ImageView imageView, String imageUrl, float radiusDp) {
        float radiusPx = DensityUtils.dpToPx(imageView.getContext(), radiusDp);
        // The pixel radius is truncated, not rounded, so 4.5 px becomes 4.
        ImageLoader.loadRoundedImage(imageView.getContext(), imageUrl, imageView, R.color.placeholder_background, (int) radiusPx);
    }

    public static void setRoundedBackground(View view, int color, float radiusDp) {
        // A color of 0 means "use the current skin color", so fully transparent black cannot be
        // requested here.
        if (color == 0) {
            color = AppPreferences.getSkinColorValue();
        }
        float radiusPx = DensityUtils.dpToPx(view.getContext(), radiusDp);
        view.setBackground(DrawableUtil.createRoundedDrawable(view.getContext(), color, radiusPx));
    }
}
