/*
 * Opens private-mode SharedPreferences by file name, with a fixed name for the default file.
 */
package com.norvinor.core.graphics2

import android.content.Context
import android.content.SharedPreferences

class SharedPrefs {
    companion object {
        fun getDefaultPreferences(context: Context): SharedPreferences? {
            return getPreferences(context, "aiwu.pre")
        }

        fun getPreferences(context: Context, sharePreferenceName: String): SharedPreferences? {
            return context.getSharedPreferences(sharePreferenceName, Context.MODE_PRIVATE)
        }
    }
}
