/*
 * Both methods accept null for either view and act on the other alone. Showing makes the views
 * visible and starts a fresh endless rotation on the icon; hiding stops it and sets both views to
 * GONE, so the two calls are meant to be paired.
 */
package com.norvinor.website.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * The in-page loading spinner: a container (optional) made visible and an icon turning in place,
 * until hidden again.
 */
public class LoadingViewHelper {

    public static void showLoadingView(View container, View icon) {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
        if (icon != null) {
            icon.setVisibility(View.VISIBLE);
            // The pivot is at the icon's own centre (0.5, 0.5), so the icon turns in place.
            RotateAnimation rotate = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // One full turn per second, repeating forever at constant speed.
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            icon.startAnimation(rotate);
        }
    }

    public static void hideLoadingView(View container, View icon) {
        if (icon != null) {
            // Cleared before hiding so that the animation stops rather than just going unseen.
            icon.clearAnimation();
            icon.setVisibility(View.GONE);
        }
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }
}
