package com.chinalwb.are;

import android.graphics.Color;

/**
 * Colours shared by the editor's spans.
 */
public class Constants {

    /** Text colour of a link chip ([url]). */
    public static final int COLOR_LINK = Color.parseColor("#1872e6");

    /** Text colour of the other reference chips (game, subject, topic). */
    public static final int COLOR_REFERENCE = Color.parseColor("#333333");
}
