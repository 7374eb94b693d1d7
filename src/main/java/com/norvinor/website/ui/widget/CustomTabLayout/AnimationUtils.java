/*
 * Linear interpolation of integers that rounds the scaled step: (0, 10, 0.26f) gives 3, and
 * fractions above 1 go past the end.
 */
package com.norvinor.website.ui.widget.CustomTabLayout;

/**
 * Interpolation between two values, used by the tab animators.
 */
class AnimationUtils {

    /**
     * The value a fraction of the way from start to end: (0, 100, 0.25f) gives 25.
     */
    static int lerp(int startValue, int endValue, float fraction) {
        return startValue + Math.round(fraction * (endValue - startValue));
    }
}
