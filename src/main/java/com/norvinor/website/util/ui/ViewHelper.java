/*
 * Finds the Activity behind a View's context so that helpers can act on the screen when all they
 * hold is a view.
 */
package com.norvinor.website.util.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * View helpers that need the activity a view belongs to.
 */
public class ViewHelper {

    /**
     * Finds the activity behind a view's context.
     */
    public static class ViewHelperTarget {

        /**
         * The activity the view lives in, unwrapping context wrappers; null when there is none
         * (e.g. a view made with the application context).
         */
        public static Activity getActivity(View view) {
            if (view == null) {
                return null;
            }
            Context context = view.getContext();
            // Activity is itself a ContextWrapper, so it is checked inside the loop; e.g. a
            // ContextThemeWrapper around an activity is unwrapped once and the activity returned.
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                // The loop ends on a base context that is not a wrapper, or on null, which fails
                // instanceof, and then null is returned.
                context = ((ContextWrapper) context).getBaseContext();
            }
            return null;
        }
    }
}
