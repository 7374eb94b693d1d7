/*
 * Loads remote images and drawable resources into ImageViews through Glide, optionally with a
 * placeholder and a circle-crop or rounded-corner transform. Remote URLs pass through
 * buildGlideUrl, which makes them absolute with toAbsoluteUrl and attaches a fixed Referer header.
 * Each loader returns without doing anything when the context is null. loadImageOrHide also hides
 * the view when there is no context or URL. RequestOptions are built fresh on each call, and
 * createRoundedOptions hands them back to the caller instead of starting a load.
 */
package com.norvinor.website.util;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.norvinor.website.R;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.widget.transform.CircleCropTransform;
import com.norvinor.website.ui.widget.transform.CornersTransformation;
import com.norvinor.website.ui.widget.transform.RoundedCornersTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {

    /**
     * Wraps the absolute URL in a GlideUrl with a lazily built header set that holds only Referer,
     * so every load made through this method sends the same referer.
     */
    public static GlideUrl buildGlideUrl(String url) {
        return new GlideUrl(toAbsoluteUrl(url),
                new LazyHeaders.Builder()
                        .addHeader("Referer", "http://www.gamesite.example/")
                        .build());
    }

    /**
     * Null or empty input becomes a single space rather than null. A URL containing "http:" or
     * "https:" anywhere is kept as is. Anything else is treated as a path and prefixed with
     * AppPreferences.getImageHost(), so "/img/a.png" becomes that host followed by "/img/a.png".
     */
    public static String toAbsoluteUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return " ";
        }
        return (url.contains("http:") || url.contains("https:")) ? url : (AppPreferences.getImageHost() + url);
    }

    public static void loadImage(@Nullable Context context,
                                 String url,
                                 ImageView imageView) {
        if (context == null) {
            return;
        }
        Glide.with(context)
                .load(buildGlideUrl(url))
                .into(imageView);
    }

    /**
     * Works like loadImage but shows placeholderResId until the request completes.
     */
    public static void loadImageWithPlaceholder(@Nullable Context context,
                                                String url,
                                                ImageView imageView,
                                                @DrawableRes int placeholderResId) {
        if (context == null) {
            return;
        }
        Glide.with(context)
                .load(buildGlideUrl(url))
                .apply(new RequestOptions().placeholder(placeholderResId))
                .into(imageView);
    }

    /**
     * Loads a drawable resource id directly, so no URL rewriting or Referer header applies.
     */
    public static void loadResourceImage(@Nullable Context context,
                                         @DrawableRes int resId,
                                         ImageView imageView) {
        if (context == null) {
            return;
        }
        Glide.with(context)
                .load(resId)
                .into(imageView);
    }

    /**
     * The radius goes straight to CornersTransformation, together with a fixed second argument of
     * 0.
     */
    public static void loadImageWithRadius(Context context,
                                           String url,
                                           ImageView imageView,
                                           int radius) {
        if (context == null) {
            return;
        }
        Glide.with(context)
                .load(buildGlideUrl(url))
                .apply(new RequestOptions()
                        .transform(new CornersTransformation(radius, 0)))
                .into(imageView);
    }

    /**
     * Circle-cropped load that always shows R.drawable.ic_hold_120 while loading;
     * loadPlaceholderCroppedImage is the same but takes a placeholder from the caller.
     */
    public static void loadPlaceholderImage(@Nullable Context context, String url, ImageView imageView) {
        if (context == null) {
            return;
        }
        Glide.with(context)
                .load(buildGlideUrl(url))
                .apply(new RequestOptions()
                        .placeholder(R.drawable.ic_hold_120)
                        .transform(new CircleCropTransform()))
                .into(imageView);
    }

    public static void loadPlaceholderCroppedImage(@Nullable Context context, String url, ImageView imageView, @DrawableRes int placeholderResId) {
        if (context == null) {
            return;
        }
        Glide.with(context)
                .load(buildGlideUrl(url))
                .apply(new RequestOptions()
                        .placeholder(placeholderResId)
                        .transform(new CircleCropTransform()))
                .into(imageView);
    }


    /**
     * Rounds the corners with RoundedCornersTransform and its boolean flag set to true, the same
     * form createRoundedOptions uses.
     */
    public static void loadRoundedImage(@Nullable Context context,
                                        String url,
                                        ImageView imageView,
                                        @DrawableRes int placeholderResId,
                                        int radius) {
        if (context == null) {
            return;
        }
        Glide.with(context)
                .load(buildGlideUrl(url))
                .apply(new RequestOptions()
                        .placeholder(placeholderResId)
                        .transform(new RoundedCornersTransform(radius, true)))
                .into(imageView);
    }


    /**
     * Circle crop with a ring: borderWidth and borderColor are handed to CircleCropTransform.
     */
    public static void loadBorderedImage(@Nullable Context context,
                                         String url,
                                         ImageView imageView,
                                         @DrawableRes int placeholderResId,
                                         int borderWidth,
                                         @ColorInt int borderColor) {
        if (context == null) {
            return;
        }
        Glide.with(context)
                .load(buildGlideUrl(url))
                .apply(new RequestOptions()
                        .placeholder(placeholderResId)
                        .transform(new CircleCropTransform(borderWidth, borderColor)))
                .into(imageView);
    }

    /**
     * A null view returns first, so the later setVisibility calls cannot throw. Visibility is set
     * back to VISIBLE before loading because an earlier call on the same view may have left it
     * GONE. A null or empty URL hides the view.
     */
    public static void loadImageOrHide(@Nullable Context context, String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }


        if (context == null) {
            imageView.setVisibility(View.GONE);
            return;
        }

        if (TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(buildGlideUrl(url))
                    .into(imageView);
        }
    }

    /**
     * dpValue is passed to RoundedCornersTransform unchanged, whereas createRoundedOptions
     * converts its value with DensityUtils.dpToPx first.
     */
    public static void loadCornerImage(@Nullable Context context,
                                       String url,
                                       ImageView imageView,
                                       @DrawableRes int placeholderResId,
                                       int dpValue) {
        if (context == null) {
            return;
        }
        Glide.with(context)
                .load(buildGlideUrl(url))
                .apply(new RequestOptions()
                        .placeholder(placeholderResId)
                        .transform(new RoundedCornersTransform(dpValue))
                )
                .into(imageView);
    }

    /**
     * The resource is its own placeholder and is loaded directly, without buildGlideUrl or the
     * Referer header.
     */
    public static void loadResourceCornerImage(@Nullable Context context,
                                               @DrawableRes int resId,
                                               ImageView imageView,
                                               int dpValue) {
        if (context == null) {
            return;
        }
        Glide.with(context)
                .load(resId)
                .apply(new RequestOptions()
                        .placeholder(resId)
                        .transform(new RoundedCornersTransform(dpValue))
                )
                .into(imageView);
    }

    /**
     * Returns options rather than starting a load, so the caller applies them to its own Glide
     * request. dpValue is converted to pixels with DensityUtils.dpToPx before the transform is
     * built, and unlike the loaders this does not check the context for null.
     */
    public static RequestOptions createRoundedOptions(Context context, @DrawableRes int placeholderResId, float dpValue) {
        return new RequestOptions()
                .placeholder(placeholderResId)
                .transform(new RoundedCornersTransform(DensityUtils.dpToPx(context, dpValue), true));
    }

    /**
     * Rounded corners plus a border: dpValue, borderWidth and borderColor all go to the
     * three-argument RoundedCornersTransform, and dpValue is not converted.
     */
    public static void loadCustomBorderedImage(@Nullable Context context,
                                               String url,
                                               ImageView imageView,
                                               @DrawableRes int placeholderResId,
                                               int dpValue,
                                               int borderWidth,
                                               @ColorInt int borderColor) {
        if (context == null) {
            return;
        }
        Glide.with(context)
                .load(buildGlideUrl(url))
                .apply(new RequestOptions()
                        .placeholder(placeholderResId)
                        .transform(new RoundedCornersTransform(dpValue, borderWidth, borderColor))
                )
                .into(imageView);
    }

}
