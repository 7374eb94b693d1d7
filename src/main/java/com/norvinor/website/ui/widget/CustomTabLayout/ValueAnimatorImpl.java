/*
 * Backs ValueAnimatorCompat with a platform ValueAnimator on API 12 and later. Each call forwards
 * to the one private animator. Listener adapters turn the platform callbacks into the compat
 * interfaces' argument-free callbacks, so the platform's ordering, timing and threading apply
 * unchanged.
 */
package com.norvinor.website.ui.widget.CustomTabLayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.support.annotation.RequiresApi;
import android.view.animation.Interpolator;

@TargetApi(12)
@RequiresApi(12)
class ValueAnimatorImpl extends ValueAnimatorCompat.ValueAnimatorCompatImpl {
    private final ValueAnimator animator = new ValueAnimator();

    @Override
    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    @Override
    public float getFraction() {
        // The platform returns the fraction after the interpolator, which matches what the manual
        // implementation reports.
        return animator.getAnimatedFraction();
    }

    @Override
    public int getIntValue() {
        // getAnimatedValue returns an Object, which here holds a boxed Integer after setIntValues.
        // The cast unboxes it.
        return (int) animator.getAnimatedValue();
    }

    @Override
    public long getDuration() {
        return animator.getDuration();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public void addUpdateListener(final ImplUpdateListener updateListener) {
        // Each call registers a new platform listener. The platform ValueAnimator argument is not
        // passed on, because the facade supplies its own reference.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                updateListener.onUpdate();
            }
        });
    }

    @Override
    public void addListener(final AnimatorStateListener listener) {
        // The adapter lets only start, cancel and end be overridden. Repeat events are not
        // forwarded. The platform calls onAnimationEnd after onAnimationCancel, so a cancel
        // reaches the listener as onCancel and then onEnd.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onCancel();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onEnd();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                listener.onStart();
            }
        });
    }

    @Override
    public void setIntValues(int from, int to) {
        animator.setIntValues(from, to);
    }

    @Override
    public void setFloatValues(float from, float to) {
        animator.setFloatValues(from, to);
    }

    @Override
    public void setDuration(long duration) {
        animator.setDuration(duration);
    }

    @Override
    public void cancel() {
        animator.cancel();
    }
}
