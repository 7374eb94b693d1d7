/*
 * Sets a TextView's text only when the text would really change, and otherwise leaves the view
 * untouched so its selection and cursor survive.
 */
package android.databinding.adapters;

import android.widget.TextView;

/**
 * The text setter of the data-binding adapters library (not served with library 1.3.1): sets the
 * text only when it differs, so a bound TextView does not lose its selection or cursor.
 */
public class TextViewBindingAdapter {

    public static void setText(TextView view, CharSequence text) {
        final CharSequence oldText = view.getText();
        if (text == oldText || (text == null && oldText.length() == 0)) {
            return;
        }
        // Equal plain strings are skipped, but Spanned text is always set, since its spans may
        // differ even when the characters match.
        if (text != null && text.toString().equals(oldText == null ? null : oldText.toString())
                && !(text instanceof android.text.Spanned)) {
            return;
        }
        view.setText(text);
    }
}
