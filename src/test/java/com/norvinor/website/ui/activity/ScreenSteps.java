package com.norvinor.website.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

/** A user's tap: on a view that is shown, with a size, on a phone-sized screen. */
final class ScreenSteps {

    private ScreenSteps() {
    }

    /** Lays the view's window out phone-sized, checks the view is shown with a size, and taps it. */
    static void tap(View view) {
        assertNotNull("no such view", view);
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertTrue("not shown: " + view, view.isShown());
        assertTrue("no size: " + view, view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
    }

    /** Taps the shown text (or the nearest view around it that takes taps). */
    static void tapText(View root, String text) {
        View view = ForumTestSteps.find(root, text);
        assertNotNull("no shown text " + text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        tap(view);
    }
}
