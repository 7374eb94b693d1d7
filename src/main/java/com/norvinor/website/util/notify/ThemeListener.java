/*
 * Callback through which ThemeManager.setThemeColor hands a view the new colour on the main
 * thread.
 */
package com.norvinor.website.util.notify;

/**
 * Views told by {@link com.norvinor.website.util.theme.ThemeManager} the new skin colour value.
 */
public interface ThemeListener {

    void onValueChanged(int color);
}
