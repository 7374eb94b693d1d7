/*
 * Keeps one shared pool of template feed ads for a game list and hands them out by list position.
 * Callers set a target count with loadAdsFor, then call showAd per position with a callback.
 * Positions, callbacks and shown flags sit in three parallel lists in registration order, and the
 * i-th loaded ad belongs to the i-th registered position. loadAd requests batches from the SDK;
 * its listener appends them to ads, and updateAds delivers new ads to waiting callbacks and loads
 * more while ads are fewer than needed or than positions.
 */
package com.cmcm.cmgame.feedad;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.gamedata.GameDataConfig;
import com.cmcm.cmgame.log.Logger;
import com.cmcm.cmgame.report.AdErrorReporter;
import com.cmcm.cmgame.report.gamemoneysdk_sdk_ad_action;
import com.cmcm.cmgame.utils.AdEventTracker;
import com.cmcm.cmgame.utils.AppContext;
import com.cmcm.cmgame.utils.CompatUtil;
import com.cmcm.cmgame.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ExpressFeedAdManager {

    public interface ExpressAdCallback {
        void onAdUpdated(TTNativeExpressAd ttAds);
    }

    private static ExpressFeedAdManager instance;
    /**
     * Target pool size set by loadAdsFor; updateAds keeps loading while ads.size() is below it.
     */
    private int neededAdCount;
    private String codeId;
    private TTAdNative adNative;
    private AdSlot adSlot;
    /**
     * Counts retries of a failed or empty load; at most one retry happens before it is reset to 0.
     */
    private int retryCount;
    private List<TTNativeExpressAd> ads = new ArrayList<>();
    private List<ExpressAdCallback> callbacks = new ArrayList<>(); // Callbacks for each position
    private List<Integer> positions = new ArrayList<>();
    private List<Boolean> shownFlags = new ArrayList<>();
    /**
     * True while a request is in flight, and showAd starts a load only when it is false. loadAd
     * clears it first, so a load that returns early leaves it false.
     */
    private boolean loading = false;

    private ExpressFeedAdManager() {}

    /**
     * Delivers ads to positions not yet served, over indices below both list sizes: with 3 ads and
     * 5 callbacks, indices 0 to 2 are delivered and, since 3 < 5, another load starts.
     */
    private void updateAds() {
        int adSize = ads.size();
        int callbackSize = callbacks.size();

        if (callbackSize > 0) {
            for (int i = 0; i < adSize; i++) {
                if (i >= callbackSize) {
                    break;
                }
                if (!shownFlags.get(i)) {
                    if (CompatUtil.isLogEnabled()) {
                        Logger.info("gamesdk_expressFeedAdM", "updateAd position: " + positions.get(i) + " size: " + adSize);
                    }
                    callbacks.get(i).onAdUpdated(ads.get(i));
                    shownFlags.set(i, true);
                }
            }
        }

        if (adSize < neededAdCount || adSize < callbackSize) { // Add more
            loadAd();
        }
    }

    /**
     * Clears the pool and all positions; adSlot and adNative are dropped so the next loadAd
     * rebuilds them with the current feed id and sizes. neededAdCount, retryCount and loading are
     * left unchanged.
     */
    public void destroyAd() {
        Logger.info("gamesdk_expressFeedAdM", "destroyAd");
        ads.clear();
        callbacks.clear();
        positions.clear();
        shownFlags.clear();

        adSlot = null;
        adNative = null;
    }

    public void loadAd() {
        loading = false;
        // Loading stops here when the game list ad switch is off; true is passed as its default.
        boolean gameListAdSwitch = AdEventTracker.getConfigValue("", "game_list_ad_switch", true, boolean.class);
        if (!gameListAdSwitch) {
            Logger.debug("gamesdk_expressFeedAdM", "loadAd gameListAdSwitch is false");
            return;
        }
        codeId = GameDataConfig.getGameListFeedId();
        if (TextUtils.isEmpty(codeId)) {
            Logger.debug("gamesdk_expressFeedAdM", "loadAd gameListFeedId is empty");
            return;
        }

        if (adSlot == null) {
            // Slot width is the screen width in dp minus 30, or 330 when that is not positive,
            // with height 0; an express config, if present, replaces both. E.g. a 400 dp screen
            // gives 370 without a config.
            float expressViewWidth = DensityUtil.getWidthInDp(AppContext.getContext()) - 30;

            if (expressViewWidth <= 0) {
                expressViewWidth = 330;
            }
            float expressViewHeight = 0;

            if (GameDataConfig.getExpressConfig() != null) {
                expressViewHeight = GameDataConfig.getExpressConfig().getExpress_height();
                expressViewWidth = GameDataConfig.getExpressConfig().getExpress_width();
            }

            // Built once and reused by every later request; each request asks for 3 ads.
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                    .setImageAcceptedSize(600, 150)
                    .setAdCount(3)
                    .build();
        }
        if (adNative == null) {
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(AppContext.getContext());
            } catch (Exception e) {
                e.printStackTrace();
                AdErrorReporter.reportError("createAdNative-游戏列表信息流", 0, e.getMessage());
            }
            if (adNative == null) {
                return;
            }
        }

        // Set only after every early return, just before the request is sent.
        loading = true;
        Logger.debug("gamesdk_expressFeedAdM", "loadAd mCodeId:" + codeId + " mNeedLoadAdSize: " + neededAdCount);
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                loading = false;
                Logger.error("gamesdk_expressFeedAdM", "loadAd onError mTTAds.size: " + ads.size() + " mTryAdTime: " + retryCount + " code: " + code + " message: " + message);
                // Retries once, and only while positions still outnumber ads; otherwise the
                // failure is reported and the retry count is reset for the next load.
                if (retryCount < 1 && ads.size() < callbacks.size()) {
                    retryCount++;
                    loadAd(); // Retry once
                } else {
                    retryCount = 0;
                    reportAction((byte)21);
                    AdErrorReporter.reportError("onError-游戏列表信息流", code, message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                loading = false;
                if (list == null || list.size() == 0) {
                    Logger.debug("gamesdk_expressFeedAdM", "loadAd onFeedAdLoad empty ad");
                    // An empty result retries once, then waits for the next request.
                    if (retryCount < 1) {
                        retryCount++;
                        loadAd(); // Retry
                    } else {
                        retryCount = 0;
                    }
                    return;
                }
                // A non-empty result resets the retry budget before the ads join the pool.
                retryCount = 0;

                ads.addAll(list);
                if (CompatUtil.isLogEnabled()) {
                    Logger.debug("gamesdk_expressFeedAdM", "loadAd onFeedAdLoad size: " + list.size() + " total: " + ads.size());
                }

                updateAds();
            }
        });
    }

    public static ExpressFeedAdManager getInstance() {
        if (instance == null) {
            synchronized (ExpressFeedAdManager.class) {
                if (instance == null) {
                    instance = new ExpressFeedAdManager();
                }
            }
        }
        return instance;
    }

    public void loadAdsFor(int adCount) {
        neededAdCount = adCount;
        loadAd();
    }

    public void showAd(int position, ExpressAdCallback callback) {
        if (callback == null) {
            return;
        }
        // A known position keeps its index, so it gets the same ad on every call, even if that ad
        // was already shown.
        int index = positions.indexOf(position);
        if (index > -1) { // Existing position
            if (CompatUtil.isLogEnabled()) {
                Logger.info("gamesdk_expressFeedAdM", "showAd position: " + position + " index: " + index + " size: " + ads.size());
            }
            if (ads.size() > index) {
                callback.onAdUpdated(ads.get(index));
                shownFlags.set(index, true);
            } else {
                // No ad yet at this index: the new callback replaces the old one, so updateAds
                // later serves the latest caller.
                callbacks.set(index, callback);
                if (!loading) {
                    loadAd();
                }
            }
        } else {
            positions.add(position);
            callbacks.add(callback);
            shownFlags.add(false);

            // Since the position was not found before, this is the index of the entry just
            // appended, size minus 1.
            int newIndex = positions.indexOf(position);

            if (CompatUtil.isLogEnabled()) {
                Logger.info("gamesdk_expressFeedAdM", "showAd position: " + position + " newIndex: " + newIndex + " size: " + ads.size());
            }
            if (ads.size() > newIndex) {
                callback.onAdUpdated(ads.get(newIndex));
                shownFlags.set(newIndex, true);
            } else if (!loading) {
                loadAd();
            }
        }
    }

    private void reportAction(byte action) {
        new gamemoneysdk_sdk_ad_action().doReportEx(
                "", codeId, "", action, "游戏列表信息流", "游戏列表信息流", "模板信息流", "今日头条"
        );
    }

}
