/*
 * Turns an int colour into a ColorDrawable of that colour, so a colour can be bound where a
 * drawable is expected.
 */
package android.databinding.adapters;

import android.graphics.drawable.ColorDrawable;

/**
 * The colour converter of the data-binding adapters library (not served with library 1.3.1): an
 * int colour bound where a drawable is wanted becomes a ColorDrawable.
 */
public class Converters {

    public static ColorDrawable convertColorToDrawable(int color) {
        return new ColorDrawable(color);
    }
}
