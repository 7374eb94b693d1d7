package com.chinalwb.are.emotion;

/**
 * Holds no fields, so instances carry no state.
 */
public class EmotionStub {

    // Always throws a NullPointerException.
    public void setPlaceholderEnabled(boolean enabled) {
        throw null;
    }
}
