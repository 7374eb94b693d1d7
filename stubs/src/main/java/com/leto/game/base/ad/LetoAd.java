/*
 * Stand-in for the Leto mini-game platform SDK (com.leto.game.base, not on Maven Central), a plain
 * host-program stand-in. Ads: the platform's ad switches (the landing page is not disabled).
 */
package com.leto.game.base.ad;

public class LetoAd {
    private static boolean sDisableLandingPage;

    public static boolean isDisableLandingPage() {
        return sDisableLandingPage;
    }

    public static void setDisableLandingPage(boolean disable) {
        sDisableLandingPage = disable;
    }
}
