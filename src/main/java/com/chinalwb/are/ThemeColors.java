package com.chinalwb.are;

import android.graphics.Color;

/**
 * Text colours of the emotion panel's cells.
 */
public class ThemeColors {

    /** The delete key's label. */
    public static int deleteTextColor = Color.parseColor("#666666");

    /** The emoji characters. */
    public static int emojiTextColor = Color.BLACK;
}
