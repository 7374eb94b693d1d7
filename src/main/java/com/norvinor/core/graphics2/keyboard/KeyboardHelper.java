/*
 * Asks the system InputMethodManager through the application context on every call, with nothing
 * cached. With no context or no service, it reports false.
 */
package com.norvinor.core.graphics2.keyboard;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.norvinor.website.AppApplication;

/**
 * Whether the soft keyboard is up, as the input method manager tells it: a text field of the app
 * is taking input.
 */
public class KeyboardHelper {

    public static boolean isKeyboardShown() {
        Context context = AppApplication.getmApplicationContext();
        if (context == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isAcceptingText is true while a view of this app is connected to the input method for
        // text entry.
        return imm != null && imm.isAcceptingText();
    }
}
