/*
 * Converts the screen width from pixels to dp using the display density.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes in dp.
 */
public class DensityUtil {

    public static float getWidthInDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: 1080 px wide at density 3.0 gives 360 dp.
        return metrics.widthPixels / metrics.density;
    }
}
