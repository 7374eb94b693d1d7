/*
 * Resets the stored game token and its expiry through CompatUtil, then removes every WebView
 * cookie. The next game page therefore starts without the previous account's session.
 */
package com.cmcm.cmgame.utils;

import android.webkit.CookieManager;

/**
 * Drops the game session of the old account: its game token and the game pages' cookies.
 */
public class SessionCleaner {

    public static void clear() {
        CompatUtil.putString("cmcp", "");
        CompatUtil.putLong("cmcp-expire-time", 0L);
        try {
            CookieManager.getInstance().removeAllCookies(null);
        } catch (Exception e) {
            // No web view on this device: there are no cookies to drop.
        }
    }
}
