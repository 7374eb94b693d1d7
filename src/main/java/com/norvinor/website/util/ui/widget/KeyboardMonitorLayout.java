/*
 * Relative layout that infers whether the soft keyboard is shown from changes in its own height. A
 * shrink of between 100 and 380 dp reports the keyboard as shown, and a growth within that range
 * reports it as hidden. The result is cached in keyboardShown, so the listener hears each state
 * only once per change. Width changes play no part.
 */
package com.norvinor.website.util.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KeyboardMonitorLayout extends RelativeLayout {

    public KeyboardMonitorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KeyboardMonitorLayout(Context context) {
        super(context);
    }

    public KeyboardMonitorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    interface KeyboardListener {
        void onVisibilityChanged(boolean isShow);
    }

    private boolean keyboardShown = false;
    private KeyboardListener keyboardListener = null;
    private boolean ignoreFirstLayout = true;

    public boolean getKeyboardShow() {
        return keyboardShown;
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        // The first size change comes from the initial layout, so it is skipped.
        if (ignoreFirstLayout) {
            ignoreFirstLayout = false;
            return;
        }
        final float dipMin = 100 * getResources().getDisplayMetrics().density;
        final float dipMax = 380 * getResources().getDisplayMetrics().density;

        // keyboardShown is updated only while a listener is set.
        if (keyboardListener != null) {
            int duration = yOld - yNew;
            // Both bounds are exclusive. Example at density 2: the range is 200 to 760px. A drop
            // from 1800 to 1200 is 600 and counts as shown, while a drop of 800 is ignored.
            if (duration > dipMin && duration < dipMax) {
                if (keyboardShown) {
                    return;
                }
                keyboardShown = true;
                keyboardListener.onVisibilityChanged(true);
            } else {
                duration = yNew - yOld;
                if (duration > dipMin && duration < dipMax) {
                    if (!keyboardShown) {
                        return;
                    }
                    keyboardShown = false;
                    keyboardListener.onVisibilityChanged(false);
                }
            }
        }
    }

    public void setOnKeyboardChangedListener (KeyboardListener listener) {
        keyboardListener = listener;
    }
}
