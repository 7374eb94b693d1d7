/*
 * Chooses which end-of-game feed ad to preload and show. It prefers ExpressFeedAd when an express
 * code id is configured, and otherwise uses FeedAdView with the plain feed id. A remote switch
 * read through AdEventTracker.getConfig, on by default, gates both preload and showAd. Each ad
 * object is created once and kept in a field of the shared instance, and destroy dismisses
 * whichever ones exist.
 */
package com.cmcm.cmgame.feedad;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.cmcm.cmgame.utils.AdEventTracker;
import com.cmcm.cmgame.gamedata.GameDataConfig;
import com.cmcm.cmgame.log.Logger;

public class FeedAdManager2 {
    private static FeedAdManager2 instance;
    private ExpressFeedAd expressAd;
    private FeedAdView fallbackAd;

    public static FeedAdManager2 getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both passed the first
            // check from creating two instances.
            synchronized (FeedAdManager2.class) {
                if (instance == null) {
                    instance = new FeedAdManager2();
                }
            }
        }
        return instance;
    }

    private FeedAdManager2() {
    }

    public void destroy() {
        if (expressAd != null) {
            expressAd.dismissAd();
        }
        if (fallbackAd != null) {
            fallbackAd.dismissAd();
        }
    }

    /**
     * Only one kind is loaded: the fallback is prefetched only when no express id is configured.
     */
    public void preload() {
        boolean feedAdOn = (boolean) AdEventTracker.getConfig("", "game_end_feed_ad_switch", true, boolean.class);
        if (!feedAdOn) {
            Logger.info("gamesdk_ttFeedAdM", "loadAd switch is off");
            return;
        }
        String expressCodeId = GameDataConfig.getExpressFeedAdId();
        if (!TextUtils.isEmpty(expressCodeId)) {
            if (expressAd == null) {
                expressAd = new ExpressFeedAd(expressCodeId);
            }
            expressAd.loadAd();
        } else {
            String adCodeId = GameDataConfig.getFeedAdId();
            if (!TextUtils.isEmpty(adCodeId)) {
                if (fallbackAd == null) {
                    fallbackAd = new FeedAdView(adCodeId);
                }
                fallbackAd.prefetchAd();
            }
        }
    }

    public boolean showAd(final ViewGroup parentView, final String reportScene, final String gameId) {
        boolean feedAdOn = (boolean) AdEventTracker.getConfig("", "game_end_feed_ad_switch", true, boolean.class);
        if (!feedAdOn) {
            Logger.info("gamesdk_ttFeedAdM", "showAd switch is off");
            return false;
        }
        // An existing express ad is used even if the config changed after it was created. Its
        // result is false when nothing is queued yet.
        if (expressAd != null) { // 模板广告优先于信息流广告
            return expressAd.showAd(parentView, reportScene, gameId);
        }

        String expressCodeId = GameDataConfig.getExpressFeedAdId();
        if (!TextUtils.isEmpty(expressCodeId)) {   // 直接用模板广告
            expressAd = new ExpressFeedAd(expressCodeId);
            // Returns true even though the ad only appears after the asynchronous load finishes,
            // and it does not appear if that load fails.
            expressAd.loadAndShowAd(parentView, reportScene, gameId);
            return true;
        } else {
            if (fallbackAd != null) { // 信息流广告次之
                return fallbackAd.showAd(parentView, reportScene, gameId);
            } else {
                String adCodeId = GameDataConfig.getFeedAdId();
                if (!TextUtils.isEmpty(adCodeId)) {  // 用信息流广告
                    fallbackAd = new FeedAdView(adCodeId);
                    fallbackAd.loadAndShowAd(parentView, reportScene, gameId);
                    return true;
                }
            }
        }
        // Reached when neither code id is configured.
        return false;
    }
}
