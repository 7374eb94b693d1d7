/*
 * Screen-side callback that ThemeManager.setThemeColor calls with the colour, before any value
 * listeners.
 */
package com.norvinor.website.util.theme;

/**
 * Told by {@link ThemeManager} when the skin colour changes.
 */
public interface ThemeListener {

    void onThemeChanged(int color);
}
