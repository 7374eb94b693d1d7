/*
 * Gives animations one API whatever platform animator sits underneath. Each public method forwards
 * to a ValueAnimatorCompatImpl passed in at construction, which AnimatorCompatHelper picks by API
 * level. Listeners registered here are wrapped in the impl's argument-free callback types. The
 * wrappers hand back this facade, so callers read getFraction or getIntValue from the same object
 * they configured. Calls go in the order the impl needs: set values, duration and interpolator,
 * add listeners, then start.
 */
package com.norvinor.website.ui.widget.CustomTabLayout;

import android.support.annotation.NonNull;
import android.view.animation.Interpolator;

class ValueAnimatorCompat {
    interface AnimatorListener {
        public void onStart(ValueAnimatorCompat animation);
        public void onCancel(ValueAnimatorCompat animation);
        public void onEnd(ValueAnimatorCompat animation);
    }

    /**
     * Empty implementation so callers can override only the callbacks they need.
     */
    static class NoOpAnimatorListener implements AnimatorListener {
        @Override
        public void onStart(ValueAnimatorCompat animation) {}
        @Override
        public void onCancel(ValueAnimatorCompat animation) {}
        @Override
        public void onEnd(ValueAnimatorCompat animation) {}
    }

    /**
     * A factory for creating {@link ValueAnimatorCompat} instances.
     */
    static interface ImplFactory {
        @NonNull
        ValueAnimatorCompat create();
    }

    /**
     * A listener callback interface for compat animations.
     * @see ValueAnimatorCompat#addUpdateListener(AnimatorUpdateListener)
     */
    interface AnimatorUpdateListener {
        /**
         * Notification of an animation update to listeners of an animator.
         */
        public void onUpdate(ValueAnimatorCompat animator);
    }

    /**
     * Contract both back ends implement. Callbacks take no arguments because the facade adds the
     * animator reference when it wraps them.
     */
    abstract static class ValueAnimatorCompatImpl {
        /**
         * A listener callback interface for compat animations.
         * @see ValueAnimatorCompat#addListener(AnimatorListener)
         */
        interface AnimatorStateListener {
            void onStart();
            void onCancel();
            void onEnd();
        }

        /**
         * A listener callback interface for compat animations.
         * @see ValueAnimatorCompat#addUpdateListener(AnimatorUpdateListener)
         */
        interface ImplUpdateListener {
            void onUpdate();
        }

        abstract void setInterpolator(Interpolator interpolator);
        abstract float getFraction();
        abstract int getIntValue();
        abstract long getDuration();
        abstract boolean isRunning();
        abstract void start();
        abstract void addUpdateListener(ImplUpdateListener animatorUpdateListener);
        abstract void addListener(AnimatorStateListener animatorListener);
        abstract void setIntValues(int from, int to);
        abstract void setFloatValues(float from, float to);
        abstract void setDuration(long duration);
        abstract void cancel();
    }

    /**
     * The chosen back end. It never changes after construction, so every call on this object
     * reaches the same implementation.
     */
    private final ValueAnimatorCompatImpl animator;

    /**
     * Package-private, so instances normally come from AnimatorCompatHelper.createAnimator, which
     * supplies the impl.
     */
    ValueAnimatorCompat(ValueAnimatorCompatImpl impl) {
        animator = impl;
    }

    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public float getFraction() {
        return animator.getFraction();
    }

    public int getIntValue() {
        return animator.getIntValue();
    }

    public long getDuration() {
        return animator.getDuration();
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    public void start() {
        animator.start();
    }

    /**
     * The anonymous wrapper captures ValueAnimatorCompat.this, so the callback gets the facade and
     * not the impl. A null listener is passed to the impl as-is.
     */
    public void addUpdateListener(final AnimatorUpdateListener updateListener) {
        if (updateListener != null) {
            animator.addUpdateListener(new ValueAnimatorCompatImpl.ImplUpdateListener() {
                @Override
                public void onUpdate() {
                    updateListener.onUpdate(ValueAnimatorCompat.this);
                }
            });
        } else {
            animator.addUpdateListener(null);
        }
    }

    /**
     * Each of the three state callbacks is forwarded one-to-one with the facade added, so callback
     * order is whatever the impl produces.
     */
    public void addListener(final AnimatorListener listener) {
        if (listener != null) {
            animator.addListener(new ValueAnimatorCompatImpl.AnimatorStateListener() {
                @Override
                public void onStart() {
                    listener.onStart(ValueAnimatorCompat.this);
                }

                @Override
                public void onCancel() {
                    listener.onCancel(ValueAnimatorCompat.this);
                }

                @Override
                public void onEnd() {
                    listener.onEnd(ValueAnimatorCompat.this);
                }
            });
        } else {
            animator.addListener(null);
        }
    }

    public void setIntValues(int from, int to) {
        animator.setIntValues(from, to);
    }

    public void setFloatValues(float from, float to) {
        animator.setFloatValues(from, to);
    }

    public void setDuration(long duration) {
        animator.setDuration(duration);
    }

    public void cancel() {
        animator.cancel();
    }
}
