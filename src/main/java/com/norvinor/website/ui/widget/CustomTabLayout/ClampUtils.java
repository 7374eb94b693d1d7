/*
 * Bounds a float to the inclusive range low to high.
 */
package com.norvinor.website.ui.widget.CustomTabLayout;

class ClampUtils {
    static float clamp(float value, float low, float high) {
        if (value < low) return low;
        else if (value > high) return high;
        return value;
    }
}
