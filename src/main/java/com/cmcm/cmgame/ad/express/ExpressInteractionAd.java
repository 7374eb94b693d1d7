/*
 * Loads a template interstitial ad through the ad SDK and shows it over the activity as a dialog.
 * loadAd builds or reuses the AdSlot, creates TTAdNative when it is first needed, keeps the first
 * loaded ad in expressAd, binds the interaction listener to it and starts rendering. show displays
 * expressAd at once, or, when none has loaded, sets renderState to 2 and loads, so onRenderSuccess
 * shows the ad as soon as it renders. Each successful show starts another load, which replaces
 * expressAd when it returns. Clicks, shows and dismissals go both to the action report, keyed by
 * extra, and to the tracker, keyed by sourceId.
 */
package com.cmcm.cmgame.ad.express;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.gamedata.GameDataConfig;
import com.cmcm.cmgame.log.Logger;
import com.cmcm.cmgame.report.AdErrorReporter;
import com.cmcm.cmgame.report.gamemoneysdk_sdk_ad_action;
import com.cmcm.cmgame.utils.AdEventTracker;

import java.util.List;

public class ExpressInteractionAd {
    private Activity activity;
    private String codeId;
    /**
     * Source key for reportEvent, passed as its first and sixth arguments.
     */
    private String extra;
    private AdSlot adSlot;
    /**
     * Assigned when an ad loads, before its render finishes, and never cleared, so a show can use
     * an ad that is not yet rendered or was already shown.
     */
    private TTNativeExpressAd expressAd;
    private TTAdNative adNative;
    /**
     * Key for AdEventTracker calls; reportEvent uses extra instead.
     */
    private String sourceId;
    private TTNativeExpressAd.AdInteractionListener interactionListener;
    // 广告渲染状态: 1 已展示, 2 等待加载完成后展示, 3 无
    private int renderState = 3;

    public ExpressInteractionAd(Activity activity) {
        this.activity = activity;
    }

    /**
     * Repeats the request with the arguments from the most recent loadAd call.
     */
    private void reloadAd() {
        loadAd(codeId, extra, sourceId);
    }

    private void createInteractionListener() {
        interactionListener = new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {
                reportEvent((byte) 2);
                AdEventTracker.reportAdAction(sourceId, 8, 2);
            }

            @Override
            public void onAdShow(View view, int i) {
                reportEvent((byte) 1);
                AdEventTracker.reportAdAction(sourceId, 8, 1);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                reportEvent((byte) 40);
                Logger.d(TAG, "express onRenderFail:" + code + ":" + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Only a show that found no ad (state 2) displays the freshly rendered ad;
                // otherwise it waits for show().
                if (renderState == 2) {
                    showAd(activity);
                }
            }

            @Override
            public void onAdDismiss() {
                Logger.d(TAG, "onAdDismiss");
                // No reload here; showAd already started one when the ad was displayed.
                AdEventTracker.reportAdAction(sourceId, 8, 3);

            }
        };
    }

    public void release() {
        activity = null;
        interactionListener = null;
        adNative = null;
    }

    /**
     * Each call issues a new request and overwrites codeId, extra and sourceId used by reports.
     */
    public void loadAd(final String codeId, String extra, final String sourceId) {
        if (TextUtils.isEmpty(codeId)) {
            Logger.d(TAG, "loadInteraction codeId is empty");
            return;
        }

        Logger.d(TAG, "loadInteraction ADId:" + codeId);
        float EXPRESS_HEIGHT = 0;
        float EXPRESS_WIDTH = 320;
        // Width 320 and height 0 apply unless the interaction express config is present.
        if (GameDataConfig.getInteractionExpressConfig() != null) {
            EXPRESS_HEIGHT = GameDataConfig.getInteractionExpressConfig().getExpress_height();
            EXPRESS_WIDTH = GameDataConfig.getInteractionExpressConfig().getExpress_width();
        }

        // this.codeId still holds the previous id here; the slot is rebuilt only on the first call
        // or a new id, so a changed config size needs a new id to apply.
        if (adSlot == null || !this.codeId.equals(codeId)) {
            //模板插屏广告size
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setExpressViewAcceptedSize(EXPRESS_WIDTH, EXPRESS_HEIGHT)
                    .setImageAcceptedSize(640, 320)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .build();
        }
        this.codeId = codeId;
        this.extra = extra;
        this.sourceId = sourceId;
        // On failure the error is reported and this load is abandoned; the next loadAd retries
        // creation.
        if (adNative == null) {
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(activity);
            } catch (Exception e) {
                e.printStackTrace();
                AdErrorReporter.reportError("createAdNative-模板插屏", 0, e.getMessage());
            }
            if (adNative == null) {
                return;
            }
        }

        adNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.d(TAG, "loadInteraction  onError - code: " + code + " message: " + message);
                reportEvent((byte) 21);
                AdErrorReporter.reportError("onError-模板插屏", code, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first ad is kept; clearing the list afterwards leaves expressAd as the
                // sole reference.
                if (!ads.isEmpty()) {
                    Logger.d(TAG, "loadInteraction load success express : " + ads.size());
                    expressAd = ads.get(0);
                    bindListener(expressAd);
                    expressAd.render();
                    ads.clear();
                }
            }
        });
    }

    /**
     * The listener is created once and shared by every ad loaded later.
     */
    private void bindListener(TTNativeExpressAd ad) {
        if (ad == null) {
            return;
        }
        if (interactionListener == null) {
            createInteractionListener();
        }
        ad.setExpressInteractionListener(interactionListener);
    }

    /**
     * Shows over the activity passed to the constructor, which release sets to null.
     */
    public boolean show() {
        return showAd(activity);
    }

    /**
     * Example: the first show() with nothing loaded sets state 2 and loads; onRenderSuccess sees
     * 2, calls back here, sets 1, shows the ad and reloads; the next render sees 1 and waits.
     */
    private boolean showAd(Activity activity) {
        Logger.d(TAG, "bindAd");
        if (expressAd == null) {
            renderState = 2;
            reloadAd();
            return false;
        }

        try {
            renderState = 1;
            expressAd.showInteractionExpressAd(activity);
            // Prepares the next ad; until that load returns, expressAd still points at the one
            // just shown.
            reloadAd();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike the banner, the report source is extra rather than sourceId.
     */
    private void reportEvent(byte type) {
        gamemoneysdk_sdk_ad_action action = new gamemoneysdk_sdk_ad_action();
        action.doReportEx(extra, codeId, "", type,
                "模板插屏", extra,
                "模板插屏", "今日头条");
    }

    private static final String TAG = "gamesdk_ExpressInterac";
}
