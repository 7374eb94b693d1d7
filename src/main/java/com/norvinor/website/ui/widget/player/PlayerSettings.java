/*
 * Lazily creates one shared PlayerSettings that holds a single boolean, first read from
 * AppPreferences.isDefaultNoVolume(). SmallPlayer treats that boolean as the mute state and writes
 * it when the volume button is tapped.
 */
package com.norvinor.website.ui.widget.player;

import com.norvinor.website.settings.AppPreferences;

public class PlayerSettings {
    private static PlayerSettings instance;
    private boolean allowMobileData;

    private PlayerSettings() {
        this.allowMobileData = AppPreferences.isDefaultNoVolume();
    }

    public static PlayerSettings getInstance() {
        if (instance == null) {
            instance = new PlayerSettings();
        }
        return instance;
    }

    public boolean getAllowMobileData() {
        return allowMobileData;
    }

    public void setAllowMobileData(boolean allowMobileData) {
        this.allowMobileData = allowMobileData;
    }
}
