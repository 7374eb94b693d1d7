/*
 * Stand-in for the Leto mini-game platform SDK (com.leto.game.base, not on Maven Central), a plain
 * host-program stand-in. Ads: the platform's ad reports, which report nothing here.
 */
package com.leto.game.base.ad;

import android.content.Context;

public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void reportShow(Context context) {
    }

    public void reportExpose(Context context) {
    }

    public void reportDownloadStart(Context context) {
    }

    public void reportDownloadComplete(Context context, String filePath) {
    }

    public void reportInstallComplete(Context context) {
    }

    public void reportAppOpen(Context context) {
    }
}
