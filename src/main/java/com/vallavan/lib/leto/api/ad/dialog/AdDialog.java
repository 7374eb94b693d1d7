/*
 * Only holds the Listener interface, so the ad dialogs and their hosts share one set of show,
 * video-start, click and error callbacks.
 */
package com.vallavan.lib.leto.api.ad.dialog;

/**
 * The ad dialogs' shared listener: what the host hears of an ad shown to the player.
 */
public class AdDialog {

    public interface Listener {
        void onShow();

        void onVideoStart();

        void onClick();

        void onError(String message);
    }
}
