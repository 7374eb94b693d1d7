/*
 * Gives the preferences accessors, and DeviceUtils2's stored serial, one shared SharedPreferences
 * store, fetched anew on each call.
 */
package com.norvinor.website.util.preferences;

import android.content.SharedPreferences;

import com.norvinor.core.graphics2.SharedPrefs;
import com.norvinor.website.AppApplication;

/**
 * Base of the app's preference accessors: the one default store (SharedPrefs' default file),
 * opened with the application context.
 */
public class BasePreferences {

    public static SharedPreferences getPreferences() {
        return SharedPrefs.Companion.getDefaultPreferences(AppApplication.getmApplicationContext());
    }
}
