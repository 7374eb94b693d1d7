/*
 * Callback that receives the bold button's new checked state.
 */
package com.chinalwb.are.styles.toolitems;

/**
 * Told when the bold button is toggled by the user.
 */
public interface BoldListener {
    void onCheckedChanged(boolean checked);
}
