/*
 * Binding setter that hands the drawable straight to View.setBackground, where a null drawable
 * clears the background.
 */
package android.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The background setter of the data-binding adapters library (not served with library 1.3.1).
 */
public class ViewBindingAdapter {

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
