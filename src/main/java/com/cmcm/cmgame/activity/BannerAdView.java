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

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void loadAd(String bannerAdId, String gameName, String gameId) {
        if (container == null) {
            return;
        }
        if (adView == null || !bannerAdId.equals(adId)) {
            adId = bannerAdId;
            adView = new FeedAdView(bannerAdId);
        }
        adView.loadAndShowAd(container, "banner_" + gameName, gameId);
    }

    public void show() {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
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
