/*
 * Every entry point goes through touch. touch idles the main looper, asserts the view is shown and
 * sized, scrolls it into sight, and hit-tests the centre of its visible rectangle with under,
 * starting from the root view. within then requires the touched view and the target to share one
 * ancestor chain. Only tap clicks; longPress long-clicks whatever was touched, and seen only
 * asserts.
 */
package com.norvinor.website.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.ActionBarContainer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * A tap as a user makes it: on a view that is shown on the screen with a size (scrolled into
 * sight first), at its centre, where it lands on whatever is drawn there: the top-most view under
 * the finger, or the nearest view around it that takes taps, which clicks if it is enabled.
 */
public final class UserTaps {

    private UserTaps() {
    }

    public static void tap(View view) {
        touch(view, true);
    }

    /** A long press as a user makes it: on the view under the finger at the view's centre. */
    static void longPress(View view) {
        touch(view, false).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks that a user sees the view: shown on the screen with a size (scrolled into sight
     * first), and not covered, a touch at its centre landing on it or on a view around it.
     */
    static void seen(View view) {
        touch(view, false);
    }

    private static View touch(View view, boolean click) {
        assertNotNull("no such view", view);
        // Idling first lets pending layout and posted work finish before visibility and size are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view + " is not shown", view.isShown());
        assertTrue(view + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        // scrolled to, as a user scrolls a view into sight before touching it
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect shown = new Rect();
        // The rectangle is the visible part only, so a half-scrolled view is touched at the centre
        // of what shows.
        assertTrue(view + " is off the screen", view.getGlobalVisibleRect(shown));
        View[] row = new View[1];
        View touched = under(view.getRootView(), shown.centerX(), shown.centerY(), row);
        // The touched view may be an ancestor of the target, such as a clickable container or a
        // list, or a descendant that takes taps itself.
        assertTrue(view + " is covered by " + touched, touched != null && (within(touched, view) || within(view, touched)));
        if (!click) {
            return touched;
        }
        // row[0] is filled by under only when a list took the touch; its position and item id come
        // from the list's adapter.
        if (touched instanceof AdapterView && row[0] != null) {
            // a list's row: the list clicks the item
            AdapterView<?> list = (AdapterView<?>) touched;
            int position = list.getPositionForView(row[0]);
            list.performItemClick(row[0], position, list.getItemIdAtPosition(position));
        } else if (touched.isEnabled()) {
            touched.performClick();
        }
        // Runs whatever the click posted before the caller's next check.
        shadowOf(Looper.getMainLooper()).idle();
        return touched;
    }

    /**
     * The view that takes a touch at the screen point (x, y) under root, as the touch is handed
     * down: the top-most view there that takes taps, falling through those that don't; a list
     * takes it for the row under the finger (put in row[0]).
     */
    private static View under(View root, int x, int y, View[] row) {
        Rect bounds = new Rect();
        // Subtrees that are not visible, or that do not contain the point, return null so the
        // search falls through to views below.
        if (root.getVisibility() != View.VISIBLE || !root.getGlobalVisibleRect(bounds) || !bounds.contains(x, y)) {
            return null;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // Children are tried last to first, because later children are drawn on top.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                View taker = under(child, x, y, row);
                if (taker != null) {
                    return taker;
                }
                // A list child at the point that took no tap itself makes the list the taker, with
                // that child as the row.
                if (root instanceof AdapterView && child.getGlobalVisibleRect(bounds) && bounds.contains(x, y)) {
                    row[0] = child;
                    return root;
                }
            }
        }
        // an action bar eats every touch on it
        return root.isClickable() || root instanceof ActionBarContainer ? root : null;
    }

    /** Whether inner is outer or stands inside it. */
    private static boolean within(View inner, View outer) {
        // The walk stops when a parent is not a View, that is, above the root view.
        for (View v = inner; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == outer) {
                return true;
            }
        }
        return false;
    }

    /** Taps the shown text (or the nearest view around it that takes taps). */
    public static void tapText(View root, String text) {
        // find decides which view carries the text; tap then lands on it or on the clickable view
        // around it.
        View view = ForumTestSteps.find(root, text);
        assertNotNull("no shown text " + text, view);
        tap(view);
    }
}
