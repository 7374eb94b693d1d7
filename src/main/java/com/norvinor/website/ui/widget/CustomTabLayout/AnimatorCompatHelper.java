/*
 * Builds ValueAnimatorCompat instances, wrapping the platform ValueAnimator on API 12 and later
 * and a Handler-driven manual animator on older versions.
 */
package com.norvinor.website.ui.widget.CustomTabLayout;

import android.os.Build;

class AnimatorCompatHelper {

    static final ValueAnimatorCompat.ImplFactory IMPL = new ValueAnimatorCompat.ImplFactory() {
        @Override
        public ValueAnimatorCompat create() {
            return new ValueAnimatorCompat(Build.VERSION.SDK_INT >= 12
                    ? new ValueAnimatorImpl()
                    : new ManualValueAnimatorImpl());
        }
    };

    static ValueAnimatorCompat createAnimator() {
        return IMPL.create();
    }

}
