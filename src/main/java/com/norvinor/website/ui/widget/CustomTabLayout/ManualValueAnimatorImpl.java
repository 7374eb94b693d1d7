/*
 * Runs an animation on older platforms by polling the clock from main-thread Handler callbacks
 * instead of using the platform animator. start resets the fraction and begins a chain of ticks
 * posted about every 10 ms. Each tick turns elapsed time into an interpolated fraction, tells
 * update listeners, and, once the duration has passed, stops and tells state listeners it ended.
 * cancel breaks the chain by removing the pending callback. Listener lists are created lazily, so
 * a null list means nobody has registered.
 */
package com.norvinor.website.ui.widget.CustomTabLayout;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;

class ManualValueAnimatorImpl extends ValueAnimatorCompat.ValueAnimatorCompatImpl {

    private final int[] intValues = new int[2];
    private final float[] floatValues = new float[2];
    private long startTime;
    /**
     * Default duration in milliseconds, used when setDuration is never called.
     */
    private long duration = 200;
    private ArrayList<AnimatorStateListener> listeners;
    private ArrayList<ValueAnimatorCompat.ValueAnimatorCompatImpl.ImplUpdateListener> updateListeners;
    private float fraction;
    private Interpolator interpolator;
    private boolean running;

    private void notifyCancel() {
        if (listeners != null) {
            for (int i = 0, z = listeners.size(); i < z; i++) {
                listeners.get(i).onCancel();
            }
        }
    }

    private void notifyEnd() {
        if (listeners != null) {
            for (int i = 0, z = listeners.size(); i < z; i++) {
                listeners.get(i).onEnd();
            }
        }
    }


    private void notifyStart() {
        if (listeners != null) {
            for (int i = 0, z = listeners.size(); i < z; i++) {
                listeners.get(i).onStart();
            }
        }
    }

    private void notifyUpdate() {
        if (updateListeners != null) {
            for (int i = 0, z = updateListeners.size(); i < z; i++) {
                updateListeners.get(i).onUpdate();
            }
        }
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public float getFraction() {
        return fraction;
    }

    @Override
    public int getIntValue() {
        return AnimationUtils.lerp(intValues[0], intValues[1], getFraction());
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * A second start while running is ignored rather than restarting. A missing interpolator is
     * filled in here, so tick always eases the fraction.
     */
    @Override
    public void start() {
        if (running) {
            return;
        }
        if (interpolator == null) {
            interpolator = new AccelerateDecelerateInterpolator();
        }
        running = true;
        fraction = 0f;
        startTicker();
    }

    /**
     * Update listeners first see the reset fraction of 0 and then get onStart. The first tick is
     * posted 10 ms later, not run inline.
     */
    final void startTicker() {
        startTime = SystemClock.uptimeMillis();
        notifyUpdate();
        notifyStart();
        handler.postDelayed(frameRunnable, 10);
    }

    /**
     * Example: with duration 200 and 50 ms elapsed, t is 0.25 and the fraction is the
     * interpolator's value at 0.25. At 230 ms, t clamps to 1.0, listeners get a final update, and
     * then onEnd follows.
     */
    final void tick() {
        if (running) {
            float t = ClampUtils.clamp((float) (SystemClock.uptimeMillis() - startTime) / duration, 0.0f, 1.0f);
            fraction = (interpolator != null) ? interpolator.getInterpolation(t) : t;
            notifyUpdate();

            // The end check uses raw elapsed time, so the last update always carries the fraction
            // for t = 1.0 before onEnd.
            if ((SystemClock.uptimeMillis() - startTime) >= duration) {
                running = false;
                notifyEnd();
            }
        }

        // Reposting only while running ends the chain after onEnd or after a cancel between
        // frames.
        if (running) {
            handler.postDelayed(frameRunnable, 10);
        }
    }

    private final Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    @Override
    public void addListener(AnimatorStateListener animatorListener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(animatorListener);
    }

    @Override
    public void addUpdateListener(ImplUpdateListener animatorUpdateListener) {
        if (updateListeners == null) {
            updateListeners = new ArrayList<>();
        }
        updateListeners.add(animatorUpdateListener);
    }

    @Override
    public void setIntValues(int from, int to) {
        intValues[0] = from;
        intValues[1] = to;
    }

    @Override
    public void setFloatValues(float from, float to) {
        floatValues[0] = from;
        floatValues[1] = to;
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Listeners get onCancel and then onEnd, even if the animation was not running.
     */
    @Override
    public void cancel() {
        running = false;
        handler.removeCallbacks(frameRunnable);
        notifyCancel();
        notifyEnd();
    }

    /**
     * Static, so every instance posts to the same main-looper Handler, and tick and all listeners
     * run on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
}
