/*
 * Keeps one FeedAdView per banner slot id and shows its ad in a container the caller supplies.
 * setContainer must come before loadAd or show, because both do nothing without a container.
 * release dismisses the ad and drops both the ad and the container, so setContainer is needed
 * again before the object is reused.
 */
package com.cmcm.cmgame.activity;

import android.view.View;
import android.view.ViewGroup;

import com.cmcm.cmgame.feedad.FeedAdView;

/**
 * The native banner under a game page: a native (feed) ad of the banner slot, shown in the
 * container.
 */
public class BannerAdView {

    private ViewGroup container;
    private FeedAdView adView;
    private String adId;
    private String scene;
    private String gameId;

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void loadAd(String bannerAdId, String gameName, String gameId) {
        if (container == null) {
            return;
        }
        // A new FeedAdView is made only on the first load or when the slot id changes; loading the
        // same id again reuses the existing one.
        if (adView == null || !bannerAdId.equals(adId)) {
            adId = bannerAdId;
            adView = new FeedAdView(bannerAdId);
        }
        this.scene = "banner_" + gameName;
        this.gameId = gameId;
        adView.loadAndShowAd(container, scene, gameId);
    }

    /**
     * Shows the banner again, or the next loaded ad when none was shown yet; false when there is
     * none to show.
     */
    public boolean show() {
        if (container == null || adView == null) {
            return false;
        }
        // A container that still holds a child already shows a banner, so making it visible again
        // is enough.
        if (container.getChildCount() > 0) {
            container.setVisibility(View.VISIBLE);
            return true;
        }
        return adView.showAd(container, scene, gameId);
    }

    public void hide() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    public void release() {
        if (adView != null) {
            adView.dismissAd();
            adView = null;
        }
        container = null;
    }
}
