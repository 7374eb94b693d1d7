/*
 * Loads one template interstitial ad for a given slot ID and shows it over the host activity as
 * soon as it finishes rendering, so callers never make a separate show call. loadAd builds or
 * reuses the ad slot, lazily creates the ad loader and requests the ad. The load callback keeps
 * the first returned ad, attaches the shared interaction listener and starts rendering. The
 * render-success callback then calls bindAd to display the ad. Load errors, render failures, shows
 * and clicks each go through reportEvent, and shows and clicks also go to AdEventTracker.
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

/**
 * 模板插屏广告
 */
public class ExpressInterstitialAd {
    /**
     * Most recently loaded ad; each successful load replaces it, and bindAd reads it once
     * rendering completes.
     */
    private TTNativeExpressAd expressAd;
    private AdSlot adSlot;
    private TTAdNative adNative;
    /**
     * Built on the first bind and reused for every later ad.
     */
    private TTNativeExpressAd.ExpressAdInteractionListener interactionListener;
    private Activity activity;
    /**
     * Slot ID of the last load; the next call compares against it to decide whether the cached
     * slot can be reused, and every report sends it.
     */
    private String codeId;
    private String sourceId = "";
    private String posId = "";

    public ExpressInterstitialAd(Activity activity) {
        this.activity = activity;
    }

    /**
     * 展示已渲染完成的广告
     * @return 广告存在且展示未出错时为true
     */
    private boolean bindAd() {
        Logger.log("gamesdk_GL_EI_AD", "bindAd");
        if (expressAd == null) {
            return false;
        }
        // Any exception from showing is caught, so a failed display only prints the stack trace
        // and yields false instead of propagating to the render callback.
        try{
            expressAd.showInteractionExpressAd(activity);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 加载模板插屏广告
     * @param codeId 广告位ID
     */
    public void loadAd(String codeId) {
        if (TextUtils.isEmpty(codeId)) {
            Logger.log("gamesdk_GL_EI_AD", "loadInteraction codeId is empty");
            return;
        }
        Logger.log("gamesdk_GL_EI_AD", "loadInteraction ADId:" + codeId);
        // Width 320 and height 0 apply only when no GameDataConfig is available; otherwise both
        // come from the config.
        float height = 0;
        float width = 320;
        GameDataConfig config = GameDataConfig.getConfig();
        if (config != null) {
            height = config.getExpress_height();
            width = config.getExpress_width();
        }
        // The slot is rebuilt only on the first call or when the ID changes. For a repeated ID the
        // old slot, with its old size, is reused even if the config size has changed. The null
        // check also keeps equals from running on the still-null codeId field.
        if (adSlot == null || !this.codeId.equals(codeId)) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setExpressViewAcceptedSize(width, height)
                    .setImageAcceptedSize(640, 320)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .build();
        }
        this.codeId = codeId;
        // The loader is created once. If creation throws, the error is reported and the method
        // returns without loading, so the next loadAd tries again.
        if (adNative == null) {
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(activity);
            } catch (Exception e) {
                e.printStackTrace();
                AdErrorReporter.reportError("createAdNative-游戏列表模板插屏", 0, e.getMessage());
            }
            if(adNative == null) return;
        }
        adNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                Logger.log("gamesdk_GL_EI_AD", "loadInteraction  onError - code: " + i + " message: " + s);
                reportEvent((byte) 21);
                AdErrorReporter.reportError("onError-游戏列表模板插屏", i,  s);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // An empty result list is ignored, which leaves any earlier ad in place.
                if (!list.isEmpty()) {
                    Logger.log("gamesdk_GL_EI_AD", "loadInteraction load success express : " + list.size());
                        // Only the first ad is used, matching the ad count of 1 set on the slot.
                        // The listener is attached before render is called so that the render
                        // callbacks reach it.
                        expressAd = list.get(0);
                        bindListener(expressAd);
                        expressAd.render();
                        list.clear();
                }
            }
        });
    }

    /**
     * 绑定广告交互监听
     *
     * @param calendarAd 广告对象
     */
    private void bindListener(TTNativeExpressAd calendarAd) {
        if (calendarAd == null) {
            return;
        }
        if (interactionListener == null) {
            createInteractionListener();
        }
        calendarAd.setExpressInteractionListener(interactionListener);
    }

    private void createInteractionListener() {
        interactionListener = new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onRenderSuccess(View view, float v, float v1) {
                // Display happens here, right after rendering succeeds, so each successful load
                // leads to one show attempt; the boolean result is ignored.
                bindAd();
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                reportEvent((byte) 40);
                Logger.log("gamesdk_GL_EI_AD", "express onRenderFail:" + i + ":" + s);
            }

            @Override
            public void onAdClicked(View view, int i) {
                reportEvent((byte) 2);
                AdEventTracker.report(posId, 10, 2);
            }

            @Override
            public void onAdShow(View view, int i) {
                reportEvent((byte) 1);
                AdEventTracker.report(posId, 10, 1);
            }
        };
    }
    /**
     * Sends one action event for this slot. Only the action byte varies by caller: 21 on load
     * error, 40 on render failure, 1 on show and 2 on click.
     */
    private void reportEvent(byte action) {
        new gamemoneysdk_sdk_ad_action().doReportEx(
                sourceId,
                codeId,
                "",
                action,
                "游戏列表模板插屏",
                sourceId,
                "模板插屏",
                "今日头条");

    }
}
